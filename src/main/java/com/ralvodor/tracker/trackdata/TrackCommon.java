/*
 * Builds one snapshot of common tracking fields: user ids from stored preferences, app metadata
 * from the manifest, and device, network and location values from DeviceInfo. All of it is
 * gathered once in the constructor, and because that constructor is private, getTrackCommon is the
 * only way to get an instance. brand_id is derived from TrackConfig.brandName, and toString joins
 * the fields into one labelled string.
 */
package com.ralvodor.tracker.trackdata;

import android.content.Context;
import android.content.pm.PackageManager;

import base.app.util.PreferenceUtils;

import com.ralvodor.tracker.util.DeviceInfo;
import com.ralvodor.tracker.util.TrackConfig;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ChannelUtils;

public class TrackCommon {
    public String openid;
    public String mobile;
    public String teacher;
    public String app_key;
    public String app_version;
    public String app_name;
    public String channel;
    public String imei;
    public String brand;
    public String device_model;
    public String resolution;
    public String os;
    public String os_version;
    public String carrier;
    public String access;
    public String brand_id;
    public String longitude;
    public String latitude;
    public String client_ip;
    public String timestamp;

    /**
     * Returns a new instance on every call, so every source is read again each time instead of
     * reusing an earlier snapshot.
     */
    public static TrackCommon getTrackCommon(Context context) {
        return new TrackCommon(context);
    }

    private TrackCommon(Context context) {
        openid = PreferenceUtils.getString("openid", "");
        mobile = PreferenceUtils.getString("mobile", "");
        // The int meta-data value is turned into its decimal text, so a value of 7 becomes "7".
        teacher = AppUtils.getMetaDataInt(context, "BL_TRACK_APPNAME_ID") + "";
        app_key = AppUtils.getMetaDataString(context, "UMENG_APPKEY");
        app_version = AppUtils.getVersionName(context);
        // Label loading is wrapped so that any failure leaves app_name null instead of aborting
        // the rest of the constructor.
        try {
            PackageManager packageManager = context.getPackageManager();
            app_name = context.getApplicationInfo().loadLabel(packageManager).toString();
        } catch (Throwable tb) {
        }
        channel = ChannelUtils.getChannel(context, AppUtils.getMetaDataString(context, "UMENG_CHANNEL"));
        imei = DeviceInfo.getImei(context);
        brand = DeviceInfo.getBrand();
        device_model = DeviceInfo.getDeviceModel();
        resolution = DeviceInfo.getResolution(context);
        os = DeviceInfo.getOsName();
        os_version = DeviceInfo.getOsVersion();
        carrier = DeviceInfo.getCarrier(context);
        access = DeviceInfo.getAccessType(context);
        longitude = DeviceInfo.getLongitude(context);
        latitude = DeviceInfo.getLatitude(context);
        client_ip = DeviceInfo.getClientIp(context);

        // Only these two brand names map to ids; any other value, including null, gives "0".
        if ("hongying".equals(TrackConfig.brandName)) {
            brand_id = "29";
        } else if ("yojo".equals(TrackConfig.brandName)) {
            brand_id = "31";
        } else {
            brand_id = "0";
        }

    }

    @Override
    public String toString() {
        // Each label is joined directly to its value and fields are separated by "==";
        // device_model is labelled "device" and timestamp is not included.
        return "openid" + openid + "==mobile" + mobile + "==teacher" + teacher + "==app_key" + app_key + "==app_version" + app_version + "==app_name" + app_name
                + "==channel" + channel + "==imei" + imei + "==brand" + brand + "==device" + device_model + "==resolution" + resolution + "==os" + os + "==os_version"
                + os_version + "==carrier" + carrier + "==access" + access + "==longitude" + longitude + "==latitude" + latitude + "==client_ip" + client_ip
                + "==brand_id" + brand_id;
    }

}
