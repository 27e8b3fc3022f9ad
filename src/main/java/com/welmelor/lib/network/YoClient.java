package com.welmelor.lib.network;

import android.util.Log;

import com.welmelor.lib.util.tool.YoTimer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 *
 * java client
 */
public class YoClient {

	/**
	 * Callbacks arrive on the connect thread, the reader thread or the timer, never on the
	 * caller's thread.
	 */
	public static abstract class YoClientHandler {
		public abstract void onConnected(YoClient client);

		public void onGetResult(YoClient client, String result) {
		};

		public void onConnectionFail(YoClient client) {
		};

		public void onTimeOut(YoClient client) {
		};

		public void onConnectionClosed() {
		};
	}

	public YoClientHandler mHandler;
	Socket mSocket = null;
	DataOutputStream mStreamOut = null;
	YoClientThread mClientThread = null;
	volatile boolean mIsConnected = false;
	volatile boolean mIsConnecting = false;
	float TIME_OUT = 10;
	String mServerName;
	int mServerPort;
	YoTimer mConnectionTimer;

	public YoClient(YoClientHandler handler) {
		// The default constructor connects immediately.
		this("studio.example", 4999, true, handler);
	}

	public YoClient(String serverName, int serverPort, boolean autoConnect, YoClientHandler handler) {
		super();
		mServerName = yoServer(serverName);
		mServerPort = serverPort;
		mHandler = handler;

		if (autoConnect) {
			connect();
		}
	}

	/**
	 * -Dyo.server=host[:port] points the client at that machine: a TCP host becomes host, and an http URL's
	 * scheme and authority become http://host[:port]. Unset, or for a URL without a host (a save with no
	 * server, which fails as on a phone), the address is returned as it is.
	 */
	public static String yoServer(String hostOrUrl) {
		String s = System.getProperty("yo.server");
		if (s == null || s.isEmpty()) return hostOrUrl;
		if (!hostOrUrl.startsWith("http://")) return s.split(":")[0];
		int path = hostOrUrl.indexOf('/', 7);
		if (path == 7) return hostOrUrl;
		return "http://" + s + (path < 0 ? "/" : hostOrUrl.substring(path));
	}

	public void reconnect() {
		if (mIsConnected) {
			closeConnection();
		}

		connect();
	}

	public final void connect() {
		// mIsConnecting stays true while connected and only closeConnection clears it. Until then,
		// connect() does nothing.
		if (!mIsConnecting) {
			mIsConnecting = true;
			new Thread() {
				public final void run() {
					Log.e("Client", "Establishing connection. Please wait ...");

					try {
						// The timer only reports onTimeOut. It does not interrupt the Socket
						// constructor, which keeps blocking.
						mConnectionTimer = new YoTimer(TIME_OUT, false) {
							@Override
							public final void onTimePassed() {
								if (!mIsConnected && mHandler != null) {
									mHandler.onTimeOut(YoClient.this);
								}

								stop();
							}
						};
						mConnectionTimer.start();

						mSocket = new Socket(mServerName, mServerPort);
						mStreamOut = new DataOutputStream(mSocket.getOutputStream());
						Log.e("Client", "Connected: " + mSocket);
						// The reader starts in its constructor, before mIsConnected is set.
						// Messages can therefore reach onGetResult before onConnected.
						mClientThread = new YoClientThread();

						mIsConnected = true;
						mConnectionTimer.stop();
						// A close asked for while connecting (it clears mIsConnecting) ends this
						// connection too, before its handler takes it for an open one.
						if (!mIsConnecting) {
							closeConnection();
							return;
						}

						if (mHandler != null) {
							mHandler.onConnected(YoClient.this);
						}
					} catch (UnknownHostException uhe) {
						Log.e("Client", "Host unknown: " + uhe.getMessage());
						if (mHandler != null) {
							// "e1" reaches onGetResult ahead of onConnectionFail, so result checks
							// on the first character see 'e'.
							mHandler.onGetResult(YoClient.this, "e1");
							mHandler.onConnectionFail(YoClient.this);
						}

						closeConnection();
					} catch (IOException ioe) {
						Log.e("Client", "Unexpected exception: " + ioe.getMessage());
						if (mHandler != null) {
							mHandler.onGetResult(YoClient.this, "e1");
							mHandler.onConnectionFail(YoClient.this);
						}

						closeConnection();
					}
				}
			}.start();
		}
	}

	/**
	 * send a message if connected; the connection is closed when sending fails
	 */
	public final void sendMesg(String mesg) {
		// Messages sent while not connected are dropped without notice.
		if (mIsConnected) {
			try {
				// writeUTF adds a two-byte length. Text whose encoding exceeds 65535 bytes throws,
				// and the connection is then closed.
				mStreamOut.writeUTF(mesg);
				mStreamOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
				closeConnection();
			}
		}
	}

	public final void closeConnection() {
		// onConnectionClosed fires only for a connection that was open, not for failed attempts.
		if (mIsConnected) {
			if (mHandler != null) {
				mHandler.onConnectionClosed();
			}
		}

		// The reader thread is stopped first, so the error its socket raises on closing is not
		// taken for a drop of the connection that a reconnect may already have opened.
		if (mClientThread != null) {
			mClientThread.close();
		}

		try {
			if (mStreamOut != null) {
				mStreamOut.close();
			}
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Clearing mIsConnecting allows a new connect(). It also makes a connect thread still in
		// progress close its socket.
		mIsConnecting = false;
		mIsConnected = false;
	}

	private final class YoClientThread extends Thread {
		DataInputStream mStreamIn = null;
		volatile boolean mLoop = true;

		public YoClientThread() {
			try {
				mStreamIn = new DataInputStream(mSocket.getInputStream());
			} catch (IOException ioe) {
				Log.e("Client", "Error getting input stream: " + ioe);
				closeConnection();
			}
			start();
		}

		public final void close() {
			try {
				// mLoop is cleared before the stream closes. The IOException this wakes in readUTF
				// then ends the loop without another closeConnection.
				mLoop = false;
				if (mStreamIn != null) {
					mStreamIn.close();
				}
			} catch (IOException ioe) {
				Log.e("Client", "Error closing input stream: " + ioe);
			}
		}

		public final void run() {
			while (mLoop) {
				try {
					String mesg = mStreamIn.readUTF();
					if (mHandler != null) {
						mHandler.onGetResult(YoClient.this, mesg);
					}

					// "k" is echoed back, after the handler has also seen it.
					if (mesg.equals("k")) {
						sendMesg("k");
					}

				} catch (IOException ioe) {
					Log.e("Client", "Listening error: " + ioe.getMessage());
					// Only the first error closes the connection, and never after close() has run.
					if (mLoop) {
						mLoop = false;
						closeConnection();
					}
				}
			}
		}
	}
}
