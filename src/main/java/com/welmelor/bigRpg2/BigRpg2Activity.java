package com.welmelor.bigRpg2;

import com.welmelor.bigRpg2.scene.CharCreateScene;
import com.welmelor.bigRpg2.scene.CharScene;
import com.welmelor.bigRpg2.scene.CharSelectScene;
import com.welmelor.bigRpg2.scene.EnhanceScene;
import com.welmelor.bigRpg2.scene.GachaScene;
import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.bigRpg2.scene.PlayerTradeScene;
import com.welmelor.bigRpg2.scene.QuestScene;
import com.welmelor.bigRpg2.scene.RoomScene;
import com.welmelor.bigRpg2.scene.ShopScene;
import com.welmelor.bigRpg2.scene.StageScene;
import com.welmelor.bigRpg2.scene.TitleScene;
import com.welmelor.bigRpg2.scene.VillageScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoLogoScene;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.hud.YoHudMgr;

/**
 * The game's activity: the logo shows while the global resources load and the scenes are
 * registered, then the title scene follows.
 */
public final class BigRpg2Activity extends YoActivity {

	/**
	 * Each name is both the file stem and the playSound key: "Click" loads sound/Click.ogg and is
	 * played with playSound("Click").
	 */
	static final String[] SOUNDS = { "ArrowHit", "Bow", "Broke", "Buy", "Click", "Coin", "DropCoin", "DropEquip",
			"DropRare", "Fail", "FireBall", "Get", "GetItem", "Heal", "Hit", "Jump", "Knife", "LevelUp", "Logout", "Lose",
			"Open", "RecvItem", "Score", "Spin", "Stamp", "Succ", "SuperBow", "Sword", "SwordIn", "SwordOut", "SwordWave",
			"Thunder", "Win", "Wind" };

	static final String[] MUSIC = { "BossBgm", "Cave", "Desert", "Forest", "Ice", "LvUpBgm", "TitleBgm", "VillageBgm",
			"Volcano" };

	@Override
	public String getProjectName() {
		return "bigRpg2";
	}

	/** The loading scene shows while a scene is switched, so no scene is updated after its exit. */
	@Override
	public boolean isUseLoadingScene() {
		return true;
	}

	@Override
	protected YoScene onCreateFirstScene() {
		// Names the scene that follows the logo; loadGame registers TitleScene.
		return new YoLogoScene(this, "TitleScene") {
			@Override
			public void loadOtherResources() {
				loadGame();
			}
		};
	}

	/** Runs while the logo shows: the global fonts, sounds, music and textures, then the scenes. */
	void loadGame() {
		for (final String font : new String[] { "White14", "White25", "White30" }) {
			createFont(font);
		}
		createStrokeFont("Strok20");
		createStrokeFont("Strok30");
		for (final String sound : SOUNDS) {
			createSound(sound, "sound/" + sound + ".ogg");
		}
		for (final String music : MUSIC) {
			createMusic(music, "music/" + music + ".ogg");
		}
		loadGlobalTextures(createNewTextureCreator("GlobalTexture.xml"));

		// BatteryLevel registers its receiver on YoActivity.mBaseActivity, so it is created here,
		// once the activity exists.
		YoHudMgr.getInstance();
		BatteryLevel.getInstance();

		// The title scene comes first: its SaveKeyMgr creates the save files the other scenes read.
		final TitleScene title = TitleScene.getInstance();
		CharSelectScene.instance = new CharSelectScene();
		CharCreateScene.instance = new CharCreateScene();
		GachaScene.instance = new GachaScene();
		final YoScene[] scenes = { title, CharSelectScene.instance, CharCreateScene.instance,
				VillageScene.getInstance(), CharScene.getInstance(), ShopScene.getInstance(), QuestScene.getInstance(),
				StageScene.getInstance(), GameScene.getInstance(), RoomScene.getInstance(), GachaScene.instance,
				PlayerTradeScene.getInstance(), EnhanceScene.getInstance() };
		for (final YoScene scene : scenes) {
			addYoScene(scene);
		}
	}

