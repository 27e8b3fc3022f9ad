/*
 * Opens the wallet panel for an account with no Y-coins, tries a diamond pack, and checks what the
 * refusal offers: a market intent while the wallet app is absent, and a launch of the wallet once
 * the shadow package manager knows its launcher activity. Nothing is granted, charged or audited.
 */
package com.welmelor.bigRpg2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.scene.ShopScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ServerStandIn;

/**
 * Unpaid: the wallet panel shows the account's Y-coins (none); a diamond pack is
 * refused by the wallet and the player is offered its market page, or the wallet app once installed.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletUnpaidTest {
	@Test
	public void anUnpaidWalletRefusesAndOffersItself() throws Exception {
		Player.intoVillage();
		Player.enterShop(false);
		Player.tapPicture("PluaBtn");
		assertTrue(GameHost.waitFor(() -> "0".equals(Player.drawn(ShopScene.getInstance(), "mGoldText")), 5)); // drawn where the gold was (1000)

		Player.tapPicture("TokenItem0");
		assertNotNull(GameHost.findText("購買5鑽石"));
		GameHost.tapText("確認");
		assertTrue(GameHost.waitFor(() -> GameHost.findText("Y幣不足") != null, 5));
		GameHost.advance(0.5); // the wallet's answer came on its own thread
		// Each call to getNextStartedActivity takes one intent off a queue, so each read below
		// sees the activity started by the tap just before it.
		final Application app = RuntimeEnvironment.getApplication();
		GameHost.tapText("確認");
		final Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.welmelor.yowallet", market.getDataString());

		// The activity is registered with a MAIN and LAUNCHER filter, so that a launch intent for
		// the package can resolve to it.
		final ComponentName wallet = new ComponentName("com.welmelor.yowallet", "com.welmelor.yowallet.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(wallet);
		final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(wallet, launcher);
		GameHost.tapText("確認");
		assertEquals("com.welmelor.yowallet", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		assertEquals(0, Bag.getInstance().getDiamond());
		assertEquals(0, ServerStandIn.getWalletBalance(GameHost.ACCOUNT));
		// In the paid wallet test the purchase line in the audit log begins with b!, so no such
		// line may appear here.
		assertFalse(ServerStandIn.getLog("audit").stream().anyMatch(l -> l.contains("b!")));
	}
}
