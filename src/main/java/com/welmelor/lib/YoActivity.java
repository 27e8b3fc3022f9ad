/*
 * Provides the shared engine setup and resource registry for games: an abstract base activity
 * whose subclasses name the project and build the first scene. AndEngine calls onLoadEngine,
 * onLoadResources, onLoadScene and onLoadComplete in that order, so the static engine, camera and
 * save manager exist before the audio save is read. Textures, fonts, sounds, music and scenes are
 * kept in name-keyed maps filled by the create methods and read back by name. Static fields let
 * widgets reach the activity, engine and camera without holding a reference.
 */
package com.welmelor.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;

import com.welmelor.lib.hud.YoBannerAd;
import com.welmelor.lib.hud.YoHudMgr;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;
import com.welmelor.lib.util.tool.YoSound;
import com.welmelor.lib.util.tool.YoTimer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.StrokeFont;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.xmlpull.v1.XmlPullParser;

/**
 * The base activity of every game on this library: it makes the engine and camera, keeps the
 * scenes by name, the textures, fonts, sounds and music, and the device facts the game reads.
 */
public abstract class YoActivity extends BaseGameActivity {

	/**
	 * Set in onLoadEngine and read by getBaseActivity; it is null before the engine loads.
	 */
	public static YoActivity mBaseActivity;
	public static Engine ENGINE;
	public static SmoothCamera CAMERA;
	/** The key of encoded saves. */
	public static String ANDROID_ID;

	/**
	 * Holds only whether a change-scene effect is wanted; nothing in this class reads it.
	 */
	public boolean mUseChangeSceneEffect = false;

	private final HashMap<String, YoScene> mSceneMap = new HashMap<String, YoScene>();
	private YoScene mCurrentScene;

	/**
	 * Texture name to region; one pack fills many names, and getTexture and getTiledTexture read
	 * from here.
	 */
	private final HashMap<String, BaseTextureRegion> mTextureMap = new HashMap<String, BaseTextureRegion>();
	/**
	 * Texture name to the xml name of the pack it came from, so that unloadTexturePack can find
	 * and drop that pack's names.
	 */
	private final HashMap<String, String> mTexturePackOf = new HashMap<String, String>();
	/**
	 * Pack xml name to its creator. Its monitor also guards mTextureMap and mTexturePackOf.
	 */
	private final HashMap<String, TextureCreator> mTexturePacks = new HashMap<String, TextureCreator>();
	private final HashMap<String, Font> mFontMap = new HashMap<String, Font>();
	private final HashMap<String, YoSound> mSoundMap = new HashMap<String, YoSound>();
	private final HashMap<String, Music> mMusicMap = new HashMap<String, Music>();
	/**
	 * The music last chosen by playMusic, kept even while audio is off so that turning audio on or
	 * resuming can play it.
	 */
	private Music mCurrentMusic;
	/**
	 * Starts true and is replaced in onLoadResources by the saved choice.
	 */
	private boolean mAudioOn = true;
	private YoSaveFile mAudioSave;

	private int mAdPosition = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	private int mAdTopOffset = 0;
	private int mAdLeftOffset = 0;
	private boolean mMultiTouchEnabled = false;
	private boolean mDestroyed = false;

	/** The project's name: save folders, version and info files are named after it. */
	public abstract String getProjectName();

	/** The first scene, shown when the engine starts. */
	protected abstract YoScene onCreateFirstScene();

	/**
	 * Subclasses override these to change the 800 by 480 logical size, the orientation and the
	 * modes below.
	 */
	public int getCameraWidth() {
		return 800;
	}

	public int getCameraHeight() {
		return 480;
	}

	public EngineOptions.ScreenOrientation getOrientation() {
		return EngineOptions.ScreenOrientation.LANDSCAPE;
	}

	/**
	 * When true, onKeyDown lets the loading scene handle keys while it is the engine's scene.
	 */
	public boolean isUseLoadingScene() {
		return false;
	}

