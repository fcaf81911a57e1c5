// Stand-in for the SnappyDB library, which is native code not served for this build: a small
// key-value store in the app's files dir. DBFactory opens the store of a Context.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

	/** Folder under the app's files dir that holds one file per key. */
	static final String FOLDER = "snappydb";

	private DBFactory() {
	}

	/** Opens the app's store, in getFilesDir()/snappydb; the folder is made on first use. */
	public static DB open(Context context) throws SnappydbException {
		if (context == null) {
			throw new SnappydbException("No context to open the database with");
		}
		File filesDir = context.getFilesDir();
		if (filesDir == null) {
			throw new SnappydbException("The app has no files dir");
		}
		File dir = new File(filesDir, FOLDER);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new SnappydbException("Cannot create " + dir);
		}
		return new DB(dir);
	}
}
