package com.ralredor.p2p;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.belviza.util.DateUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * Binds to P2PService in the app's own package and forwards spider calls over the binder. While
 * unbound, every call is a no-op or returns "".
 */
class P2PServiceManager implements ServiceConnection, IP2PManager {

	private static final String TAG = P2PServiceManager.class.getSimpleName();
	private static P2PServiceManager instance = new P2PServiceManager();
	private static int restartCount = 0;
	/**
	 * restartCount is static and never reset, so reconnects after a disconnect happen at most this
	 * many times per process.
	 */
	private static final int MAX_RESTART_TIMES = 5;
	
	private IP2PSpiderService spider;
	private Context context;
	private Object lock = new Object();
	
	private P2PServiceManager() {
		
	}

	/**
	 * Blocks the caller for at most one second waiting for onServiceConnected. It returns whether
	 * or not binding finished, so callers must check spider afterwards.
	 */
	private void waitForConnected() {
		if (!this.isConnected()) {
			try {
				synchronized (this.lock) {
					this.lock.wait(1000L);
				}
			} catch (InterruptedException e) {
				Log.i(TAG, "waitForConnected:" + e.getMessage());
			}
			Log.i(TAG, "waitForConnected finish");
		}
	}
	
	/**
	 * Does nothing if already bound or if startUp has not supplied a context. Headers and URLs are
	 * optional extras; failing to read them still binds.
	 */
	private void connectToService(boolean restart) {
		if (this.spider == null && this.context != null) {
			try {
				if (restart) {
					memorizeFlagRetry();
				}
				Intent intent = new Intent();
				intent.setClassName(this.context.getPackageName(), "com.ralredor.p2p.P2PService");
				intent.putExtra("restart", restart);
				try {
					PPUpgradeHeaderConfig phc = new PPUpgradeHeaderConfig(this.context);
					Map<String, ?> headers = phc.getAll();
					intent.putExtra("headers", (Serializable)headers);
					
					PPUpgradeUrlConfig puc = new PPUpgradeUrlConfig(this.context);
					String upgrade_url = puc.getUpgradeUrl();
					String backup_url = puc.getBackupUrl();
					intent.putExtra("upgrade_url", upgrade_url);
					intent.putExtra("backup_url", backup_url);
				} catch (Exception ignored) {}
				this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				Log.e(TAG, "connectToService", e);
			}
		}
	}
	
	public static P2PServiceManager getInstance() {
		return instance;
	}
	
	@Override
	public String crawl(String url) {
		if (!this.isConnected()) {
			Log.e(TAG, "P2PService is not connected on crawl");
			return "";
		} else {
			try {
				return this.spider.crawl(url);
			} catch (RemoteException e) {
				Log.e(TAG, "crawl", e);
				return "";
			}
		}
	}

	@Override
	public boolean isConnected() {
		return this.spider != null;
	}

	public void memorizeFlagRetry() {
		try {
			// Counts restarts per day under a date-stamped key. Because the default is 1, the
			// first restart of a day stores 2.
			String key = "memorizeFlagRetry_" + DateUtils.getTodayDate();
			SharedPreferences sp = this.context.getSharedPreferences("TVBusManager", Context.MODE_MULTI_PROCESS);
			int lastCount = sp.getInt(key, 1);
			lastCount++;
			Log.e(TAG, key + " lastCount:" + lastCount);
			sp.edit().putInt(key, lastCount).apply();	
		} catch (Throwable ignored) {}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.spider = IP2PSpiderService.Stub.asInterface(service);
		Log.i(TAG, "onServiceConnected connected OK!");
		try {
			synchronized (this.lock) {
				// Wakes a startUp call blocked in waitForConnected.
				this.lock.notifyAll();
			}
		} catch (Exception e) {
			Log.i(TAG, "P2PManager notifyAll:" + e.getMessage());
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.i(TAG, "onServiceDisconnected");
		// spider must be cleared first, because connectToService only binds while spider is null.
		this.spider = null;
		restartCount++;
		if (restartCount <= MAX_RESTART_TIMES) {
			Log.i(TAG, "Service restart times: " + restartCount);
			connectToService(true);
		}
	}

	@Override
	public void setTimeout(long timeout) {
		if (!this.isConnected()) {
			Log.e(TAG, "P2PService is not connected on setTimeout");
		} else {
			try {
				this.spider.setTimeout(timeout);
			} catch (RemoteException e) {
				Log.e(TAG, "setTimeout", e);
			}
		}
	}

	@Override
	public void shutDown() {
		if (this.spider != null && this.context != null) {
			try {
				try {
					this.spider.shutDown();
				} finally {
					// Runs even when the remote shutDown throws, so the binding is always
					// released.
					this.context.unbindService(this);
					this.spider = null;
				}
			} catch (Exception e) {
				Log.e(TAG, "shutDown", e);
			}
		}
	}

	@Override
	public void startUp(Context context) {
		this.context = context;
		
		this.connectToService(false);
		
		this.waitForConnected();
		if (this.spider != null) {
			try {
				this.spider.startUp();
			} catch (RemoteException e) {
				Log.i(TAG, "startUp", e);
			}
		}
	}

	@Override
	public void stopPlay(String channel) {
		if (!this.isConnected()) {
			Log.e(TAG, "P2PService is not connected on stopPlay");
		} else {
			try {
				this.spider.stopPlay(channel);
			} catch (RemoteException e) {
				Log.e(TAG, "stopPlay", e);
			}
		}
	}

}
