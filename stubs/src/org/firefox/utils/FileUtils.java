/*
 * Stand-in for the org.firefox utils library: the external storage folder, file checks,
 * directory creation and reading/writing one serialized object per file.
 */
package org.firefox.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

	/**
	 * The external storage root with a trailing separator, or "" when it is not mounted.
	 */
	public static String GetFolderPath(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	public static boolean IsFileExist(String path) {
		return new File(path).exists();
	}

	public static boolean CreatDir(String path) {
		return new File(path).mkdirs();
	}

	/**
	 * The object stored in the file, or null when it cannot be read.
	 */
	public static Object ReadObjectFile(String path) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(path));
			return in.readObject();
		} catch (Exception e) {
			DebugUtils.PrintStackTrace(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Replaces the file with the serialized object; false when it cannot be written.
	 */
	public static boolean WriteObjectFile(String path, Object object) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(object);
			return true;
		} catch (Exception e) {
			DebugUtils.PrintStackTrace(e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
