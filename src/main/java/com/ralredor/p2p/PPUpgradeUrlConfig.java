package com.ralredor.p2p;

import android.content.Context;

import com.belviza.util.PrefsHelper;

/**
 * Reads the upgrade and backup URLs from the "plugin_upgrade_url" preferences. Returns "" only
 * when the store is missing.
 */
public class PPUpgradeUrlConfig {

	private static final String PREFS_NAME = "plugin_upgrade_url";
	
	private PrefsHelper store;
	
	public PPUpgradeUrlConfig(Context context) {
		this.initStore(context);
	}
	
	private void initStore(Context context) {
		this.store = new PrefsHelper(context, PREFS_NAME);
	}
	
	public String getBackupUrl() {
		if (this.store != null) {
			return this.store.getString("backup_url");
		}
		return "";
	}
	
	public String getUpgradeUrl() {
		if (this.store != null) {
			return this.store.getString("upgrade_url");
		}
		return "";
	}
}
