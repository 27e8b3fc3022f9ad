package com.welmelor.bigRpg2.battle;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.monster.MonsterEntity;
import com.welmelor.bigRpg2.character.monster.MonsterMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.drop.Drop;
import com.welmelor.bigRpg2.hud.ResultHud;
import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.hud.YoHud;
import com.welmelor.lib.hud.YoSmallAdHud;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.widget.YoSpriteText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;

/** A player's way into battle: from the start to a new character, the village, the world map and a stage. */
final class Play {
	/**
	 * Only the indices are in this order; on the creation screen the warrior is at x 112, the
	 * wizard at 196 and the archer at 280.
	 */
	static final int WARRIOR = 0, ARCHER = 1, WIZARD = 2;

	private Play() {
	}

	/** Behind the signature check, creates a character of the job in the first slot and enters the village. */
	static void toVillage(final int pJob) throws Exception {
		GameHost.enterBehindSignatureCheck();
		GameHost.advance(1);
		GameHost.tapText("確認");
		// The first character slot, both on the start screen and on the character select screen.
		tapAt(325, 175);
		GameHost.waitForScene("CharCreateScene", 5);
		tapAt(pJob == WARRIOR ? 112 : pJob == WIZARD ? 196 : 280, 175);
		GameHost.tapText("創立角色");
		GameHost.waitForScene("CharSelectScene", 5);
		tapAt(325, 175);
		GameHost.waitForScene("VillageScene", 5);
		// The house ad covers the top right corner for ten seconds after the start.
		GameHost.waitFor(() -> {
			final YoHud ad = (YoHud) field(YoSmallAdHud.class, "instance");
			return ad != null && !ad.isVisible();
		}, 15);
		// The first day's bonus, once the server's date has come.
		GameHost.awaitDailyCheck();
		// The wait for "領取" runs only when a bonus is due, and a bonus that never shows is
		// skipped.
		if (MainPlayer.getInstance().getIsDailyBonus() && GameHost.waitFor(() -> GameHost.findText("領取") != null, 20)) {
			GameHost.tapText("領取");
			GameHost.advance(1.5);
			tapAt(400, 240);
		}
	}