	/** The global pack's single textures, by index; TagBtn, TagBtn2, BagGrid and Hole are tiled. */
	static final String[] TEXTURES = { "_black", "_YoAd", "_YoAdDown", "_YoAdExit", "_YoAdTop", "_YoNewAd", "White",
			"Black", "Window", "Button", "LongBtn", "CloseBtn", "ArrowBtn", "PluaBtn", "MinusBtn", "SellMaxBtn", "SellMinBtn",
			"TagBtn", "TagBtn2", "BagGrid", "Hole", "SelectBox", "GoldBar", "GoldIcon", "TokenBar", "TokenIcon", "YoCashIcon",
			"PowerBar", "PowerIcon", "PowerTimeBar", "Light", "Lock", "New", "RareStar", "UseFree", "ItemPanel",
			"InputRoomIDBtn", "AbilityBar", "CheckIcon" };

	/** The global pack's numbered families: name, first index, count (name + 0 .. name + count-1). */
	static final Object[][] FAMILIES = { { "NumBtn", 39, 10 }, { "Body", 49, 5 }, { "Hand", 54, 5 }, { "Eye", 59, 5 },
			{ "SwordIcon", 64, 7 }, { "BowIcon", 71, 7 }, { "StaffIcon", 78, 7 }, { "HelmetIcon", 85, 11 },
			{ "ArmorIcon", 96, 11 }, { "BeltIcon", 107, 6 }, { "NecklaceIcon", 113, 8 }, { "Ring", 121, 8 }, { "Glove", 129, 6 },
			{ "HpPotion", 135, 8 }, { "MpPotion", 143, 8 }, { "StoneEIcon", 151, 5 }, { "StoneMIcon", 156, 7 },
			{ "StoneIcon", 163, 14 }, { "Coin", 177, 3 }, { "CahsItemIcon", 180, 7 }, { "Sword", 187, 7 }, { "Bow", 194, 7 },
			{ "Staff", 201, 7 }, { "Helmet", 208, 11 }, { "Armor", 219, 11 }, { "DropStoneEIcon", 230, 5 },
			{ "DropStoneMIcon", 235, 7 }, { "DropStoneIcon", 242, 14 }, { "n", 263, 10 }, { "u", 274, 10 } };

	static final String[] EMPTY_SLOTS = { "EmptyHead", "EmptyBody", "EmptyWeapon", "EmptyHand", "EmptyBelt", "EmptyAmulte",
			"EmptyRing" };

	private static void loadGlobalTextures(final TextureCreator pCreator) {
		for (int i = 0; i < TEXTURES.length; i++) {
			// Indices 17 to 20 are the tiled names in TEXTURES (TagBtn, TagBtn2, BagGrid, Hole)
			// and must move with them. BagGrid is cut 9 by 1, the others 2 by 1.
			if (i >= 17 && i <= 20) {
				pCreator.createLocalTexture(TEXTURES[i], i, i == 19 ? 9 : 2, 1);
			} else {
				pCreator.createLocalTexture(TEXTURES[i], i);
			}
		}
		// Each family takes consecutive indices: { "Body", 49, 5 } makes Body0 to Body4 at 49 to
		// 53. The ranges must not overlap: DropStoneIcon ends at 255, and n ends at 272.
		for (final Object[] family : FAMILIES) {
			for (int i = 0; i < (Integer) family[2]; i++) {
				pCreator.createLocalTexture((String) family[0] + i, (Integer) family[1] + i);
			}
		}
		// The empty slots take 256 to 262, the gap between DropStoneIcon and n.
		for (int i = 0; i < EMPTY_SLOTS.length; i++) {
			pCreator.createLocalTexture(EMPTY_SLOTS[i], 256 + i);
		}
		// PowerBar draws power + "\\" + max with the sprite-font prefix "n"
		pCreator.createLocalTexture("n\\", 273);
	}
}
