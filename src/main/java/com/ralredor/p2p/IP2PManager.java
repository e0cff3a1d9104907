package com.ralredor.p2p;

import android.content.Context;

/**
 * Handed out by P2PManager.getInstance. Its startUp takes a Context, unlike the binder interface's
 * startUp.
 */
public interface IP2PManager {

	void startUp(Context context);

	String crawl(String url);

	boolean isConnected();

	void setTimeout(long timeout);

	void stopPlay(String channel);

	void shutDown();
}
