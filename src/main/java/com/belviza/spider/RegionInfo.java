package com.belviza.spider;

/**
 * what the lookups at start-up learn: the device's public ip, region and isp (ip lookup),
 * geo / remote address / description (ipInfo), and the offset of the server's clock (time server)
 */
public class RegionInfo {

    /**
     * Every field is static and starts empty, so until a lookup answers, the getters return "" and
     * an offset of 0.
     */
    private static String ip = "";
    private static String regionId = "";
    private static String isp = "";
    private static String ispId = "";
    private static String geo = "";
    private static String remote = "";
    private static String desc = "";
    private static long timeOffset = 0;
    /**
     * This separates a real offset of 0 from no answer yet.
     */
    private static boolean hasTimeOffset = false;

    private RegionInfo() {
    }

    public static String getIp() {
        return ip;
    }

    public static void setIp(String ip) {
        RegionInfo.ip = ip;
    }

    public static String getRegionId() {
        return regionId;
    }

    public static void setRegionId(String regionId) {
        RegionInfo.regionId = regionId;
    }

    public static String getIsp() {
        return isp;
    }

    public static void setIsp(String isp) {
        RegionInfo.isp = isp;
    }

    public static String getIspId() {
        return ispId;
    }

    public static void setIspId(String ispId) {
        RegionInfo.ispId = ispId;
    }

    public static String getGeo() {
        return geo;
    }

    public static void setGeo(String geo) {
        RegionInfo.geo = geo;
    }

    public static String getRemote() {
        return remote;
    }

    public static void setRemote(String remote) {
        RegionInfo.remote = remote;
    }

    public static void setDesc(String desc) {
        RegionInfo.desc = desc;
    }

    /**
     * server time minus local time, in milliseconds
     */
    public static long getTimeOffset() {
        // For example, a server clock at 1000500 ms and a local clock at 1000000 ms give 500.
        return timeOffset;
    }

    public static void setTimeOffset(long timeOffset) {
        // Any value, 0 included, marks the offset as known.
        RegionInfo.timeOffset = timeOffset;
        RegionInfo.hasTimeOffset = true;
    }

    /**
     * whether the time server has answered
     */
    public static boolean hasTimeOffset() {
        return hasTimeOffset;
    }
}
