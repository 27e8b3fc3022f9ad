/*
 * Enters the village with a warrior, empties its power and follows the refill path: the confirms
 * lead on to buying TokenItem0 for 5 diamonds, and the refill takes one of them. After that,
 * start(mode) opens StageScene in each mode and closes back to the village. Multi mode is refused
 * first, while the network is removed.
 */
package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.hud.YesNoWindow;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.bigRpg2.scene.StageScene;
import com.welmelor.lib.YoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** The mode button cycles single, multi, private; the start button opens the stage map in each mode, after a refill when power is out. */
@RunWith(RobolectricTestRunner.class)
public class AdventureStartTest {
	@Test
	public void eachModeStartsAnAdventure() throws Exception {
		Hub.enterVillage();
		MainPlayer.getInstance().setPower(0);
		Hub.tap("StartBtn");
		assertNotNull(GameHost.findText("能量不足"));
		Hub.tapText(YesNoWindow.getInstance(), "確認");
		Hub.tapText(OkWindow.getInstance(), "確認");
		// The balance is set just before the purchase that the following taps confirm.
		ServerStandIn.setWalletBalance(GameHost.ACCOUNT, 1800);
		Hub.tap("TokenItem0");
		Hub.tapText(YesNoWindow.getInstance(), "確認");
		assertTrue(GameHost.waitFor(() -> Warehouse.getInstance().getDiamond() == 5, 10));
		Hub.tap("CloseBtn");
		Hub.tap("StartBtn");
		Hub.tapText(YesNoWindow.getInstance(), "確認");
		// The refill filled power to the maximum and took one diamond, leaving 4 of the 5.
		assertEquals(MainPlayer.getInstance().getMaxPower(), MainPlayer.getInstance().getPower());
		assertEquals(4, Warehouse.getInstance().getDiamond());

		// Single mode comes first, and its start is what stores the character JSON checked next.
		start(0);
		assertTrue("single mode sends the character first", ServerStandIn.getCharJson(GameHost.ACCOUNT) != null);
		Hub.tap("SinglBtn");
		final ConnectivityManager net = (ConnectivityManager) YoActivity.mBaseActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that it can be put back after multi mode's refusal, because start(2) needs the
		// network.
		final NetworkInfo network = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		Hub.tap("StartBtn");
		assertNotNull("multi mode needs the network", GameHost.findText("沒有網路連線"));
		Hub.tapText(OkWindow.getInstance(), "確認");
		shadowOf(net).setActiveNetworkInfo(network);
		// After SinglBtn the mode is multi, numbered 2; after MutilBtn it is private, numbered 1.
		start(2);
		Hub.tap("MutilBtn");
		start(1);
		Hub.tap("PrivateBtn");
		// PrivateBtn cycles back to single: SinglBtn shows again and the mode is 0.
		assertNotNull(Hub.shape("SinglBtn"));
		assertEquals(0, StageScene.getInstance().getMode());
	}

	/**
	 * Starts in the current mode, checks StageScene's mode number and closes back to the village,
	 * so every call begins and ends in VillageScene.
	 */
	private static void start(final int pMode) {
		Hub.tap("StartBtn");
		assertTrue(GameHost.waitForScene("StageScene", 10));
		assertEquals(pMode, StageScene.getInstance().getMode());
		GameHost.advance(0.5);
		Hub.tap("CloseBtn");
		assertTrue(GameHost.waitForScene("VillageScene", 10));
	}
}
