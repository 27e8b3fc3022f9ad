package com.welmelor.bigRpg2.online;

import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.network.YoClient;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's TCP client, as the village uses the battle client (made, so connecting, and closed at
 * once): a close asked for while the connection is made ends that connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientCloseTest {
	@Test
	public void aCloseAskedForWhileConnectingEndsTheConnection() throws Exception {
		GameHost.startServers();
		GameHost.device(GameHost.ACCOUNT, 80);
		GameHost.launch();
		final AtomicBoolean closed = new AtomicBoolean();
		// onConnected is left empty because only the close callback is checked.
		final YoClient client = new YoClient("203.0.113.10", 4221, true, new YoClient.YoClientHandler() {
			@Override
			public void onConnected(final YoClient pClient) {
			}

			@Override
			public void onConnectionClosed() {
				closed.set(true);
			}
		});
		// The close comes right after construction, while the connection is still being made.
		client.closeConnection();
		// Up to 10 s (500 x 20 ms) for the close callback from the client's thread.
		for (int i = 0; i < 500 && !closed.get(); i++) {
			Thread.sleep(20);
		}
		assertTrue(closed.get());
	}
}
