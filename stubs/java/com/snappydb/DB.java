// Stand-in for the SnappyDB library, which is native code not served for this build: a small
// key-value store in the app's files dir. Each key is one file holding its Java-serialized value,
// so two open handles (an activity and a receiver) never overwrite each other's keys.
package com.snappydb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DB {

	private final File dir;
	private boolean closed;

	DB(File dir) {
		this.dir = dir;
	}

	public boolean exists(String key) throws SnappydbException {
		return fileOf(key).isFile();
	}

	public void put(String key, String value) throws SnappydbException {
		write(key, value);
	}

	/** put("x", false) lands here: the Boolean is kept as it is. */
	public void put(String key, Serializable value) throws SnappydbException {
		write(key, value);
	}

	public void putInt(String key, int value) throws SnappydbException {
		write(key, Integer.valueOf(value));
	}

	public void putBoolean(String key, boolean value) throws SnappydbException {
		write(key, Boolean.valueOf(value));
	}

	/** The String stored under key; a missing key or a value of another type is an error. */
	public String get(String key) throws SnappydbException {
		return read(key, String.class);
	}

	public int getInt(String key) throws SnappydbException {
		return read(key, Integer.class).intValue();
	}

	public boolean getBoolean(String key) throws SnappydbException {
		return read(key, Boolean.class).booleanValue();
	}

	/** After close every call on this handle fails; the stored keys stay. */
	public void close() throws SnappydbException {
		closed = true;
	}

	private File fileOf(String key) throws SnappydbException {
		if (closed) {
			throw new SnappydbException("Database is closed");
		}
		if (key == null || key.length() == 0) {
			throw new SnappydbException("Key must not be empty");
		}
		try {
			return new File(dir, URLEncoder.encode(key, "UTF-8") + ".val");
		} catch (UnsupportedEncodingException e) {
			throw new SnappydbException("Cannot name key " + key, e);
		}
	}

	private void write(String key, Serializable value) throws SnappydbException {
		File file = fileOf(key);
		if (value == null) {
			throw new SnappydbException("Value of key " + key + " is null");
		}
		// Written beside the key's file first, then renamed over it, so a failed write leaves
		// the old value whole.
		File temp = new File(dir, file.getName() + ".tmp");
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(temp));
			out.writeObject(value);
			out.close();
			out = null;
			if (!temp.renameTo(file)) {
				throw new SnappydbException("Cannot store key " + key);
			}
		} catch (IOException e) {
			throw new SnappydbException("Cannot store key " + key, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			temp.delete();
		}
	}

	private <T> T read(String key, Class<T> type) throws SnappydbException {
		File file = fileOf(key);
		if (!file.isFile()) {
			throw new SnappydbException("Key not found: " + key);
		}
		Object value;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			value = in.readObject();
		} catch (IOException e) {
			throw new SnappydbException("Cannot read key " + key, e);
		} catch (ClassNotFoundException e) {
			throw new SnappydbException("Cannot read key " + key, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		if (!type.isInstance(value)) {
			throw new SnappydbException("Key " + key + " holds a " + value.getClass().getSimpleName()
					+ ", not a " + type.getSimpleName());
		}
		return type.cast(value);
	}
}
