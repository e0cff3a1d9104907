package com.belviza.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        // trim drops every character up to the space character, so whitespace-only text is blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * whether the text is an m3u8 playlist
     */
    public static boolean isM3u8(String text) {
        // Leading whitespace before the #EXTM3U tag is allowed; the match is case-sensitive.
        return !isBlank(text) && text.trim().startsWith("#EXTM3U");
    }

    /**
     * first group of the first match of the regex, "" when nothing matches
     */
    public static String matchGroup(String text, String regex) {
        // The regex is compiled on every call and needs at least one group, or group(1) throws. A
        // null text throws.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if (matcher.find()) {
            // null when group 1 does not take part in the match.
            return matcher.group(1);
        }
        return "";
    }

    /**
     * time in milliseconds as yyyyMMddHHmmss
     */
    public static String formatTimestamp(long time) {
        return DateUtils.formatTimestamp(time);
    }
}
