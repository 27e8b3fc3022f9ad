/*
 * Runs the modify and inlay tabs of the enhance scene on a worn weapon forced to +100. The test
 * buys a remove-attribute stone (40016), a type reroll stone (40010) and the attribute stone for
 * the first type the weapon lacks. It then removes one attribute and inlays the missing type for a
 * diamond, with the shared random source seeded to give the extra level, and finally rerolls the
 * holes. The audit lines and the weapon being worn again are checked last.
 */
package com.welmelor.bigRpg2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.scene.EnhanceScene;

import java.util.Random;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.util.MathUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The remove-attribute stone (bought with a diamond) frees a hole; inlaying costs a diamond
 * and the stone; its one-in-ten extra level, past +100, is reported on 4110; the type reroll stone.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyInlayTest {
	@Test
	public void aFreedHoleIsInlaidForADiamond() throws Exception {
		Player.intoVillage();
		Player.holding(101000, 2);
		final Equipment weapon = MainPlayer.getInstance().mPlayerData.getEquipment(ItemType.EQ_WEAPON);
		// Counts up from 0 to the first type the weapon lacks. That type picks the stone to buy
		// (40100 + type) and the index the inlay tab must reach.
		int type = 0;
		while (weapon.mExtraAttributeMap.get(type) != null) {
			type++;
		}
		Player.enterShop(true);
		Player.buy(40016, "1");
		Player.buy(40010, "1");
		Player.buy(40100 + type, "1");
		Player.tapPicture("CloseBtn");
		GameHost.waitForScene("VillageScene", 10);
		GameHost.advance(1);
		// Sets the stored level directly through its check value, so the inlay starts from +100.
		weapon.mEnhancedLv._generateCheckValue(100); // the save holds it at +100
		Player.tapPicture("CharBtn");
		GameHost.waitForScene("CharScene", 10);
		GameHost.advance(1);
		Player.tapPicture("EmptyWeapon");
		GameHost.tapText("強化");
		GameHost.waitForScene("EnhanceScene", 10);
		GameHost.advance(1);
		final EnhanceScene scene = EnhanceScene.getInstance();
		final RectangularShape[] tabs = Player.field(scene, "mTags");
		// The attributes are counted before the removal, so the removal can be checked as exactly
		// one fewer.
		final int attributes = weapon.mExtraAttributeMap.size();

		GameHost.tap(tabs[1]); // 改造, on the type reroll stone (40010); left wraps to the last, 40016
		GameHost.tap(Player.field(scene, "mLeftArrow"));
		assertNotNull(GameHost.findText("隨機移除一個屬性"));
		GameHost.tap(Player.field(scene, "mOkBtn"));
		assertEquals(attributes - 1, weapon.mExtraAttributeMap.size());
		assertEquals(0, Player.held(40016));

		GameHost.tap(tabs[2]); // 鑲嵌
		// Steps right until the tab's item index equals the type chosen above.
		while ((Integer) Player.field(scene, "mItemIndex") != type) {
			GameHost.tap(Player.field(scene, "mRightArrow"));
		}
		GameHost.advance(0.5);
		assertNotNull(GameHost.findText("可鑲嵌"));
		GameHost.tap(Player.field(scene, "mOkBtn"));
		assertNotNull(GameHost.findText("鑲嵌消耗1鑽石"));
		// MathUtils.RANDOM is the static generator that the inlay draws from. The loop finds the
		// first seed whose fresh nextInt(10) returns 5, the draw this test uses for the extra
		// level.
		final Random dice = Player.field(null, "RANDOM", MathUtils.class);
		long seed = 0;
		while (new Random(seed).nextInt(10) != 5) {
			seed++;
		}
		dice.setSeed(seed); // the one-in-ten extra level
		GameHost.tapText("確認");
		// Two diamonds were held, and one went on 40016, so the inlay's cost leaves 0. The level
		// rises from 100 to 101, and both audit lines record it.
		assertEquals(0, Bag.getInstance().getDiamond());
		assertEquals(0, Player.held(40100 + type));
		assertTrue(weapon.mExtraAttributeMap.get(type) != null);
		assertEquals(101, weapon.getEnhancedLevel());
		assertTrue(Player.audited("o!" + GameHost.ACCOUNT + "!lv=1,d=0,g="));
		assertTrue(Player.audited(":" + weapon.getName() + "+101:"));

		// The reroll tab opens on the 40010 stone, so OK spends it.
		GameHost.tap(tabs[1]);
		GameHost.tap(Player.field(scene, "mOkBtn"));
		assertEquals(0, Player.held(40010));
		final int rerolled = weapon.mExtraAttributeMap.size(); // new types for every hole; a repeat overwrites
		assertTrue(rerolled >= 1 && rerolled <= weapon.getHole());

		Player.back();
		assertTrue(GameHost.waitForScene("CharScene", 10));
		assertTrue(weapon.isEquiped());
	}
}
