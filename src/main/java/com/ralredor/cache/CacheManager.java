package com.ralredor.cache;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;

import com.belviza.util.HexEncoder;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.MessageDigest;

/**
 * Process-wide string cache with a time-limited memory layer and a disk layer. The disk layer
 * stays off until initDiskCache succeeds.
 */
public class CacheManager {

	private static final String TAG = CacheManager.class.getSimpleName();
	private static volatile CacheManager instance;
	private LruCache<String, CacheEntry> memoryCache;
	private DiskLruCache diskCache; 
	/**
	 * LruCache counts entries here, not bytes, since sizeOf is not overridden. The same number is
	 * passed as the disk cache byte limit.
	 */
	private static final int maxMemoryEntries = 1024 * 1024;
	private static final long defaultExpiryMs = 60 * 1000; //1min
	
	private static class CacheEntry {
		private String value;
		private long expiryTime;
		
		public CacheEntry(String value, long expiryTime) {
			this.value = value;
			this.expiryTime = expiryTime;
		}
		
		public String getValue() {
			return this.value;
		}
		
		public long getExpiryTime() {
			return this.expiryTime;
		}
	}
	
	private CacheManager() {
		this.memoryCache = new LruCache<String, CacheEntry>(maxMemoryEntries);
	}
	
	/**
	 * Keys are stored as MD5 hex so any string becomes a valid disk cache key. A null key or a
	 * digest failure maps to the literal "null", so all such keys share one slot.
	 */
	private String hashKey(String key) {
		try {
			if (key != null) {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(key.getBytes());
				return HexEncoder.encode(digest.digest());
			}
		} catch (Throwable e) {};
		return "null";
	}
	
	public static CacheManager getInstance() {
		if (instance == null) {
			synchronized (CacheManager.class) {
				if (instance == null) {
					instance = new CacheManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns null when the disk cache is not initialised or the key is absent. Disk entries carry
	 * no expiry.
	 */
	public String getDisk(String key) {
		String value = null;
		if (this.diskCache != null) {
			key = this.hashKey(key);
			try {
				DiskLruCache.Snapshot snapshot = this.diskCache.get(key);
				if (snapshot != null) {
					InputStream is = snapshot.getInputStream(0);
					if (is != null) {
						value = snapshot.getString(0);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * An expired entry is removed on read, so that key returns null from then on until it is put
	 * again.
	 */
	public String getMemory(String key) {
		String value = null;
		key = this.hashKey(key);
		CacheEntry entry = this.memoryCache.get(key);
		if (entry != null) {
			if (entry.getExpiryTime() > System.currentTimeMillis()) {
				value = entry.getValue();
			} else {
				Log.i(TAG, "Cache has expired : " + key);
				this.memoryCache.remove(key);
			}
		}
		return value;
	}
	
	public void initDiskCache(Context context) {
		try {
			this.diskCache = DiskLruCache.open(context.getCacheDir(), 1, 1, maxMemoryEntries);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void put(String key, String value) {
		// putMemory and putDisk hash the key themselves
		this.putMemory(key, value);
		this.putDisk(key, value);
	}
	
	public void putDisk(String key, String value) {
		if (this.diskCache != null) {
			key = this.hashKey(key);
			try {
				DiskLruCache.Editor editor = this.diskCache.edit(key);
				if (editor != null) {
					editor.newOutputStream(0).close();
					OutputStream out = editor.newOutputStream(0);
					PrintWriter writer = new PrintWriter(out);
					writer.print(value);
					writer.close();
					editor.commit();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void putMemory(String key, String value) {
		this.putMemory(key, value, defaultExpiryMs);
	}
	
	/**
	 * An expiryInMillis of zero or less makes the entry already expired on the next read.
	 */
	public void putMemory(String key, String value, long expiryInMillis) {
		key = this.hashKey(key);
		CacheEntry entry = new CacheEntry(value, System.currentTimeMillis() + expiryInMillis);
		this.memoryCache.put(key, entry);
	}
	
	public void removeMemory(String key) {
		key = this.hashKey(key);
		this.memoryCache.remove(key);
	}
}