	/**
	 * When false, setAdVisible does nothing, so no banner is ever shown or hidden.
	 */
	public boolean isReleaseMode() {
		return true;
	}

	/* ============================== Engine ============================== */

	@Override
	public Engine onLoadEngine() {
		// The statics are set before anything else because resources and scenes built later reach
		// the activity, camera and engine through them.
		mBaseActivity = this;
		ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The two 1000 values are the camera's top speed in x and y, and 1 its top zoom change.
		CAMERA = new SmoothCamera(0, 0, getCameraWidth(), getCameraHeight(), 1000, 1000, 1);
		// The engine runs full screen, and the ratio policy keeps the 800 by 480 aspect ratio on
		// any screen.
		final EngineOptions options = new EngineOptions(true, getOrientation(),
				new RatioResolutionPolicy(getCameraWidth(), getCameraHeight()), CAMERA)
				.setNeedsSound(true).setNeedsMusic(true);
		ENGINE = new Engine(options);
		// Must run before onLoadResources, which gets the save manager to create the audio save.
		YoSaveManager.init(getProjectName());
		return ENGINE;
	}

	@Override
	public void onLoadResources() {
		// Reads the audio choice from its own save; a missing value counts as on.
		mAudioSave = getSaveManager().createSaveFile("YoAudio");
		mAudioSave.load();
		mAudioOn = mAudioSave.getBool("On", true);
	}

	@Override
	public Scene onLoadScene() {
		// The first scene becomes current but is not put in the scene map, so getYoScene cannot
		// find it unless addYoScene also registers it.
		final YoScene first = onCreateFirstScene();
		setCurrentScene(first);
		first.loadScene();
		return first.mScene;
	}

	@Override
	public void onLoadComplete() {
	}

	public static YoActivity getBaseActivity() {
		return mBaseActivity;
	}

	public static SmoothCamera getCamera() {
		return CAMERA;
	}

	public YoSaveManager getSaveManager() {
		return YoSaveManager.getInstance();
	}

	public void setMultiTouchEnabled(final boolean pEnabled) {
		mMultiTouchEnabled = pEnabled;
	}

	/** Shakes the camera for a moment, then puts it back. */
	public void shakeCamera() {
		// The centre is taken once, so each step places the camera at a fixed offset from it
		// instead of drifting.
		final float centerX = CAMERA.getCenterX();
		final float centerY = CAMERA.getCenterY();
		new YoTimer(0.03f) {
			int mCount = 0;

			@Override
			public void onTimePassed() {
				// Ticks 1 to 9 move the camera; at tick 1 the offset is (-5, 0), at 2 it is (5,
				// 5), at 3 (-5, -5). Tick 10 restores the centre and stops the timer, so the shake
				// lasts about ten 0.03 s ticks.
				if (++mCount < 10) {
					CAMERA.setCenter(centerX + (mCount % 2 == 0 ? 5 : -5), centerY + (mCount % 3 - 1) * 5);
				} else {
					CAMERA.setCenter(centerX, centerY);
					stop();
				}
			}
		}.start();
	}

	/* ============================== Scenes ============================== */

	/** Registers a scene under its name and loads it once. */
	public void addYoScene(final YoScene pScene) {
		// A scene added under a name already in use replaces the earlier one; each call loads the
		// given scene again.
		mSceneMap.put(pScene.mName, pScene);
		pScene.loadScene();
	}

	public YoScene getYoScene(final String pName) {
		return mSceneMap.get(pName);
	}

	public YoScene getCurrentScene() {
		return mCurrentScene;
	}

	public void setCurrentScene(final YoScene pScene) {
		mCurrentScene = pScene;
	}

