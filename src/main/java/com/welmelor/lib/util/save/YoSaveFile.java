/*
 * Keeps typed key-value settings in memory and stores them as a text file, either in the app's
 * internal files folder or on external storage, with optional upload to and download from a
 * server. Values live in six maps: plain config strings plus int, float, long, boolean and string
 * maps. _getSavedString flattens these maps into "key:value:type" records, and _readBuffer and the
 * online loader parse such records back into the maps. save() writes at once on a first call, then
 * merges calls that follow soon after into one delayed write, using two timers that share
 * mFirstSave. With encoding on, each record is XOR-encoded and an "_enc" marker is written, which
 * loading checks to retry or report an unreadable file.
 */
package com.welmelor.lib.util.save;

import android.os.Environment;
import android.util.Log;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.network.YoClient;
import com.welmelor.lib.network.YoWebAccessor;
import com.welmelor.lib.util.YoFloat;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.YoLong;
import com.welmelor.lib.util.tool.YoCalendar;
import com.welmelor.lib.util.tool.YoEncoder;
import com.welmelor.lib.util.tool.YoTimer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class YoSaveFile {

	String mTAG = "YoSaveFile";

	String mExtension = ".sav";

	public static interface IOnlineLoadHandler {
		public void onLoadComplete(YoSaveFile file);

		public void onLoadFail();
	}

	public static interface IOnlineSaveHandler {
		public void onSaveComplete();
	}

	/**
	 * Number of delayed reloads left after an external-storage load fails the "_enc" check.
	 * _readBuffer decrements it and nothing shown resets it, so after five retries the failure is
	 * reported to the server instead.
	 */
	int mReloadCount = 5;
	/**
	 * Set to 0 by _loadInternal and 1 by _loadSD; only 1 enables the retry and report path in
	 * _readBuffer.
	 */
	int mCurrentLoadingType;
	/**
	 * Set by the load paths: 0 ok, 1 folder missing, 2 no external storage, 4 other failure, 5
	 * "_enc" marker missing, 6 file not found, 7 I/O error, 8 parse failure; each load resets it
	 * to 0 first.
	 */
	int mErrorCode;

	public String mName;
	/**
	 * Base name plus extension; used in both local paths, the server download URL and the upload
	 * message.
	 */
	protected String mFileName;
	public String mProjectName;
	// save action
	protected YoSaveFileHandler mHandler;
	// file url
	String mFolderUrl = "";
	String mServerAddress = "203.0.113.10";
	int mServerPort = 0;
	// a map for plain config entries
	HashMap<String, String> mSaveMap = new HashMap<String, String>();

	/**
	 * Each typed map is written with a one-letter suffix (i, f, l, b, s), while mSaveMap entries
	 * get none, so the field count of a record tells the parsers which map it goes back to.
	 */
	HashMap<String, YoInt> mIntValueMap = new HashMap<String, YoInt>();
	HashMap<String, YoFloat> mFloatValueMap = new HashMap<String, YoFloat>();
	HashMap<String, YoLong> mLongValueMap = new HashMap<String, YoLong>();
	HashMap<String, Boolean> mBoolValueMap = new HashMap<String, Boolean>();
	HashMap<String, String> mStringValueMap = new HashMap<String, String>();

	// is using encode
	boolean mUseEncoding = false;
	// is read only
	boolean mIsReadOnly = false;
	// is saving in SD card
	public boolean mIsSaveSD = true;
	// is saving online
	boolean mIsSaveServer = false;
	// is auto upload to server
	boolean mIsAutoUpload = false;
	// the key for encode
	String mEncodeKey = "";

	/*****************************************************/

	public YoSaveFile(String fileName) {
		init(fileName);
	}

	/**
	 * An extension of ".shr" makes doSave stamp a "recDate" entry before each write.
	 */
	public YoSaveFile(String fileName, String fileExtension) {
		mExtension = fileExtension;
		init(fileName);
	}

	/**
	 * The project name is read from the manager once, here, so the external-storage folder stays
	 * fixed for this object's life.
	 */
	private void init(String fileName) {

		Log.i(mTAG, "create save file : " + fileName);
		mName = fileName;
		mProjectName = YoSaveManager.getInstance().getProjectName();
		mFileName = fileName + mExtension;
	}

	/**
	 * Only the first call adds to the manager's cloud-save count, so repeated calls do not inflate
	 * it. mIsAutoUpload is forced false, so the timed write in save() passes false to _saveServer
	 * and skips upload; only saveServer() uploads. Returns this for chaining.
	 */
	public final YoSaveFile setSaveServer(String altServerAddress, String targetFolderName) {
		if (!mIsSaveServer) {
			YoSaveManager.getInstance().addCloudSaveCount();
		}

		mIsSaveServer = true;
		mServerAddress = altServerAddress;
		mServerPort = 4126;
		mFolderUrl = targetFolderName;
		mIsAutoUpload = false;
		return this;
	}

	/**
	 * The key is the device's Android id, so a file encoded under another id decodes to garbage
	 * and fails the "_enc" check. Call this before load(), since _readBuffer picks decoding by
	 * this flag.
	 */
	public final YoSaveFile useEncoding() {
		mUseEncoding = true;
		mEncodeKey = YoActivity.ANDROID_ID;
		return this;
	}

	private void setCfg(String key, String cfg) {
		mSaveMap.put(key, cfg);
	}

	/**
	 * Also removes the "_enc" marker from mSaveMap; the next local write adds it back.
	 */
	public final void clearSave() {
		mSaveMap.clear();
		mIntValueMap.clear();
		mFloatValueMap.clear();
		mLongValueMap.clear();
		mBoolValueMap.clear();
		mStringValueMap.clear();
	}

	/*****************************************************/
	public final int getInt(String key, int defaultValue) {
		int cfg = defaultValue;
		if (mIntValueMap.containsKey(key) == false) {
			mIntValueMap.put(key, new YoInt(defaultValue));
		} else {
			cfg = ((YoInt) mIntValueMap.get(key))._getOriginalValue();
		}
		return cfg;
	}

	public final void setInt(String key, int value) {
		mIntValueMap.put(key, new YoInt(value));
	}

	/**
	 * Stores a new YoInt built from the given one rather than the caller's instance.
	 */
	public final void setInt(String key, YoInt value) {
		mIntValueMap.put(key, new YoInt(value));
	}

	/*****************************************************/
	public final boolean getBool(String key, boolean defaultValue) {
		boolean cfg = defaultValue;
		if (mBoolValueMap.containsKey(key) == false) {
			mBoolValueMap.put(key, defaultValue);
		} else {
			cfg = (Boolean) mBoolValueMap.get(key);
		}
		return cfg;
	}

	public final void setBool(String key, boolean value) {
		mBoolValueMap.put(key, value);
	}

	/*****************************************************/
	public final String getString(String key, String defaultValue) {
		String cfg = defaultValue;
		if (mStringValueMap.containsKey(key) == false) {
			mStringValueMap.put(key, defaultValue);
		} else {
			cfg = (String) mStringValueMap.get(key);
		}
		return cfg;
	}

	public final void setString(String key, String value) {
		mStringValueMap.put(key, value);
	}

	/*****************************************************/
	YoTimer mSaveTimer = new YoTimer(.1f, false) {

		@Override
		public final void onTimePassed() {
			_save();
			if (mIsSaveServer) {
				_saveServer(mIsAutoUpload, null);
			}
			mFirstSave = true;
			pause();
		}
	};

	/**
	 * Quiet-period timer started after an immediate write; if no further save() pauses it before
	 * it fires, mFirstSave is reset so the next call writes at once again.
	 */
	YoTimer mNoMoreSaveTimer = new YoTimer(.1f, false) {

		@Override
		public final void onTimePassed() {
			mFirstSave = true;
			pause();
		}
	};

	boolean mFirstSave = true;

	/**
	 * Example: three calls in quick succession. The first writes at once and starts the quiet
	 * timer; the second pauses it and restarts mSaveTimer; the third restarts mSaveTimer again, so
	 * one write covering every change happens when it fires. The immediate path never uploads.
	 */
	public synchronized void save() {

		if (mFirstSave) {
			_save();
			mFirstSave = false;
			mNoMoreSaveTimer.restart();
		} else {
			mNoMoreSaveTimer.pause();
			mSaveTimer.restart();
		}
	}

	final synchronized void _save() {
		doSave();
	}

	/**
	 * The ".shr" date stamp is set in memory before the read-only check, so read-only files still
	 * get it but are never written.
	 */
	private synchronized void doSave() {
		if (mExtension.equals(".shr")) {
			YoCalendar.getInstance();
			setCfg("recDate", YoCalendar.getCurrentDate());
		}

		if (mIsReadOnly == true) {
			return;
		}

		if (mIsSaveSD == true) {
			this._saveSD();
		} else {
			this._saveInternal();
		}

	}

	/**
	 * Uploads regardless of mIsAutoUpload, but _saveServer still does nothing unless setSaveServer
	 * was called.
	 */
	public final void saveServer(IOnlineSaveHandler handler) {
		_saveServer(true, handler);
	}

	/**
	 * The message is "account!fileName!records", with records separated by "~". The records are
	 * built inside onConnected, so they reflect the maps at connection time, not at call time; the
	 * handler, if given, runs after the send.
	 */
	protected final synchronized void _saveServer(boolean shouldSave,
			final IOnlineSaveHandler handler) {
		if (shouldSave && mIsSaveServer) {
			new YoClient(
					mServerAddress,
					mServerPort,
					true,
					new com.welmelor.lib.network.YoClient.YoClientHandler() {
						@Override
						public final void onConnected(YoClient client) {
							client.sendMesg(YoActivity.mBaseActivity
									.getFullAccount()
									+ "!"
									+ mFileName
									+ "!" + _getSavedString(false));
							client.closeConnection();

							if (handler != null) {
								handler.onSaveComplete();
							}

						}
					});

		}
	}

	public final synchronized YoSaveFile loadServer(final IOnlineLoadHandler handler) {
		new YoWebAccessor("http://" + mFolderUrl + "/" + YoActivity.mBaseActivity.getFullAccount()
				+ "/" + mFileName + ".html")
				.getHTML(new YoWebAccessor.YoWebUpdateHandler() {

					@Override
					public final void onGetResult(String result) {

						// Example: "name:Bob:s~sound:true:b" splits into two records, putting name
						// in the string map and sound in the boolean map. An empty result gives
						// one empty record, stored as an empty key in mSaveMap.
						String[] all = result.split("~");

						if (mUseEncoding == false) {
							for (int i = 0; i < all.length; i++) {

								String[] key_value = all[i].split(":");

								// Three fields with a known suffix go to a typed map, and an
								// unknown suffix is dropped. Two fields go to mSaveMap, and one
								// field goes there with an empty value. A record with more than
								// three fields matches no branch and is skipped.
								if (key_value.length == 3) {
									if (key_value[2].equals("i")) {
										mIntValueMap.put(new String(key_value[0]), new YoInt(
												Integer.valueOf(key_value[1]).intValue()));
									} else if (key_value[2].equals("f")) {
										mFloatValueMap.put(new String(key_value[0]), new YoFloat(
												Float.valueOf(key_value[1]).floatValue()));
									} else if (key_value[2].equals("l")) {
										mLongValueMap.put(new String(key_value[0]), new YoLong(
												Long.valueOf(key_value[1]).longValue()));
									} else if (key_value[2].equals("b")) {
										mBoolValueMap.put(new String(key_value[0]),
												Boolean.valueOf(key_value[1]));
									} else if (key_value[2].equals("s")) {
										mStringValueMap.put(new String(key_value[0]), key_value[1]);
									}
								} else if (key_value.length == 2) {
									mSaveMap.put(new String(key_value[0]), key_value[1]);
								} else if (key_value.length == 1) {
									mSaveMap.put(new String(key_value[0]), "");
								}
							}
						} else {
							for (int i = 0; i < all.length; i++) {
								// Each record is decoded on its own, matching how _getSavedString
								// encodes each record separately before adding the plain
								// separator.
								String dec = YoEncoder.decodeXOR(all[i], mEncodeKey);
								String[] key_value = dec.split(":");

								if (key_value.length == 3) {
									if (key_value[2].equals("i")) {
										mIntValueMap.put(new String(key_value[0]), new YoInt(
												Integer.valueOf(key_value[1]).intValue()));
									} else if (key_value[2].equals("f")) {
										mFloatValueMap.put(new String(key_value[0]), new YoFloat(
												Float.valueOf(key_value[1]).floatValue()));
									} else if (key_value[2].equals("l")) {
										mLongValueMap.put(new String(key_value[0]), new YoLong(
												Long.valueOf(key_value[1]).longValue()));
									} else if (key_value[2].equals("b")) {
										mBoolValueMap.put(new String(key_value[0]),
												Boolean.valueOf(key_value[1]));
									} else if (key_value[2].equals("s")) {
										mStringValueMap.put(new String(key_value[0]), key_value[1]);
									}
								} else if (key_value.length == 2) {
									mSaveMap.put(new String(key_value[0]), key_value[1]);
								} else if (key_value.length == 1) {
									mSaveMap.put(new String(key_value[0]), "");
								}
							}
						}

						handler.onLoadComplete(YoSaveFile.this);

						// Both local copies are written whatever mIsSaveSD says.
						YoSaveFile.this._saveInternal();
						YoSaveFile.this._saveSD();

					}

					@Override
					public final void onFileError() {
						handler.onLoadFail();
					}

				});

		return this;
	}

	/**
	 * Writes to filesDir/account/fileName, creating the folder if needed and overwriting any old
	 * file. The marker is added before serialising so it is part of the output. Failures are
	 * logged and not rethrown.
	 */
	protected final synchronized void _saveInternal() {

		if (mUseEncoding == true) {
			setCfg("_enc", "true");
		}

		try {
			File path = YoActivity.getBaseActivity().getFilesDir();
			String pathName = path.getPath() + "/"
					+ YoActivity.getBaseActivity().getAccount();

			File vPath = new File(pathName);
			if (!vPath.exists())
				vPath.mkdirs();

			FileWriter vFile = new FileWriter(pathName + "/" + mFileName, false);
			StringBuffer line = new StringBuffer();

			line.append(_getSavedString(true));

			vFile.write(line.toString());

			vFile.close();
		} catch (Exception e) {
			Log.e(mFileName, "[Exception] : " + e.getMessage());
			if (mHandler != null) {

			}

		}
	}

	/**
	 * Writes under the external storage directory in a fixed folder, then project and account. It
	 * returns without writing only when the storage state is MEDIA_REMOVED; any exception is
	 * logged.
	 */
	protected final synchronized void _saveSD() {

		if (mUseEncoding == true) {
			setCfg("_enc", "true");
		}

		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
				if (mHandler != null) {

				}
				return;
			} else {
				File vSDCard = Environment.getExternalStorageDirectory();

				String pathName = vSDCard.getPath() + "/Android/data/com.welmelor/" + mProjectName
						+ "/" + YoActivity.getBaseActivity().getAccount();

				File vPath = new File(pathName);
				if (!vPath.exists())
					vPath.mkdirs();

				FileWriter vFile = new FileWriter(pathName + "/" + mFileName, false);
				StringBuffer line = new StringBuffer();

				line.append(_getSavedString(true));

				vFile.write(line.toString());

				vFile.close();
			}
		} catch (Exception e) {
			Log.e(mFileName, "[Exception] : " + e.getMessage());
			if (mHandler != null) {

			}

		}
	}

	/**
	 * forLocal true ends each record with a newline for files; false uses "~" for the server. Maps
	 * are written in the order config, int, float, long, boolean, string, and HashMap order within
	 * each. Example, unencoded: sound=true and name="Bob" give "sound:true:b\nname:Bob:s\n".
	 */
	final synchronized String _getSavedString(boolean forLocal) {

		String nextLineSymbol = "\n";
		if (forLocal == false) {
			nextLineSymbol = "~";
		}

		StringBuffer line = new StringBuffer();

		if (mUseEncoding == false) {

			Set set = mSaveMap.entrySet();
			Iterator i = set.iterator();
			while (i.hasNext()) {
				Entry entry = (Entry) i.next();
				line.append((String) entry.getKey() + ":");
				line.append((String) entry.getValue() + nextLineSymbol);
			}

			set = mIntValueMap.entrySet();
			i = set.iterator();
			while (i.hasNext()) {
				Entry entry = (Entry) i.next();
				line.append((String) entry.getKey() + ":");
				line.append(((YoInt) entry.getValue()).toString() + ":i" + nextLineSymbol);
			}

			set = mFloatValueMap.entrySet();
			i = set.iterator();
			while (i.hasNext()) {
				Entry entry = (Entry) i.next();
				line.append((String) entry.getKey() + ":");
				line.append(((YoFloat) entry.getValue()).toString() + ":f" + nextLineSymbol);
			}

			set = mLongValueMap.entrySet();
			i = set.iterator();
			while (i.hasNext()) {
				Entry entry = (Entry) i.next();
				line.append((String) entry.getKey() + ":");
				line.append(((YoLong) entry.getValue()).toString() + ":l" + nextLineSymbol);
			}

			set = mBoolValueMap.entrySet();
			i = set.iterator();
			while (i.hasNext()) {
				Entry entry = (Entry) i.next();
				line.append((String) entry.getKey() + ":");
				line.append(((Boolean) entry.getValue()).toString() + ":b" + nextLineSymbol);
			}

			set = mStringValueMap.entrySet();
			i = set.iterator();
			while (i.hasNext()) {
				Entry entry = (Entry) i.next();
				line.append((String) entry.getKey() + ":");
				line.append((String) entry.getValue() + ":s" + nextLineSymbol);
			}

		} else {

			// The whole record, type suffix included, is encoded, while the separator is left
			// plain so readers can split records before decoding.
			Set set = mSaveMap.entrySet();
			Iterator i = set.iterator();
			while (i.hasNext()) {
				Entry entry = (Entry) i.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				String str_encode = key + ":" + value;
				line.append(YoEncoder.encodeXOR(str_encode, mEncodeKey) + nextLineSymbol);
			}

			set = mIntValueMap.entrySet();
			i = set.iterator();
			while (i.hasNext()) {
				Entry entry = (Entry) i.next();
				String key = (String) entry.getKey();
				String value = entry.getValue().toString();
				String str_encode = key + ":" + value + ":i";
				line.append(YoEncoder.encodeXOR(str_encode, mEncodeKey) + nextLineSymbol);
			}

			set = mFloatValueMap.entrySet();
			i = set.iterator();
			while (i.hasNext()) {
				Entry entry = (Entry) i.next();
				String key = (String) entry.getKey();
				String value = entry.getValue().toString();
				String str_encode = key + ":" + value + ":f";
				line.append(YoEncoder.encodeXOR(str_encode, mEncodeKey) + nextLineSymbol);
			}

			set = mLongValueMap.entrySet();
			i = set.iterator();
			while (i.hasNext()) {
				Entry entry = (Entry) i.next();
				String key = (String) entry.getKey();
				String value = entry.getValue().toString();
				String str_encode = key + ":" + value + ":l";
				line.append(YoEncoder.encodeXOR(str_encode, mEncodeKey) + nextLineSymbol);
			}

			set = mBoolValueMap.entrySet();
			i = set.iterator();
			while (i.hasNext()) {
				Entry entry = (Entry) i.next();
				String key = (String) entry.getKey();
				String value = ((Boolean) entry.getValue()).toString();
				String str_encode = key + ":" + value + ":b";
				line.append(YoEncoder.encodeXOR(str_encode, mEncodeKey) + nextLineSymbol);
			}

			set = mStringValueMap.entrySet();
			i = set.iterator();
			while (i.hasNext()) {
				Entry entry = (Entry) i.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				String str_encode = key + ":" + value + ":s";
				line.append(YoEncoder.encodeXOR(str_encode, mEncodeKey) + nextLineSymbol);
			}
		}

		return line.toString();
	}

	/**
	 * Must pick the same target as doSave, since both choose by mIsSaveSD.
	 */
	public synchronized YoSaveFile load() {
		if (mIsSaveSD) {
			return _loadSD();
		} else {
			return _loadInternal();
		}
	}

	/**
	 * A missing account folder gives code 1 and a missing file gives code 6, both with the maps
	 * cleared. Any other exception leaves maps and code as they were; parse errors are handled
	 * inside _readBuffer.
	 */
	protected final synchronized YoSaveFile _loadInternal() {
		mCurrentLoadingType = 0;
		mErrorCode = 0;
		try {
			File path = YoActivity.getBaseActivity().getFilesDir();
			String pathName = path.getPath() + "/"
					+ YoActivity.getBaseActivity().getAccount();

			File vPath = new File(pathName);
			if (!vPath.exists()) {
				mErrorCode = 1;
				clearSave();
			} else {

				FileReader vReader = new FileReader(pathName + "/" + mFileName);
				BufferedReader br = new BufferedReader(vReader);
				_readBuffer(br);

				vReader.close();
				br.close();
			}
		} catch (FileNotFoundException e) {
			clearSave();
			mErrorCode = 6;
			if (mHandler != null) {

			}
		} catch (Exception e) {
			if (mHandler != null) {

			}
		}
		return this;
	}

	/**
	 * Returns null when the storage state is MEDIA_REMOVED and this otherwise, so callers of
	 * load() that chain calls must check for null. Every caught failure here clears the maps.
	 */
	protected final synchronized YoSaveFile _loadSD() {
		mCurrentLoadingType = 1;
		mErrorCode = 0;
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
				Log.e(mFileName, "No SD card avaliable");
				mErrorCode = 2;
				if (mHandler != null) {

				}
				return null;
			} else {
				File vSDCard = Environment.getExternalStorageDirectory();

				String pathName = vSDCard.getPath() + "/Android/data/com.welmelor/" + mProjectName
						+ "/" + YoActivity.getBaseActivity().getAccount();
				File vPath = new File(pathName);
				if (!vPath.exists()) {
					mErrorCode = 1;
					clearSave();
				} else {
					FileReader vReader = new FileReader(pathName + "/" + mFileName);
					BufferedReader br = new BufferedReader(vReader);
					_readBuffer(br);

					vReader.close();
					br.close();
				}
			}

		} catch (FileNotFoundException e) {
			clearSave();
			mErrorCode = 6;
			if (mHandler != null) {

			}
		} catch (IOException e) {
			clearSave();
			mErrorCode = 7;
			if (mHandler != null) {

			}
		} catch (Exception e) {
			clearSave();
			mErrorCode = 4;
			if (mHandler != null) {

			}
		}
		return this;
	}

	/**
	 * Clears all maps first, so a local load replaces the contents rather than merging. Unencoded
	 * files hold one record per line. If parsing throws, code 8 is set and the marker check is
	 * skipped, and records read before the failure stay in the maps.
	 */
	private synchronized void _readBuffer(BufferedReader br) {

		clearSave();

		// Raw lines joined with "<br>", collected only in encoded mode and sent in the error
		// report.
		String destroTestStr = "";

		try {
			String strLine;

			if (mUseEncoding == false) {

				while ((strLine = br.readLine()) != null) {

					String[] key_value = strLine.split(":");

					if (key_value.length == 3) {
						if (key_value[2].equals("i")) {
							mIntValueMap.put(new String(key_value[0]), new YoInt(Integer.valueOf(
									key_value[1]).intValue()));
						} else if (key_value[2].equals("f")) {
							mFloatValueMap.put(new String(key_value[0]),
									new YoFloat(Float.valueOf(key_value[1]).floatValue()));
						} else if (key_value[2].equals("l")) {
							mLongValueMap.put(new String(key_value[0]),
									new YoLong(Long.valueOf(key_value[1]).longValue()));
						} else if (key_value[2].equals("b")) {
							mBoolValueMap.put(new String(key_value[0]),
									Boolean.valueOf(key_value[1]));
						} else if (key_value[2].equals("s")) {
							mStringValueMap.put(new String(key_value[0]), key_value[1]);
						}
					} else if (key_value.length == 2) {
						mSaveMap.put(new String(key_value[0]), key_value[1]);
					} else if (key_value.length == 1) {
						mSaveMap.put(new String(key_value[0]), "");
					}

				}
			} else {

				int destroyTestCount = 0;

				// the reader is polled ten times; lines only come in on the first pass
				while (destroyTestCount < 10) {

					while ((strLine = br.readLine()) != null) {

						destroTestStr += strLine + "<br>";

						String decodeStr = YoEncoder.decodeXOR(strLine, mEncodeKey);
						String[] key_value = decodeStr.split(":");

						if (key_value.length == 3) {
							if (key_value[2].equals("i")) {
								mIntValueMap.put(new String(key_value[0]), new YoInt(Integer
										.valueOf(key_value[1]).intValue()));
							} else if (key_value[2].equals("f")) {
								mFloatValueMap.put(new String(key_value[0]),
										new YoFloat(Float.valueOf(key_value[1]).floatValue()));
							} else if (key_value[2].equals("l")) {
								mLongValueMap.put(new String(key_value[0]),
										new YoLong(Long.valueOf(key_value[1]).longValue()));
							} else if (key_value[2].equals("b")) {
								mBoolValueMap.put(new String(key_value[0]),
										Boolean.valueOf(key_value[1]));
							} else if (key_value[2].equals("s")) {
								mStringValueMap.put(new String(key_value[0]), key_value[1]);
							}
						} else if (key_value.length == 2) {
							mSaveMap.put(new String(key_value[0]), key_value[1]);
						} else if (key_value.length == 1) {
							mSaveMap.put(new String(key_value[0]), "");
						}
					}

					destroyTestCount++;
				}
			}

		} catch (Exception e) {
			Log.e(mFileName, "[Exception] : " + e.getMessage());
			if (mHandler != null) {

			}
			mErrorCode = 8;
		}

		// Every encoded write stores "_enc" as "true", so a decoded file without that entry was
		// written unencoded, under another key, or is empty, and gets code 5.
		if (mErrorCode != 8) {
			if (mUseEncoding == true) {
				String testValue = mSaveMap.get("_enc");
				if (testValue == null) {
					testValue = "null";
				}
				if (testValue.equals("true") == false) {

					mErrorCode = 5;
					Log.e(mTAG, mName + " Error 05");
					// Only external-storage loads retry: a one-shot timer calls load() after its
					// .5f interval, and each retry clears and re-parses the file.
					if (mCurrentLoadingType == 1) {
						if (mReloadCount > 0) {

							mReloadCount--;

							new YoTimer(.5f) {
								@Override
								public final void onTimePassed() {
									YoSaveFile.this.load();
									stop();
								}
							}.start();

						} else {

							// Retries exhausted: the reported size is -10 if storage is removed,
							// -1 if the file is missing, and its byte length otherwise.
							long fileSize = -1;

							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_REMOVED)) {
								if (mHandler != null) {

								}
								fileSize = -10;
							} else {
								File vSDCard = Environment.getExternalStorageDirectory();

								String pathName = vSDCard.getPath()
										+ "/Android/data/com.welmelor/" + mProjectName + "/"
										+ YoActivity.getBaseActivity().getAccount();
								pathName += "/" + mFileName;
								File vReader = new File(pathName);
								if (vReader.exists() && vReader.isFile()) {
									fileSize = vReader.length();
								} else {
									fileSize = -1;
								}
							}

							// send log
							final String error = "Ver "
									+ YoActivity.getBaseActivity().getVersion() + " Er05: size = "
									+ fileSize + "<br>" + destroTestStr;

							// The report goes out as project, account, file name, key and error
							// text, separated by "!".
							new YoClient(
									new com.welmelor.lib.network.YoClient.YoClientHandler() {

										@Override
										public final void onConnected(YoClient client) {

											String game = YoActivity.getBaseActivity()
													.getProjectName();
											String id = YoActivity.getBaseActivity()
													.getFullAccount();

											client.sendMesg(game + "!" + id + "!" + mFileName + "!"
													+ mEncodeKey + "!" + error);
											client.closeConnection();

										}
									});
						}
					}
				}
			}
		}

	}

	/**
	 * Read-only files are left alone. Otherwise the maps are cleared and the internal file is
	 * deleted, then the external one. A missing internal file is only logged, but a missing
	 * external file throws. Every throw is caught and logged at the end, and a throw in the
	 * internal part skips the external deletion.
	 */
	public void delete() {

		if (mIsReadOnly == true) {
			return;
		}

		clearSave();

		try {
			File path = YoActivity.getBaseActivity().getFilesDir();
			String pathName = path.getPath() + "/"
					+ YoActivity.getBaseActivity().getAccount();

			File vPath = new File(pathName);
			File vFile = new File(pathName + "/" + mFileName);
			if (!vPath.exists()) {
				Log.e(mFileName, "Path does not exist");
			} else if (vFile.exists() == false) {
				Log.e(mFileName, "Delete: no such file or directory: " + mFileName);
			} else {
				if (!vFile.canWrite()) {
					throw new IllegalArgumentException(
							"Delete: write protected: " + mFileName);
				}

				if (vFile.delete() == false) {
					throw new IllegalArgumentException("Delete: deletion failed");
				}
			}

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
				Log.e(mFileName, "No SD card avaliable");
			} else {
				File vSDCard = Environment.getExternalStorageDirectory();

				pathName = vSDCard.getPath() + "/Android/data/com.welmelor/" + mProjectName
						+ "/" + YoActivity.getBaseActivity().getAccount();
				vPath = new File(pathName);
				if (!vPath.exists()) {
					Log.e(mFileName, "Path does not exist");
				} else {
					vFile = new File(pathName + "/" + mFileName);
					if (vFile.exists() == false) {
						throw new IllegalArgumentException(
								"Delete: no such file or directory: " + mFileName);
					}

					if (!vFile.canWrite()) {
						throw new IllegalArgumentException("Delete: write protected: "
								+ mFileName);
					}

					if (vFile.delete() == false) {
						throw new IllegalArgumentException("Delete: deletion failed");
					}
				}
			}
		} catch (Exception e) {
			Log.e(mFileName, "[Exception] : " + e.getMessage());
		}
	}
}
