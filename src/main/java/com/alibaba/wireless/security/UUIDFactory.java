package com.alibaba.wireless.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.ralredor.plugin.LivePlugin;
import com.belviza.util.FileUtils;

import java.io.File;

/**
 * Resolves a device UUID once per process. It tries the live plugin "uuid" param first, then the
 * preference value, then a file on external storage.
 */
public class UUIDFactory {
	
	private static String uuid = "";
	
	private UUIDFactory() {
		
	}
	
	/**
	 * Returns null for an empty name, when external storage is unavailable, or on any exception.
	 * Creates the "rui" directory if it is missing.
	 */
	private static File getFile(String name) {
		File file = null;
		if (!TextUtils.isEmpty(name)) {
			try {
				File sdcard = Environment.getExternalStorageDirectory();
				if (sdcard != null) {
					File directory = new File(sdcard.getAbsolutePath(), "rui");
					if (!directory.exists()) {
						directory.mkdirs();
						directory.setWritable(true);
						directory.setReadable(true);
						directory.setExecutable(true);
					}
					file = new File(directory, name);
				}
			} catch (Exception ignored) {}
		}
		return file;
	}
	
	public static String getUuid(Context context) {
		try {
			// The result is cached in a static field. An empty result is looked up again on the
			// next call.
			if (TextUtils.isEmpty(uuid)) {
				uuid = LivePlugin.getParam("uuid");
				if (TextUtils.isEmpty(uuid)) {
					uuid = readUuid(context);
				}
			}
		} catch (Exception ignored) {}
		if (TextUtils.isEmpty(uuid)) {
			return "";
		}
		return uuid;
	}
	
	/**
	 * The uuid.data file is read only when the preference value is empty.
	 */
	private static String readUuid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("risk_user_info", Context.MODE_PRIVATE);
		String uuid = sp.getString("risk_uuid", "");
		if (TextUtils.isEmpty(uuid)) {
			try {
				File file = getFile("uuid.data");
				uuid = FileUtils.readText(file);
			} catch (Exception ignored) {}
		}
		return uuid;
	}

}