	/**
	 * Delegates to the current scene, so a current scene must be set first.
	 */
	public void toScene(final String pName) {
		getCurrentScene().toScene(pName);
	}

	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		// While the loading scene shows, it takes the keys first (it swallows back and menu).
		if (isUseLoadingScene() && getEngine().getScene() == YoLoadingScene.getInstance().mScene
				&& YoLoadingScene.getInstance().onKeyDown(pKeyCode, pEvent)) {
			return true;
		}
		// Back first closes the topmost HUD layer; only when none is open does it go on to the
		// scene, then to the default handling.
		if (pKeyCode == KeyEvent.KEYCODE_BACK && pEvent.getAction() == KeyEvent.ACTION_DOWN
				&& YoHudMgr.getInstance().hideTopmostLayer()) {
			return true;
		}
		// A scene that returns false lets the key fall through to the activity's default, which
		// for back finishes the activity.
		if (mCurrentScene != null && mCurrentScene.onKeyDown(pKeyCode, pEvent)) {
			return true;
		}
		return super.onKeyDown(pKeyCode, pEvent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The scene is paused before the music, and music is paused only if it was actually
		// playing.
		if (mCurrentScene != null) {
			mCurrentScene.onPause();
		}
		if (mCurrentMusic != null && mCurrentMusic.isPlaying()) {
			mCurrentMusic.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCurrentScene != null) {
			mCurrentScene.onResume();
		}
		// Music resumes only with audio on, so a player who turned audio off is not surprised by
		// music on return.
		if (mCurrentMusic != null && mAudioOn) {
			mCurrentMusic.resume();
		}
	}

	/** The game calls this to quit: the activity finishes and the framework then destroys it. */
	@Override
	public void onDestroy() {
		// A call while not finishing, such as the game's own quit call, first starts finish; the
		// super call is then left for the framework's later destroy.
		if (!isFinishing()) {
			finish();
			// The framework's own destroy on a configuration change still needs the super call.
			if (getChangingConfigurations() == 0) {
				return;
			}
		}
		// Both the game's call and the framework's can get here, so the flag makes the super call
		// happen only once.
		if (!mDestroyed) {
			mDestroyed = true;
			super.onDestroy();
		}
	}

	/* ============================== Textures ============================== */

	/**
	 * Reads the asset texture pack (an xml that names its image and lists its regions by index),
	 * loads its atlas and returns a creator that registers the regions under names.
	 */
	public TextureCreator createNewTextureCreator(final String pXmlName) {
		// Creators are cached by xml name: a second request for the same pack returns the first
		// creator without reading or loading the atlas again.
		synchronized (mTexturePacks) {
			TextureCreator creator = mTexturePacks.get(pXmlName);
			if (creator == null) {
				creator = new TextureCreator(pXmlName);
				mTexturePacks.put(pXmlName, creator);
			}
			return creator;
		}
	}

	public void unloadTexturePack(final String pPackName) {
		synchronized (mTexturePacks) {
			// An unknown or already unloaded pack name does nothing.
			final TextureCreator creator = mTexturePacks.remove(pPackName);
			if (creator == null) {
				return;
			}
			getTextureManager().unloadTexture(creator.mAtlas);
			// Removing through the iterator lets the loop drop entries while walking the map; each
			// name of this pack is removed from both maps.
			final Iterator<Map.Entry<String, String>> it = mTexturePackOf.entrySet().iterator();
			while (it.hasNext()) {
				final Map.Entry<String, String> entry = it.next();
				if (entry.getValue().equals(pPackName)) {
					mTextureMap.remove(entry.getKey());
					it.remove();
				}
			}
		}
	}

	public TextureRegion getTexture(final String pName) {
		synchronized (mTexturePacks) {
			final BaseTextureRegion region = mTextureMap.get(pName);
			// An unknown name is logged and null is returned to the caller.
			if (region == null) {
				Log.e("YoActivity", "Texture [" + pName + "] does not exist");
			}
			return (TextureRegion) region;
		}
	}

	public TiledTextureRegion getTiledTexture(final String pName) {
		synchronized (mTexturePacks) {
			final BaseTextureRegion region = mTextureMap.get(pName);
			if (region == null) {
				Log.e("YoActivity", "Tiled texture [" + pName + "] does not exist");
			}
			return (TiledTextureRegion) region;
		}
	}

