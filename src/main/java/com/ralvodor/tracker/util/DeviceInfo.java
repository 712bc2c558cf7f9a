/*
 * Static readers for the device fields of the tracking payload. Each asks one platform service or
 * Build constant. Most catch any Throwable, so a missing permission or service yields an empty
 * string instead of an exception. Location and IP are looked up again on every call.
 */
package com.ralvodor.tracker.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device fields for TrackCommon, read from the platform; a field the app may not read is "".
 */
public class DeviceInfo {

    public static String getImei(Context context) {
        try {
            // The telephony id is tried first. When it is null or the call throws, for instance
            // without the phone-state permission, ANDROID_ID is used, and an empty string when
            // that is null too.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            if (id != null) {
                return id;
            }
        } catch (Throwable e) {
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first, then height, in pixels for the current orientation. A 1080 by 1920
        // portrait screen gives 1080*1920.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when there is no telephony service or no operator name.
        return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getAccessType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Wi-Fi always reads wifi. Any other connected type is its type name in lower
                // case, such as mobile, and an empty string is returned when no network is
                // connected.
                return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getTypeName().toLowerCase();
            }
        } catch (Throwable e) {
        }
        return "";
    }

    public static String getLongitude(Context context) {
        // Longitude and latitude each read the location separately, so they can come from
        // different fixes if a new one arrives between the two calls.
        Location location = getLocation(context);
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    public static String getLatitude(Context context) {
        Location location = getLocation(context);
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    /**
     * Uses only the network provider's cached fix, so it never waits for a new one. It returns
     * null when no fix is cached or the call throws, for instance without location permission.
     */
    private static Location getLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getClientIp(Context context) {
        try {
            // Returns the first non-loopback IPv4 address across all interfaces, in the order the
            // system lists them. IPv6 addresses are skipped, and an empty string comes back when
            // none is found or the lookup throws.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
        }
        return "";
    }
}
