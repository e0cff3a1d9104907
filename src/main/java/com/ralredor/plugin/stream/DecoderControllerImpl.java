package com.ralredor.plugin.stream;

import android.content.Context;
import android.util.Log;

import com.belviza.play.PlaybackStrategy;

/**
 * Decoder choice kept through {@link DecoderConfig}, the default one and one per channel.
 * A toggle chooses the decoder of the stream that is restarted after it; otherwise each
 * resolved stream gets the decoder set for its channel, the intelligent type (2) choosing by url.
 */
public class DecoderControllerImpl implements DecoderController {
    private static final String TAG = "StreamController";

    private static final int DECODER_HARD = DecoderConfig.DECODER_HARD;
    private static final int DECODER_SOFT = DecoderConfig.DECODER_SOFT;
    private static final int DECODER_INTELLIGENT = DecoderConfig.DECODER_DEFAULT;

    private DecoderConfig config;
    private String channel;
    private String url;
    private int activeDecoder = DECODER_HARD;
    /**
     * Set only when a toggle actually changes the decoder. The next selectDecoder consumes it and
     * keeps that decoder instead of the channel's setting.
     */
    private boolean toggled = false;

    public DecoderControllerImpl(Context context) {
        config = new DecoderConfig(context);
    }

    @Override
    public void setChannel(String channel) {
        this.channel = channel;
        // A new channel drops a pending toggle, so its first stream follows its own setting.
        toggled = false;
    }

    @Override
    public void saveDefaultDecoder(int decoder) {
        config.setLiveDecoder(decoder);
    }

    @Override
    public void saveChannelDecoder(String channel, int decoder) {
        config.setDecoder(channel, decoder);
    }

    @Override
    public void clearDefaultDecoder() {
        config.clearLiveDecoder();
    }

    @Override
    public void clearChannelDecoder() {
        config.clearAllDecoders();
    }

    @Override
    public boolean hasChannelDecoder() {
        return config.hasDecoders();
    }

    @Override
    public int getDecoderType() {
        return config.getDecoder(channel);
    }

    @Override
    public int getDefaultDecoder() {
        return config.getLiveDecoder();
    }

    @Override
    public int getActiveDecoder() {
        return activeDecoder;
    }

    @Override
    public void selectDecoder(String channel, String url) {
        this.channel = channel;
        this.url = url;
        // A toggle wins once: the stream started after it keeps the toggled decoder, and later
        // streams go back to the saved type.
        if (toggled) {
            toggled = false;
            Log.d(TAG, "keep toggled decoder:" + activeDecoder);
            return;
        }
        int type = config.getDecoder(channel);
        activeDecoder = type == DECODER_INTELLIGENT ? intelligentDecoder(url) : type;
    }

    @Override
    public void toggleHard() {
        toggleTo(DECODER_HARD);
    }

    @Override
    public void toggleSoft() {
        toggleTo(DECODER_SOFT);
    }

    @Override
    public void toggleAnother() {
        toggleTo(activeDecoder == DECODER_HARD ? DECODER_SOFT : DECODER_HARD);
    }

    @Override
    public void toggleIntelligent() {
        // Uses the url of the last selectDecoder; before any call, url is null.
        toggleTo(intelligentDecoder(url));
    }

    private void toggleTo(int decoder) {
        // Choosing the decoder already in use sets no toggle, so the next stream still follows the
        // channel's setting.
        if (decoder != activeDecoder) {
            activeDecoder = decoder;
            toggled = true;
        }
    }

    private static int intelligentDecoder(String url) {
        // Only a strategy answer of 1 means soft; any other value gives hard.
        return PlaybackStrategy.decoderType(url) == 1 ? DECODER_SOFT : DECODER_HARD;
    }
}