	/** One texture pack: its atlas and the regions of its data file, by index. */
	public class TextureCreator {
		public String mTexturePackName;
		BitmapTextureAtlas mAtlas;
		/**
		 * Region index to its four values {x, y, w, h} in the atlas, read from the pack's region
		 * elements.
		 */
		private final HashMap<Integer, int[]> mRegions = new HashMap<Integer, int[]>();

		/**
		 * Parses the whole xml before building the atlas, since the atlas size and image come from
		 * the texturepack element.
		 */
		TextureCreator(final String pXmlName) {
			mTexturePackName = pXmlName;
			String image = null;
			int width = 0;
			int height = 0;
			try {
				final InputStream in = getAssets().open(pXmlName);
				try {
					final XmlPullParser parser = Xml.newPullParser();
					parser.setInput(in, "utf-8");
					for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
						if (event != XmlPullParser.START_TAG) {
							continue;
						}
						if ("texturepack".equals(parser.getName())) {
							image = parser.getAttributeValue(null, "image");
							// A missing or non-numeric attribute makes parseInt throw, which is
							// rethrown below as an IllegalArgumentException naming the pack.
							width = Integer.parseInt(parser.getAttributeValue(null, "width"));
							height = Integer.parseInt(parser.getAttributeValue(null, "height"));
						} else if ("region".equals(parser.getName())) {
							mRegions.put(Integer.valueOf(parser.getAttributeValue(null, "i")), new int[] {
									Integer.parseInt(parser.getAttributeValue(null, "x")),
									Integer.parseInt(parser.getAttributeValue(null, "y")),
									Integer.parseInt(parser.getAttributeValue(null, "w")),
									Integer.parseInt(parser.getAttributeValue(null, "h")) });
						}
					}
				} finally {
					in.close();
				}
			} catch (final Exception e) {
				throw new IllegalArgumentException("Texture pack [" + pXmlName + "] cannot be read", e);
			}
			// The image is placed at (0, 0) and the atlas is loaded at once, so regions made later
			// point into an already loaded texture.
			mAtlas = new BitmapTextureAtlas(width, height, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			BitmapTextureAtlasTextureRegionFactory.createFromAsset(mAtlas, YoActivity.this, image, 0, 0);
			getTextureManager().loadTexture(mAtlas);
		}

		private int[] region(final int pIndex) {
			final int[] region = mRegions.get(pIndex);
			// An index not listed in the pack throws instead of making an empty region.
			if (region == null) {
				throw new IllegalArgumentException("Texture pack [" + mTexturePackName + "] has no region " + pIndex);
			}
			return region;
		}

		/**
		 * A name already in use is overwritten and moved to this pack. Returning the creator lets
		 * calls chain, as in createLocalTexture("a", 0).createLocalTexture("b", 1, 4, 2).
		 */
		private TextureCreator put(final String pName, final BaseTextureRegion pRegion) {
			synchronized (mTexturePacks) {
				mTextureMap.put(pName, pRegion);
				mTexturePackOf.put(pName, mTexturePackName);
			}
			return this;
		}

		public TextureCreator createLocalTexture(final String pName, final int pIndex) {
			final int[] r = region(pIndex);
			return put(pName, new TextureRegion(mAtlas, r[0], r[1], r[2], r[3]));
		}

		/**
		 * The region is split into a grid of tiles; a 128 by 64 region with 4 columns and 2 rows
		 * gives eight 32 by 32 tiles.
		 */
		public TextureCreator createLocalTexture(final String pName, final int pIndex, final int pColumns, final int pRows) {
			final int[] r = region(pIndex);
			return put(pName, new TiledTextureRegion(mAtlas, r[0], r[1], r[2], r[3], pColumns, pRows));
		}
	}

	/* ============================== Fonts ============================== */

