package com.welmelor.bigRpg2.battle;

import static org.junit.Assert.*;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.lib.YoActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In private room mode: joining a room by its number, the server's refusals, and opening a room. */
@RunWith(RobolectricTestRunner.class)
public class RoomJoinTest {
	@Test
	public void aTypedRoomNumberIsRefusedWhenUnknownFightingOrFullAndAStageOpensARoom() throws Exception {
		Play.toVillage(Play.WARRIOR);
		Play.tapAt(400, 460);
		Play.tapAt(400, 460);
		Play.toWorldMap();

		// No room 12 exists on the server, so the number is refused.
		joinRoom(12);
		assertTrue(GameHost.texts().toString(), GameHost.waitFor(() -> Play.shows("無效的房間ID"), 5));
		GameHost.tapText("確認");

		// Another phone opens a room and starts its battle.
		final Peer fighting = new Peer();
		final int fightingRoom = fighting.open();
		fighting.say("q!peer@example.com");
		fighting.say("d");
		joinRoom(fightingRoom);
		assertTrue(GameHost.waitFor(() -> Play.shows("房間已經開打了"), 5));
		GameHost.tapText("確認");

		// Eight phones fill a room.
		final int fullRoom = new Peer().open();
		// Seven joiners plus the peer that opened the room make eight.
		for (int i = 1; i < 8; i++) {
			new Peer().say("b1!" + fullRoom);
		}
		// Gives the joins time to reach the server before this phone tries.
		GameHost.advance(0.5);
		joinRoom(fullRoom);
		assertTrue(GameHost.waitFor(() -> Play.shows("隊伍已滿"), 5));
		GameHost.tapText("確認");

		// The server's answer to the stage's tap is handled on the network thread while the engine
		// updates the stage list: the first update after the tap waits for it.
		final int room = MainPlayer.getInstance().mCurrentRoomID;
		final Scene stageList = YoActivity.ENGINE.getScene();
		GameHost.tapText("翠綠森林");
		stageList.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void onUpdate(final float pSecondsElapsed) {
				// Unregistered first, so only the first update after the tap blocks.
				stageList.unregisterUpdateHandler(this);
				try {
					// Holds the update thread for up to 200 * 50 ms = 10 s, until the network
					// thread changes the room ID.
					for (int i = 0; i < 200 && MainPlayer.getInstance().mCurrentRoomID == room; i++) {
						Thread.sleep(50);
					}
				} catch (final InterruptedException e) {
					throw new AssertionError(e);
				}
			}

			@Override
			public void reset() {
			}
		});
		Play.tapAt(130, 160);
		assertTrue(GameHost.waitForScene("RoomScene", 5));
		assertTrue(GameHost.texts().toString(), Play.shows("翠綠森林 1"));
	}

	/** The join button, then reset, the room number's digits and OK. */
	private static void joinRoom(final int pRoom) {
		Play.tapAt(523, 26);
		Play.tapAt(150 + 80 + 20, 50 + 150 + 20);
		GameHost.tapText("重新輸入");
		for (final char c : Integer.toString(pRoom).toCharArray()) {
			final int digit = c - '0';
			// The keypad has two rows of five keys, 66 px apart. Digit 7 is column 2, row 1: (150
			// + 132 + 110, 50 + 66 + 178) = (392, 294).
			Play.tapAt(150 + (digit % 5) * 66 + 80 + 30, 50 + (digit / 5) * 66 + 150 + 28);
		}
		GameHost.tapText("確認");
		GameHost.advance(0.5);
	}

	/** Another phone on the battle server. */
	private static final class Peer {
		final DataOutputStream mOut;
		final DataInputStream mIn;

		Peer() throws Exception {
			// Only the host is taken from yo.server; the port is always 4221.
			final Socket socket = new Socket(System.getProperty("yo.server").split(":")[0], 4221);
			mOut = new DataOutputStream(socket.getOutputStream());
			mIn = new DataInputStream(socket.getInputStream());
		}

		void say(final String pMessage) throws Exception {
			// writeUTF sends a two-byte length and then modified UTF-8, so each message arrives as
			// one frame.
			mOut.writeUTF(pMessage);
			mOut.flush();
		}

		/** Opens a new room on area 10, stage 0; returns its number. */
		int open() throws Exception {
			say("a1!10!0!-1");
			String reply;
			// Other messages are skipped until the open reply arrives; this blocks if none comes.
			do {
				reply = mIn.readUTF();
			} while (!reply.startsWith("c1!"));
			// The room number is the fourth "!"-separated field, e.g. "c1!a!b!37" gives 37.
			return Integer.parseInt(reply.split("!")[3]);
		}
	}
}
