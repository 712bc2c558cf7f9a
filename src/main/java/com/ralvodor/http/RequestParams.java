/*
 * Collects a request's values and flags; HttpClient reads them directly through package access
 * when it builds the body and decides on the dialog and the toast.
 */
package com.ralvodor.http;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of a request (sent as one JSON object) and its flags.
 */
public class RequestParams {

    /**
     * Insertion order is kept here, but HttpClient copies the values into a sorted map, so the
     * order of put calls never reaches the request.
     */
    final Map<String, Object> values = new LinkedHashMap<>();
    /** Adds the logged-in user's openid, accesstoken and clientid. */
    boolean defaultParams;
    /** Adds a "sign" value over the other values. */
    boolean sign;
    /** Shows a loading dialog on the attached activity while the request runs. */
    boolean showLoading = true;
    /** Shows a toast when the request fails. */
    boolean showError = true;
    /** Sent as "mobile" (1/0) once set. */
    Boolean mobile;
    Activity activity;

    /**
     * The no-argument form turns default values on.
     */
    public RequestParams() {
        this(true);
    }

    public RequestParams(boolean defaultParams) {
        this.defaultParams = defaultParams;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void setDefaultParams(boolean defaultParams) {
        this.defaultParams = defaultParams;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    /**
     * The dialog needs both an activity and showLoading, so without this call none is ever shown.
     */
    public void setActivity(Activity activity, boolean showLoading) {
        this.activity = activity;
        this.showLoading = showLoading;
    }
}
