package com.welmelor.bigRpg2.battle;

import static com.welmelor.bigRpg2.GameHost.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.monster.MonsterMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.drop.Drop;
import com.welmelor.bigRpg2.quest.Quest;
import com.welmelor.bigRpg2.quest.QuestMgr;
import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.lib.util.YoInt;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 53-55: monsters die (kill quest, remaining count), drops are picked up, and the cleared frontier stage moves the saved progress on. */
@RunWith(RobolectricTestRunner.class)
public class StageClearTest {
	@Test
	public void killingEveryMonsterWhilePickingUpDropsClearsTheStage() throws Exception {
		Play.toVillage(Play.WARRIOR);
		final MainPlayer main = MainPlayer.getInstance();
		main.mPlayerData.addExp(200000);
		// Ability points on the item and coin drop rates.
		main.mAbilitys.get(12)._generateCheckValue(30);
		main.mAbilitys.get(13)._generateCheckValue(30);
		main.mPlayerData.updateAttributeValue();
		Play.toWorldMap();
		// A daily quest to kill 50 of monster 0, the only kind of stage 10-1.
		QuestMgr.getInstance().mDailyQuest = new Quest("5,0,0,50,0");
		final int cleared = QuestMgr.getInstance().getProgressQuest(3).mParam.mProgress._getOriginalValue();
		Play.tapStage("翠綠森林", 0);
		assertTrue(GameHost.waitForScene("GameScene", 5));
		final GameScene game = GameScene.getInstance();
		final PlayerEntity player = main.mPlayerCtrl.mPlayerEntity;
		assertTrue(GameHost.texts().contains("20"));

		// Hold the attack and walk to each drop that shows, until the last monster dies.
		Play.touch(660, 425, TouchEvent.ACTION_DOWN);
		for (int i = 0; i < 1200 && !game.mIsGameOver; i++) {
			final Drop drop = visibleDrop(game);
			if (drop != null) {
				final float x = drop.getX() > player.getX() ? 220 : 60;
				Play.touch(x, 400, TouchEvent.ACTION_DOWN);
				for (int j = 0; j < 60 && drop.isVisible() && Math.abs(drop.getX() - player.getX()) > 8; j++) {
					advance(0.05);
				}
				Play.touch(x, 400, TouchEvent.ACTION_UP);
				GameHost.waitFor(() -> !drop.isVisible(), 1.5);
			}
			advance(0.1);
		}
		Play.touch(660, 425, TouchEvent.ACTION_UP);

		assertTrue(game.mIsGameOver);
		assertEquals(0, MonsterMgr.getInstance().getRemainEnemyAmount());
		assertTrue(GameHost.texts().contains("0"));
		assertEquals(20, QuestMgr.getInstance().mDailyQuest.mParam.mProgress._getOriginalValue().intValue());
		final int earnedGold = ((YoInt) Play.field(game, "mEarnGold"))._getOriginalValue();
		assertTrue(earnedGold + " gold, " + game.mEarnItemList, earnedGold > 0 || !game.mEarnItemList.isEmpty());

		assertTrue(main.mIsHaveBattle);
		assertEquals(10, main.getAreaProgress());
		assertEquals(1, main.getStageProgress());
		assertEquals(cleared + 1, QuestMgr.getInstance().getProgressQuest(3).mParam.mProgress._getOriginalValue().intValue());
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
}