	/** A field the test reads (a static one when the owner is a class). */
	static Object field(final Object pOwner, final String pName) {
		try {
			// A Class owner means a static field; getDeclaredField looks only in that exact class,
			// and a miss becomes an AssertionError.
			final Field field = (pOwner instanceof Class ? (Class<?>) pOwner : pOwner.getClass()).getDeclaredField(pName);
			field.setAccessible(true);
			return field.get(pOwner instanceof Class ? null : pOwner);
		} catch (final ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The village's start button: the world map in the chosen mode. */
	static void toWorldMap() {
		tapAt(400, 360);
		GameHost.waitForScene("StageScene", 5);
	}

	/** From the village to the battle of the area's stage (counted from 0). */
	static void toBattle(final String pAreaName, final int pStage) {
		toWorldMap();
		tapStage(pAreaName, pStage);
		// The failure names the scene reached and its texts, to show where the way stopped.
		if (!GameHost.waitForScene("GameScene", 5)) {
			throw new AssertionError("no battle: " + YoActivity.mBaseActivity.getCurrentScene().mName + " " + GameHost.texts());
		}
	}

	/** Taps the area's name tag (spinning the map by a drag until it is in view) and the stage's button. */
	static void tapStage(final String pAreaName, final int pStage) {
		if (!inView(pAreaName)) {
			// A 30 px drag spins the map; the down and up in place end the drag before the tag is
			// tapped.
			touch(20, 60, TouchEvent.ACTION_DOWN);
			touch(50, 60, TouchEvent.ACTION_MOVE);
			GameHost.waitFor(() -> inView(pAreaName), 10);
			touch(20, 60, TouchEvent.ACTION_DOWN);
			touch(20, 60, TouchEvent.ACTION_UP);
		}
		GameHost.tapText(pAreaName);
		// Stage buttons stand in columns of five: stage 7 is column 1, row 2, at (505, 300).
		tapAt(130 + (pStage / 5) * 375, 160 + (pStage % 5) * 70);
	}

	/** Levels the character up by the experience, with ability points on the item and coin drop rates. */
	static void train(final int pExp, final int pItemDrop, final int pCoinDrop) {
		final MainPlayer main = MainPlayer.getInstance();
		main.mPlayerData.addExp(pExp);
		// Abilities 12 and 13 are the item and coin drop rates.
		main.mAbilitys.get(12)._generateCheckValue(pItemDrop);
		main.mAbilitys.get(13)._generateCheckValue(pCoinDrop);
		main.mPlayerData.updateAttributeValue();
	}

	/** The rank tile on the result screen's shield. */
	static int rank() {
		final ResultHud result = ResultHud.getInstance();
		// The first TiledSprite among the result's grandchildren is the rank tile.
		for (int i = 0; i < result.getChildCount(); i++) {
			final IEntity e = result.getChild(i);
			for (int j = 0; j < e.getChildCount(); j++) {
				if (e.getChild(j) instanceof TiledSprite) {
					return ((TiledSprite) e.getChild(j)).getCurrentTileIndex();
				}
			}
		}
		throw new AssertionError("no rank shows");
	}

	/** The numbers drawn with sprites under the entity, in tree order. */
	static List<String> spriteTexts(final IEntity pEntity) {
		final List<String> texts = new ArrayList<String>();
		if (pEntity instanceof YoSpriteText) {
			texts.add(((YoSpriteText) pEntity).getText());
		}
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			texts.addAll(spriteTexts(pEntity.getChild(i)));
		}
		return texts;
	}

	/**
	 * Holds the attack and walks to each drop that shows, and to a monster too far away to chase the
	 * player (over 1000), until the battle is over and no drop is left, or the result shows. Returns
	 * the gold and the number of items picked up, as they stood before the result took them.
	 */
	static int[] fightAndPickUp() {
		final GameScene game = GameScene.getInstance();
		final PlayerEntity player = MainPlayer.getInstance().mPlayerCtrl.mPlayerEntity;
		final ResultHud result = ResultHud.getInstance();
		final int[] earned = { 0, 0 };
		touch(660, 425, TouchEvent.ACTION_DOWN);
		// At most 1200 steps of at least 0.1 s each, so 120 s or more of game time.
		for (int i = 0; i < 1200 && !(game.mIsGameOver && visibleDrop(game) == null) && !result.isVisible(); i++) {
			// Noted before each step, because the result takes the earnings away once it shows.
			noteEarnings(game, earned);
			final Drop drop = visibleDrop(game);
			final IEntity target = drop != null ? drop : farMonster(player);
			if (target != null) {
				// The right arrow is at x 220, the left at 60.
				final float x = target.getX() > player.getX() ? 220 : 60;
				touch(x, 400, TouchEvent.ACTION_DOWN);
				// At most 60 frames, 3 s, until within 8 px of a drop or 900 of a monster, inside
				// the 1000 at which it chases.
				for (int j = 0; j < 60 && target.isVisible() && Math.abs(target.getX() - player.getX()) > (drop != null ? 8 : 900) && !result.isVisible(); j++) {
					GameHost.advance(0.05);
				}
				touch(x, 400, TouchEvent.ACTION_UP);
				// Up to 1.5 s for the drop to be picked up.
				GameHost.waitFor(() -> drop == null || !drop.isVisible() || result.isVisible(), 1.5);
			}
			GameHost.advance(0.1);
		}
		touch(660, 425, TouchEvent.ACTION_UP);
		// After the result shows the scene's earnings are gone, so they are noted only before it.
		if (!result.isVisible()) {
			noteEarnings(game, earned);
		}
		return earned;
	}

	/** Keeps in pEarned the most gold and items the battle has shown so far. */
	static void noteEarnings(final GameScene pGame, final int[] pEarned) {
		// The maximum holds on to values that fall once the result takes them.
		pEarned[0] = Math.max(pEarned[0], ((YoInt) field(pGame, "mEarnGold"))._getOriginalValue());
		pEarned[1] = Math.max(pEarned[1], pGame.mEarnItemList.size());
	}

	/** A living monster when none is within 1000 of the player (the range in which monsters chase him). */
	private static MonsterEntity farMonster(final PlayerEntity pPlayer) {
		final MonsterMgr monsters = MonsterMgr.getInstance();
		// With a monster near, it comes by itself and no walk is needed.
		if (monsters.getNearMonster(pPlayer.getX()) != null) {
			return null;
		}
		for (final MonsterEntity monster : monsters.mMonsterList) {
			if (!monster.getIsDie()) {
				return monster;
			}
		}
		return null;
	}

	private static Drop visibleDrop(final GameScene pGame) {
		final IEntity layer = pGame.getSceneEntity1();
		for (int i = 0; i < layer.getChildCount(); i++) {
			if (layer.getChild(i) instanceof Drop && layer.getChild(i).isVisible()) {
				return (Drop) layer.getChild(i);
			}
		}
		return null;
	}

	static boolean anyVisible(final Iterable<? extends IEntity> pEntities) {
		for (final IEntity e : pEntities) {
			if (e.isVisible()) {
				return true;
			}
		}
		return false;
	}

	/** Whether a text with the words shows (visible and not parked off the screen). */
	static boolean shows(final String pWords) {
		final Text text = GameHost.findText(pWords);
		if (text == null) {
			return false;
		}
		final float[] p = text.convertLocalToSceneCoordinates(0, 0);
		// Texts parked far off the screen to hide them count as not shown.
		return p[0] > -1000 && p[0] < 2000 && p[1] > -1000 && p[1] < 1000;
	}

	private static boolean inView(final String pWords) {
		// The tag must exist; findText's null would throw here.
		final float[] p = GameHost.findText(pWords).convertLocalToSceneCoordinates(0, 0);
		return p[0] > 60 && p[0] < 640 && p[1] > 100 && p[1] < 420;
	}

	/** One touch event on the screen (camera coordinates). */
	static void touch(final float pX, final float pY, final int pAction) {
		YoActivity.ENGINE.onTouchEvent(TouchEvent.obtain(pX, pY, pAction));
	}

	static void tapAt(final float pX, final float pY) {
		touch(pX, pY, TouchEvent.ACTION_DOWN);
		touch(pX, pY, TouchEvent.ACTION_UP);
		// A tenth of a second lets the tap take effect before the next step.
		GameHost.advance(0.1);
	}
}
