package com.welmelor.bigRpg2.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.lib.YoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/**
 * With no power, Start offers a refill for one diamond; without diamonds it sends the
 * player to the diamond shop. Diamonds bought there refill power through the power bar's +.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerRefillTest {
	@Test
	public void aDiamondRefillsPowerAndTooFewSendToTheShop() throws Exception {
		Daily.createCharacter();
		Daily.playerSave().setInt("Power", 0);
		// The clock starts now, so no power comes back on loading and the zero checked below
		// holds.
		Daily.playerSave().setString("PowerTime", Daily.serverTime(0));
		Daily.playerSave().save();
		Daily.selectCharacter();
		Daily.redeemDailyBonus();
		assertEquals(0, MainPlayer.getInstance().getPower());

		Daily.tapPicture("StartBtn");
		assertNotNull(Daily.findText("花費1鑽石 恢復能量嗎?"));
		Daily.tapText("確認");
		assertNotNull(Daily.findText("鑽石不足!"));
		Daily.tapText("確認");
		assertTrue("the diamond shop", Daily.showsPicture("TokenItem0"));
		assertEquals("VillageScene", YoActivity.mBaseActivity.getCurrentScene().mName);

		// The 1800 balance drops to 0 after one purchase that yields 5 diamonds, so the first pack
		// costs exactly the whole wallet.
		ServerStandIn.setWalletBalance(GameHost.ACCOUNT, 1800);
		Daily.tapPicture("TokenItem0");
		Daily.tapText("確認");
		// The diamonds arrive after the purchase completes rather than at the tap, so the test
		// polls for up to 30 seconds.
		assertTrue(GameHost.waitFor(() -> Bag.getInstance().getDiamond() == 5, 30));
		Daily.tapPicture("CloseBtn");

		// One diamond takes power from 0 to 5 and diamonds from 5 to 4.
		Daily.tapPicture("PluaBtn", "PowerBar");
		assertNotNull(Daily.findText("恢復能量"));
		Daily.tapText("確認");
		assertEquals(5, MainPlayer.getInstance().getPower());
		assertEquals(4, Bag.getInstance().getDiamond());
		assertEquals(0, ServerStandIn.getWalletBalance(GameHost.ACCOUNT));

		// At full power the same button shows the full-power notice instead of a refill offer.
		Daily.tapPicture("PluaBtn", "PowerBar");
		assertNotNull("full: nothing to buy", Daily.findText("能量已滿"));
	}
}
