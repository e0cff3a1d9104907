package com.ralredor.p2p;

public class P2PManager {

	/**
	 * Every caller gets the instance held by P2PServiceManager.getInstance.
	 */
	public static IP2PManager getInstance() {
		return P2PServiceManager.getInstance();
	}
}