	/** The name gives the colour and the size, e.g. "White24"; a name without a size gets 20. */
	public void createFont(final String pName) {
		// Each font made this way gets its own 512 by 512 atlas.
		createFont(pName, sizeOf(pName), 512);
	}

	public void createFont(final String pName, final int pSize, final int pAtlasSize) {
		// A name starting with "Black" gives black text; any other name gives white.
		final Font font = new Font(new BitmapTextureAtlas(pAtlasSize, pAtlasSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA),
				Typeface.DEFAULT, pSize, true, pName.startsWith("Black") ? Color.BLACK : Color.WHITE);
		putFont(pName, font);
	}

	public void createStrokeFont(final String pName) {
		// Stroke fonts are always bold white with a black outline of width 2, whatever the name
		// says.
		final Font font = new StrokeFont(new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA),
				Typeface.DEFAULT_BOLD, sizeOf(pName), true, Color.WHITE, 2, Color.BLACK);
		putFont(pName, font);
	}

	private void putFont(final String pName, final Font pFont) {
		// The atlas and the font are loaded with the engine before the font is registered, so a
		// font returned by getFont is ready to draw.
		getTextureManager().loadTexture(pFont.getTexture());
		getEngine().getFontManager().loadFont(pFont);
		synchronized (mFontMap) {
			mFontMap.put(pName, pFont);
		}
	}

	/**
	 * Walks back from the end over digits: "White24" stops at index 5 and parses "24", while
	 * "Black" has no digits and gets 20. A digit run too long for an int makes parseInt throw.
	 */
	private static int sizeOf(final String pName) {
		int digits = pName.length();
		while (digits > 0 && Character.isDigit(pName.charAt(digits - 1))) {
			--digits;
		}
		return digits < pName.length() ? Integer.parseInt(pName.substring(digits)) : 20;
	}

	public Font getFont(final String pName) {
		synchronized (mFontMap) {
			return mFontMap.get(pName);
		}
	}

	/* ============================== Sound and music ============================== */

	public void createSound(final String pName, final String pAssetFile) {
		// A sound that fails to load is logged and left unregistered, so playSound later skips its
		// name.
		try {
			final Sound sound = SoundFactory.createSoundFromAsset(getEngine().getSoundManager(), this, pAssetFile);
			synchronized (mSoundMap) {
				mSoundMap.put(pName, new YoSound(sound, 0.1f));
			}
		} catch (final Exception e) {
			Log.e("YoActivity", "Sound [" + pAssetFile + "] cannot be loaded", e);
		}
	}

	public void createMusic(final String pName, final String pAssetFile) {
		try {
			final Music music = MusicFactory.createMusicFromAsset(getEngine().getMusicManager(), this, pAssetFile);
			// All music is made to loop, so playMusic keeps it going until another piece is chosen
			// or it is paused.
			music.setLooping(true);
			synchronized (mMusicMap) {
				mMusicMap.put(pName, music);
			}
		} catch (final Exception e) {
			Log.e("YoActivity", "Music [" + pAssetFile + "] cannot be loaded", e);
		}
	}

	public Sound getSound(final String pName) {
		synchronized (mSoundMap) {
			return mSoundMap.get(pName).mSound;
		}
	}

	/** Plays the sound unless it is still playing from a moment ago, or audio is off. */
	public void playSound(final String pName) {
		final YoSound sound;
		synchronized (mSoundMap) {
			sound = mSoundMap.get(pName);
		}
		// Unknown names, audio off and a sound still marked playing all return without sound.
		if (sound == null || !mAudioOn || sound.mIsPlaying) {
			return;
		}
		sound.mSound.play();
		// Only a sound with a wait timer is marked playing; the timer is reset before starting, so
		// the wait counts from this play.
		if (sound.mWaitTimer != null) {
			sound.mIsPlaying = true;
			sound.mWaitTimer.reset();
			sound.mWaitTimer.start();
		}
	}

	/** Stops the music playing and loops the named one. */
	public void playMusic(final String pName) {
		final Music music;
		synchronized (mMusicMap) {
			music = mMusicMap.get(pName);
		}
		// The old piece is paused rather than stopped, and a repeat call with the same name leaves
		// it running; an unknown name pauses the old piece and clears the current one.
		if (mCurrentMusic != null && mCurrentMusic != music) {
			mCurrentMusic.pause();
		}
		mCurrentMusic = music;
		// With audio off the music is still made current but not started, so turning audio on
		// later plays it.
		if (music != null && mAudioOn && !music.isPlaying()) {
			music.play();
		}
	}

	public boolean isAudioOn() {
		return mAudioOn;
	}

	/** Turns sound and music on or off, and keeps the choice in a save. */
	public void setAudioOn(final boolean pOn) {
		mAudioOn = pOn;
		if (mCurrentMusic != null) {
			if (pOn) {
				mCurrentMusic.play();
			} else {
				mCurrentMusic.pause();
			}
		}
		// Relies on mAudioSave, which onLoadResources creates, and writes the choice at once so it
		// survives a restart.
		mAudioSave.setBool("On", pOn);
		mAudioSave.save();
	}

	/* ============================== Account and device ============================== */

	/** The device's Google account, or null when it has none. */
	public String getFullAccount() {
		// Only the first account of the type is used.
		final Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : null;
	}

	/** The account's name before the '@', for folders and keys. */
	public String getAccount() {
		// String.valueOf turns a missing account into "null", which is returned as is. The part
		// before the first '@' is kept, and an '@' at index 0 keeps the whole string.
		final String account = String.valueOf(getFullAccount());
		final int at = account.indexOf('@');
		return at > 0 ? account.substring(0, at) : account;
	}

	public boolean isNetworkAvailable() {
		final NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// The active network info is null when no network is active, which counts as unavailable.
		return info != null && info.isConnected();
	}

	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			// An empty string stands for an unknown version.
			return "";
		}
	}

	public String getRString(final int pId) {
		return getResources().getText(pId).toString();
	}

	/* ============================== Links and other apps ============================== */

	private static String packageOf(final String pAppName) {
		// A name with a dot is taken as a full package name; a short name gets the library's
		// package prefix.
		return pAppName.indexOf('.') >= 0 ? pAppName : "com.welmelor." + pAppName;
	}

	private void view(final String pUri) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pUri)));
		} catch (final Exception e) {
			// Any failure to start the view, such as no app able to open the link, is logged
			// rather than thrown.
			Log.e("YoActivity", "Cannot open " + pUri);
		}
	}

	public void showLink(final String pUrl) {
		view(pUrl);
	}

	public void showMarketLink() {
		// Uses this app's own package name as the market id.
		view("market://details?id=" + getPackageName());
	}

	public void showMarketLink(final String pAppName) {
		view("market://details?id=" + packageOf(pAppName));
	}

	public boolean isGameExist(final String pAppName) {
		try {
			getPackageManager().getPackageInfo(packageOf(pAppName), 0);
			return true;
		} catch (final PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Launches the installed app; false when it is not installed. */
	public boolean openActivity(final String pAppName) {
		final Intent intent = getPackageManager().getLaunchIntentForPackage(packageOf(pAppName));
		if (intent == null) {
			return false;
		}
		startActivity(intent);
		return true;
	}

	/* ============================== Banner ad ============================== */

	public void setAdPosition(final int pGravity) {
		// Changing the position also asks for the banner to show.
		mAdPosition = pGravity;
		setAdVisible(true);
	}

	public int getAdPosition() {
		return mAdPosition;
	}

	public int getAdTopOffset() {
		return mAdTopOffset;
	}

	public int getAdLeftOffset() {
		return mAdLeftOffset;
	}

	public void setAdVisible(final boolean pVisible) {
		if (!isReleaseMode()) {
			return;
		}
		if (pVisible) {
			YoBannerAd.getInstance().show();
		} else {
			YoBannerAd.getInstance().hide();
		}
	}
}
