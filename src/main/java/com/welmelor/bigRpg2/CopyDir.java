/*
 * Copies and deletes folder trees and builds the account's save-folder paths from the base
 * activity's files directory, project name and account. copySave mirrors the save folder into a
 * sibling folder named by the save path plus "back". copyDirectory walks directories recursively
 * and streams each file in 4 KB chunks. deleteRecursive removes children before their parent.
 */
package com.welmelor.bigRpg2;

import android.os.Environment;

import com.welmelor.lib.YoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the save folder to its backup beside it, and back.
 */
public final class CopyDir {
	private static CopyDir instance;

	public static CopyDir getInstance() {
		if (instance == null) {
			instance = new CopyDir();
		}
		return instance;
	}

	/** The account's save folder. */
	public static String getPath() {
		return YoActivity.getBaseActivity().getFilesDir().getPath() + "/" + YoActivity.getBaseActivity().getAccount();
	}

	/** The account's save folder on the SD card, or "" without one. */
	public static String getSDPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		return Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.welmelor/"
				+ YoActivity.getBaseActivity().getProjectName() + "/" + YoActivity.getBaseActivity().getAccount();
	}

	public void copyDirectory(final File pSource, final File pTarget) throws IOException {
		if (pSource.isDirectory()) {
			// An existing target folder is reused: same-named files in it are overwritten, and
			// other files already there are left in place.
			if (!pTarget.exists() && !pTarget.mkdirs()) {
				throw new IOException("Cannot create " + pTarget);
			}
			final String[] children = pSource.list();
			// File.list returns null when the folder cannot be read, and that case becomes an
			// IOException.
			if (children == null) {
				throw new IOException("Cannot read " + pSource);
			}
			for (final String child : children) {
				copyDirectory(new File(pSource, child), new File(pTarget, child));
			}
		} else {
			final InputStream in = new FileInputStream(pSource);
			try {
				final OutputStream out = new FileOutputStream(pTarget);
				try {
					final byte[] buffer = new byte[4096];
					int length;
					// read returns -1 at end of stream, which ends the loop; only the bytes
					// actually read are written.
					while ((length = in.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
				} finally {
					// The nested finally blocks close the output before the input, and each stream
					// is closed even when the copy throws.
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}

	public void deleteRecursive(final File pFile) {
		// listFiles is null for a plain file, so only folders recurse; the boolean result of
		// delete is not checked.
		final File[] children = pFile.listFiles();
		if (children != null) {
			for (final File child : children) {
				deleteRecursive(child);
			}
		}
		pFile.delete();
	}

	/** Copies the save folder to its backup, the folder's path with "back" added. */
	public void copySave() {
		try {
			copyDirectory(new File(getPath()), new File(getPath() + "back"));
		} catch (final IOException e) {
			android.util.Log.e("CopyDir", "copySave Fail");
		}
	}
}
