package com.welmelor.bigRpg2.online;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import standin.server.ServerStandIn;

/**
 * The other phone: a second client on this machine that speaks the game's protocol (one writeUTF
 * frame a message, fields split by '!', "k" echoed) to a server stand-in port, as its game would.
 */
final class Phone implements AutoCloseable {
	private final Socket mSocket;
	private final DataOutputStream mOut;
	private final LinkedBlockingQueue<String> mIn = new LinkedBlockingQueue<String>();

	Phone(final int pPort) throws IOException {
		mSocket = new Socket(System.getProperty("yo.server").split(":")[0], pPort);
		mOut = new DataOutputStream(mSocket.getOutputStream());
		final DataInputStream in = new DataInputStream(mSocket.getInputStream());
		final Thread reader = new Thread(() -> {
			try {
				while (true) {
					final String m = in.readUTF();
					// "k" is echoed at once from the reader thread, so it never reaches the queue
					// or await.
					if (m.equals("k")) {
						send("k");
					} else {
						mIn.add(m);
					}
				}
			} catch (final IOException e) {
				// A closed or broken socket ends the loop and queues "<closed>" as the last
				// message.
				mIn.add("<closed>");
			}
		});
		// A daemon, so a reader blocked in readUTF never keeps the JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	/** The character info the other phone's game uploads on Start (4225), as its getFullJSON writes it. */
	static void uploadInfo(final String pAccount, final String pName, final int pLevel) throws IOException {
		try (Phone info = new Phone(4225)) {
			info.send("c!" + pAccount + "!{\"name\":\"" + pName + "\",\"lv\":" + pLevel + ",\"reb\":0,\"job\":1,\"col\":1,\"eye\":1,"
					+ "\"att\":[{\"type\":-2,\"var\":150},{\"type\":-1,\"var\":100},{\"type\":0,\"var\":150},{\"type\":1,\"var\":100},"
					+ "{\"type\":2,\"var\":14},{\"type\":3,\"var\":8},{\"type\":5,\"var\":101}],"
					+ "\"eq\":[{\"id\":1000,\"rlv\":2,\"hole\":1,\"var\":10,\"exAt\":[]}]}");
		}
		Play.await(() -> ServerStandIn.getCharJson(pAccount) != null, 5);
	}

	/** Sends one message. */
	synchronized void send(final String pMesg) {
		try {
			mOut.writeUTF(pMesg);
			mOut.flush();
		} catch (final IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The next message that starts with the prefix (earlier ones are dropped), while game time passes. */
	String await(final String pPrefix, final double pMaxSeconds) {
		final String[] got = new String[1];
		Play.await(() -> {
			// Drains the queue: messages without the prefix are discarded, not kept for later
			// calls.
			for (String m; got[0] == null && (m = mIn.poll()) != null;) {
				if (m.startsWith(pPrefix)) {
					got[0] = m;
				}
			}
			return got[0] != null;
		}, pMaxSeconds);
		if (got[0] == null) {
			throw new AssertionError("The other phone got no \"" + pPrefix + "\"");
		}
		return got[0];
	}

	@Override
	public void close() throws IOException {
		// Closing the socket also ends the reader thread through its IOException.
		mSocket.close();
	}
}
