/*
 * Walks the enhance flow from the character scene with eight bought enhance stones (40000) and one
 * attribute stone matching the weapon's first extra attribute. Each enhance may succeed or fail,
 * so the test never fixes an outcome and checks sums instead. It uses quest 1's progress as the
 * success count and quest 2's as the failure count. The weapon is captured before entering and
 * compared by identity on leaving, so the scene must put back the very object it took off.
 */
package com.welmelor.bigRpg2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.quest.QuestMgr;
import com.welmelor.bigRpg2.scene.EnhanceScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The enhance scene from the character scene (the weapon is taken off meanwhile);
 * each stone is spent, a success raises the level and counts for quest 1, a failure for quest 2;
 * fast enhance runs until the stones run out; an attribute stone; back, the weapon is worn again.
 */
@RunWith(RobolectricTestRunner.class)
public class EnhanceTest {
	@Test
	public void stonesEnhanceTheWeaponUntilTheyRunOut() throws Exception {
		Player.intoVillage();
		Player.holding(101000, 0);
		// This reference is captured while the weapon is worn, so it can still be followed after
		// the scene unequips it.
		final Equipment weapon = MainPlayer.getInstance().mPlayerData.getEquipment(ItemType.EQ_WEAPON);
		// keyAt(0) is the first attribute key; 40100 plus that key is the ID of the matching
		// attribute stone.
		final int attribute = weapon.mExtraAttributeMap.keyAt(0);
		final int value = weapon.getAttributeValue(attribute);
		Player.enterShop(true);
		Player.buy(40000, "8");
		Player.buy(40100 + attribute, "1");
		Player.tapPicture("CloseBtn");
		GameHost.waitForScene("VillageScene", 10);
		GameHost.advance(1);
		Player.tapPicture("CharBtn");
		GameHost.waitForScene("CharScene", 10);
		GameHost.advance(1);
		Player.tapPicture("EmptyWeapon");
		GameHost.tapText("強化"); // the item panel's button
		assertTrue(GameHost.waitForScene("EnhanceScene", 10));
		GameHost.advance(1);
		assertNull(MainPlayer.getInstance().mPlayerData.getEquipment(ItemType.EQ_WEAPON));
		assertNotNull(GameHost.findText("成功率 90%"));

		final EnhanceScene scene = EnhanceScene.getInstance();
		GameHost.tap(Player.field(scene, "mOkBtn"));
		assertEquals(7, Player.held(40000));
		// One spent stone yields exactly one outcome, so the level plus the failures equals 1,
		// given that the level and both quests start at 0. A success gives 1 + 0, and a failure
		// gives 0 + 1.
		assertEquals(1, weapon.getEnhancedLevel() + failures());
		assertEquals(weapon.getEnhancedLevel(), successes());
		// Fast enhance spends the seven remaining stones, which brings the total to eight
		// outcomes.
		GameHost.tap(Player.field(scene, "mFastEnchanceBtn"));
		assertEquals(0, Player.held(40000));
		assertEquals(8, weapon.getEnhancedLevel() + failures());
		assertEquals(weapon.getEnhancedLevel(), successes());

		GameHost.tap(Player.field(scene, "mRightArrow")); // the weapon's first attribute
		GameHost.advance(0.5);
		// The counts are read before the attribute stone is used, because that stone also reports
		// to the same two quests.
		final int succeeded = successes(), failed = failures();
		GameHost.tap(Player.field(scene, "mOkBtn"));
		assertEquals(0, Player.held(40100 + attribute));
		assertEquals(succeeded + failed + 1, successes() + failures());
		// Each success on the attribute stone adds one to the value, so with one stone the value
		// ends at either value or value + 1.
		assertEquals(value + successes() - succeeded, weapon.getAttributeValue(attribute));

		Player.tapPicture("CloseBtn"); // the item panel's
		assertTrue(GameHost.waitForScene("CharScene", 10));
		assertSame(weapon, MainPlayer.getInstance().mPlayerData.getEquipment(ItemType.EQ_WEAPON));
	}

	/**
	 * Reads the raw stored progress of quest 1, used here as the success count; failures() reads
	 * quest 2 the same way.
	 */
	private static int successes() {
		return QuestMgr.getInstance().getProgressQuest(1).mParam.mProgress._getOriginalValue();
	}

	private static int failures() {
		return QuestMgr.getInstance().getProgressQuest(2).mParam.mProgress._getOriginalValue();
	}
}
