// Stand-in for the host app's P2P service (com.ralredor.p2p.P2PService, a P2P engine inside the host app
// that P2PServiceManager binds). This one answers crawl of a p2p:// URL with a live playlist that it serves
// itself on 127.0.0.1, and prints startUp, crawl, stopPlay, setTimeout and shutDown.
package com.ralredor.p2p;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

public class P2PService extends Service {

	private static final String SCHEME = "p2p://";
	private static final int SEGMENT_SECONDS = 2;
	private static final int SEGMENT_COUNT = 3;
	private static final int TS_PACKET_SIZE = 188;

	private PlayServer server;
	// the channel the engine is playing, null once stopped
	private volatile String playingId;

	private final IP2PSpiderService.Stub binder = new IP2PSpiderService.Stub() {
		@Override
		public void startUp() {
			System.out.println("P2PService startUp");
			startServer();
		}

		@Override
		public String crawl(String url) {
			System.out.println("P2PService crawl " + url);
			if (url == null || !url.startsWith(SCHEME)) {
				return "";
			}
			String id = channelId(url);
			if (id.isEmpty() || !startServer()) {
				return "";
			}
			playingId = id;
			String playUrl = "http://127.0.0.1:" + server.getListeningPort() + "/p2p/" + id + ".m3u8";
			System.out.println("P2PService play " + playUrl);
			return playUrl;
		}

		@Override
		public void stopPlay(String channel) {
			System.out.println("P2PService stopPlay " + channel + " (playing " + playingId + ")");
			playingId = null;
		}

		@Override
		public void setTimeout(long timeout) {
			System.out.println("P2PService setTimeout " + timeout);
		}

		@Override
		public void shutDown() {
			System.out.println("P2PService shutDown");
			playingId = null;
			stopServer();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("P2PService bind restart=" + intent.getBooleanExtra("restart", false)
				+ " headers=" + intent.getSerializableExtra("headers")
				+ " upgrade_url=" + intent.getStringExtra("upgrade_url")
				+ " backup_url=" + intent.getStringExtra("backup_url"));
		return binder;
	}

	@Override
	public void onDestroy() {
		stopServer();
		super.onDestroy();
	}

	private static String channelId(String url) {
		String id = url.substring(SCHEME.length());
		for (char c : new char[] {'?', '#', '/'}) {
			int i = id.indexOf(c);
			if (i >= 0) {
				id = id.substring(0, i);
			}
		}
		return id;
	}

	private synchronized boolean startServer() {
		if (server == null) {
			PlayServer s = new PlayServer();
			try {
				s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			} catch (IOException e) {
				System.out.println("P2PService cannot serve: " + e);
				return false;
			}
			server = s;
		}
		return true;
	}

	private synchronized void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Serves the playing channel: a live playlist and its MPEG-TS segments. */
	private class PlayServer extends NanoHTTPD {

		PlayServer() {
			super("127.0.0.1", 0);
		}

		@Override
		public Response serve(IHTTPSession session) {
			String uri = session.getUri();
			String id = playingId;
			if (id != null && uri.equals("/p2p/" + id + ".m3u8")) {
				return newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist(id));
			}
			if (id != null && uri.startsWith("/p2p/" + id + "/") && uri.endsWith(".ts")) {
				byte[] segment = segment();
				return newFixedLengthResponse(Response.Status.OK, "video/mp2t",
						new ByteArrayInputStream(segment), segment.length);
			}
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
		}

		private String playlist(String id) {
			long sequence = System.currentTimeMillis() / 1000L / SEGMENT_SECONDS;
			StringBuilder sb = new StringBuilder();
			sb.append("#EXTM3U\n");
			sb.append("#EXT-X-VERSION:3\n");
			sb.append("#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n');
			sb.append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
			for (int i = 0; i < SEGMENT_COUNT; i++) {
				sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n");
				sb.append("/p2p/").append(id).append('/').append(sequence + i).append(".ts\n");
			}
			return sb.toString();
		}

		// MPEG-TS null packets: sync byte, PID 0x1FFF, payload only, stuffing
		private byte[] segment() {
			byte[] data = new byte[TS_PACKET_SIZE * 7];
			for (int p = 0; p < data.length; p += TS_PACKET_SIZE) {
				data[p] = 0x47;
				data[p + 1] = 0x1F;
				data[p + 2] = (byte) 0xFF;
				data[p + 3] = 0x10;
				for (int i = p + 4; i < p + TS_PACKET_SIZE; i++) {
					data[i] = (byte) 0xFF;
				}
			}
			return data;
		}
	}
}
