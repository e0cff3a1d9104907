package com.ralredor.plugin.stream;

/**
 * Keeps the decoder choice: 0 is the hard decoder, 1 the soft one, 2 the intelligent choice by url.
 */
public interface DecoderController {
    /**
     * Sets the channel that getDecoderType reads. The implementation also drops a pending toggle
     * here.
     */
    void setChannel(String channel);

    void saveDefaultDecoder(int decoder);

    void saveChannelDecoder(String channel, int decoder);

    void clearDefaultDecoder();

    /**
     * Clears the decoders of every channel, not only the current one.
     */
    void clearChannelDecoder();

    boolean hasChannelDecoder();

    /** The decoder type set for the current channel (0, 1 or 2). */
    int getDecoderType();

    int getDefaultDecoder();

    /** The decoder in use: 0 hard, 1 soft. */
    int getActiveDecoder();

    /** Chooses the decoder for the given stream of the channel. */
    void selectDecoder(String channel, String url);

    void toggleHard();

    void toggleSoft();

    void toggleAnother();

    void toggleIntelligent();
}
