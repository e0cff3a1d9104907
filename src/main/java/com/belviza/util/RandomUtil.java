package com.belviza.util;

import java.util.Random;

public class RandomUtil {

    /**
     * One Random for all callers; java.util.Random may be used from several threads.
     */
    private static final Random RANDOM = new Random();

    /**
     * 36 characters: 10 digits, then 26 letters.
     */
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

    /**
     * Entries can be added or removed freely; the pick below uses the array length.
     */
    private static final String[] MAC_USER_AGENTS = {
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.106 Safari/537.36",
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_6) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/11.1.2 Safari/605.1.15",
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36",
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.13; rv:61.0) Gecko/20100101 Firefox/61.0",
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/601.7.7 (KHTML, like Gecko) Version/9.1.2 Safari/601.7.7"
    };

    private static final String[] USER_AGENTS = {
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.106 Safari/537.36",
            "Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; rv:11.0) like Gecko",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:61.0) Gecko/20100101 Firefox/61.0",
            "Mozilla/5.0 (Linux; Android 7.0; SM-G9300) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.87 Mobile Safari/537.36",
            "Mozilla/5.0 (iPhone; CPU iPhone OS 11_4 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/11.0 Mobile/15E148 Safari/604.1",
            "Mozilla/5.0 (iPad; CPU OS 11_4 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/11.0 Mobile/15E148 Safari/604.1"
    };

    private RandomUtil() {
    }

    /**
     * a desktop browser user agent of macOS, picked at random
     */
    public static String randomMacUserAgent() {
        // nextInt(n) gives 0 to n-1, so each entry has the same chance.
        return MAC_USER_AGENTS[RANDOM.nextInt(MAC_USER_AGENTS.length)];
    }

    /**
     * a browser user agent (desktop or mobile), picked at random
     */
    public static String randomUserAgent() {
        return USER_AGENTS[RANDOM.nextInt(USER_AGENTS.length)];
    }

    /**
     * random string of digits and lower-case letters
     */
    public static String randomString(int length) {
        // Length 0 gives ""; a negative length throws from the StringBuilder constructor.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
