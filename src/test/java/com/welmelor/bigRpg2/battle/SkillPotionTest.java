package com.welmelor.bigRpg2.battle;

import static com.welmelor.bigRpg2.GameHost.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.item.Potion;
import com.welmelor.bigRpg2.projectile.ProjectileMgr;

import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 49-50: the staff's skill and its MP cost (refused with "NoMp" when short), and the battle potions. */
@RunWith(RobolectricTestRunner.class)
public class SkillPotionTest {
	@Test
	public void theSkillSpendsItsManaUntilShortAndThePotionSlotRefillsItUntilEmpty() throws Exception {
		Play.toVillage(Play.WIZARD);
		Play.toWorldMap();
		Play.tapStage("翠綠森林", 0);
		assertTrue(GameHost.waitForScene("GameScene", 5));
		advance(0.5);
		final PlayerEntity player = MainPlayer.getInstance().mPlayerCtrl.mPlayerEntity;
		assertEquals(100, player.getMp());

		// 49: a staff's thunder costs 50 MP; with 0 left the cast goes on weakened and "NoMp" shows.
		Play.tapAt(568, 425);
		assertEquals(50, player.getMp());
		assertTrue(GameHost.texts().contains("50/100"));
		advance(1.5);
		Play.tapAt(568, 425);
		assertEquals(0, player.getMp());
		advance(1.5);
		Play.tapAt(568, 425);
		assertEquals(0, player.getMp());
		boolean noMp = false;
		for (final Sprite s : ProjectileMgr.getInstance().mNoMpList) {
			noMp |= s.isVisible();
		}
		assertTrue(noMp);
		advance(2.5);

		// 50: the second slot holds ten MP potions of 10 points; the emptied slot is cleared.
		final Potion potion = MainPlayer.getInstance().getPotion(2);
		Play.tapAt(451, 420);
		assertEquals(10, player.getMp());
		assertEquals(9, potion.mAmount._getOriginalValue().intValue());
		for (int i = 0; i < 9; i++) {
			Play.tapAt(451, 420);
		}
		assertEquals(100, player.getMp());
		assertNull(MainPlayer.getInstance().getPotion(2));
		assertFalse(potion.mIsEquiped);
		Play.tapAt(451, 420);
		assertEquals(100, player.getMp());
	}
}
