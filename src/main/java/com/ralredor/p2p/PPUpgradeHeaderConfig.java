package com.ralredor.p2p;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PPUpgradeHeaderConfig {

	private static final String PREFS_NAME = "plugin_upgrade_header";
	
	private SharedPreferences store;
	
	public PPUpgradeHeaderConfig(Context context) {
		this.initStore(context);
	}
	
	private void initStore(Context context) {
		this.store = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public Map<String, ?> getAll() {
		// Under the SharedPreferences contract the returned map must not be changed. Values may be
		// of any stored type.
		return this.store.getAll();
	}
}
