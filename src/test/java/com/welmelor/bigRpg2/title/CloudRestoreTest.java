package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.SaveKeyMgr;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.network.YoWalletAccessor;
import com.welmelor.lib.network.YoWebAccessor;
import com.welmelor.lib.util.save.YoSaveManager;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ServerStandIn;

/**
 * A character is created and backed up to the
 * cloud (4126); with the key -1 the next login downloads every save over HTTP and the character
 * and the gold of the backup come back; the title ends on 雲端資料下載完成 (after every slot's
 * progress text) with one enter button, and the server's key moves on once.
 * The character's load read the server time, and the wallet answers unpaid. The second battery
 * check: the restored character enters the village with the battery at 9 %, is warned, and OK goes
 * back to the title.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRestoreTest {
	@Test
	public void theBackupComesBackAtALoginWithMinusOne() throws Exception {
		Phone.enterWithNewCharacter();
		assertTrue(GameHost.waitForScene("CharSelectScene", 10));
		assertNotNull(GameHost.findText("player01"));
		// The backup holds 1234 gold.
		Warehouse.getInstance().modifyGoldWithCheck(1234);
		GameHost.advance(1);
		GameHost.tapText("雲端備份");
		assertTrue(GameHost.waitFor(() -> GameHost.findText("雲端存檔備份中") == null, 30));
		assertNotNull(ServerStandIn.getSave(GameHost.ACCOUNT, "ava0.sav"));

		// Changed after the backup, so the 1234 read later can only come from the cloud.
		Warehouse.getInstance().modifyGoldWithCheck(1000);
		// The key -1 makes the next login download every save.
		ServerStandIn.setKey(GameHost.ACCOUNT, -1);
		// back to the title, the program's own way (as when the network drops), whose login runs again
		YoActivity.mBaseActivity.runOnUpdateThread(() -> YoActivity.mBaseActivity.toScene("TitleScene"));
		assertTrue(GameHost.waitFor(() -> SaveKeyMgr.getInstance().mIsLoadOk, 600));
		// The key leaves -1 once the download ends; it is checked below to be 0.
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getKey(GameHost.ACCOUNT) != -1, 30));
		GameHost.advance(1);
		assertNotNull(GameHost.findText("雲端資料下載完成"));
		// The title shows exactly one enter button.
		assertEquals(1, GameHost.texts().stream().filter("進入遊戲"::equals).count());
		assertEquals(0, ServerStandIn.getKey(GameHost.ACCOUNT));
		GameHost.tapText("OK");
		Phone.tapButton("進入遊戲");
		assertTrue(GameHost.waitForScene("CharSelectScene", 10));
		assertEquals(1234, Warehouse.getInstance().getGold());
		// The date is one day ahead of the phone's, so it came from the server's time.
		assertTrue(YoSaveManager.getInstance().getSaveFile("player0").getString("date", "").startsWith(LocalDate.now().plusDays(1).toString()));

		final AtomicReference<String> cash = new AtomicReference<String>();
		new YoWalletAccessor().updateCash(new YoWebAccessor.YoWebUpdateHandler() {
			@Override
			public void onGetResult(final String pResult) {
				cash.set(pResult);
			}
		});
		// The unpaid wallet answers 0.
		assertTrue(GameHost.waitFor(() -> "0".equals(cash.get()), 30));

		// Sticky, so the level of 9 of 100 is still read when the character enters the village.
		final Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 9);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		GameHost.advance(0.5);
		// The card is tapped by position, at the restored character's card.
		Phone.tapAt(350, 200); // the restored character's card
		assertTrue(GameHost.waitForScene("VillageScene", 20));
		assertTrue(GameHost.waitFor(() -> GameHost.findText("存檔時沒電會損壞存檔") != null, 30));
		GameHost.tapText("確認");
		assertTrue(GameHost.waitForScene("TitleScene", 10));
	}
}
