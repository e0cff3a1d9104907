package com.ralredor.plugin;

import android.app.Application;
import android.os.Looper;

import com.ralredor.standin.HostPlayer;
import com.ralredor.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the plug-in as a host does and waits for what reaches the host player. */
public final class Playback {
    /**
     * The upper bound for every wait here. A wait that runs out returns null or false instead of
     * failing by itself.
     */
    private static final long WAIT_MS = 15000;

    private Playback() {
    }

    /** A fresh start of the plug-in on this test's application, with the stand-in servers up. */
    public static Application startUp() throws Exception {
        StandInServer.start();
        HostPlayer.setPlayback(false);
        Application app = RuntimeEnvironment.getApplication();
        // Clears the stream cycles so timeouts raised in an earlier test do not carry over.
        new com.ralredor.plugin.stream.StreamController().reset();
        LivePlugin.startUp(app, HostPlayer.class.getName());
        // Drops the calls made during start-up so they are not counted as a test's calls.
        HostPlayer.clear();
        return app;
    }

    /** Runs the main looper, its clock moving 10 ms a turn, until the host player receives the named call. */
    public static String waitForCall(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            String found = lastCall(name);
            if (found != null) {
                return found;
            }
            // Robolectric's paused main looper runs posted steps only as its clock is advanced.
            // The sleep gives background threads real time to run.
            advance(10);
            Thread.sleep(10);
        }
        return null;
    }

    /** The arguments of the last call of that name, or null. */
    public static String lastCall(String name) {
        List<String> calls = HostPlayer.calls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            // Matches a bare name or the name followed by a space, so "setStream" never matches a
            // longer call name. A bare call returns "".
            if (calls.get(i).equals(name) || calls.get(i).startsWith(name + " ")) {
                return calls.get(i).substring(name.length()).trim();
            }
        }
        return null;
    }

    /** Plays and waits for the stream it hands to the player; the player's calls are cleared first. */
    public static String streamAfter(Runnable action) throws InterruptedException {
        // Runs steps that are already due, so leftovers from earlier actions land before the clear
        // and not after it.
        advance(0);
        HostPlayer.clear();
        action.run();
        return waitForCall("setStream");
    }

    /** Waits until the plug-in has asked for the channels' local streams, which startUp loads. */
    public static void waitForLocalChannels() throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            for (String r : StandInServer.requests()) {
                if (r.contains("/channels.json")) {
                    // Seeing the request only means the local load has started. The sleep and the
                    // advance give it time to finish.
                    Thread.sleep(200);
                    advance(0);
                    return;
                }
            }
            Thread.sleep(10);
        }
    }

    public static boolean waitForFile(java.io.File file) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!file.exists() && System.currentTimeMillis() < end) {
            advance(10);
            Thread.sleep(10);
        }
        return file.exists();
    }

    public static void advance(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
