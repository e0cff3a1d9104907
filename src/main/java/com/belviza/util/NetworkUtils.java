package com.belviza.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.NetworkInterface;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    // what WifiManager answers when the app may not read the real address
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    private NetworkUtils() {
    }

    /**
     * the wifi MAC address, "" when the device has none
     */
    public static String getWifiMac(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                // A blank or hidden address is not returned; the code falls through to reading
                // wlan0 directly.
                if (info != null && !StringUtils.isBlank(info.getMacAddress()) && !HIDDEN_MAC.equals(info.getMacAddress())) {
                    return info.getMacAddress();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "wifi mac", e);
        }
        // Also reached after an exception above.
        return getInterfaceMac("wlan0");
    }

    /**
     * the MAC address of the ethernet interface (eth0), "" when the device has none
     */
    public static String getEthernetMac() {
        return getInterfaceMac("eth0");
    }

    private static String getInterfaceMac(String name) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            if (networkInterface != null) {
                // May be null when the interface has no hardware address or it may not be read.
                byte[] address = networkInterface.getHardwareAddress();
                if (address != null && address.length > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (byte b : address) {
                        if (builder.length() > 0) {
                            builder.append(':');
                        }
                        // & 0xff keeps negative bytes at two digits: (byte) -1 gives "ff". The
                        // result is lower case and colon-separated, for example
                        // "0a:1b:2c:3d:4e:5f".
                        builder.append(String.format("%02x", b & 0xff));
                    }
                    return builder.toString();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "mac of " + name, e);
        }
        // "" when the interface is missing, has no address, or reading fails.
        return "";
    }
}
