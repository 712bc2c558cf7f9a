/*
 * Receives whether every needed permission is granted, or what was denied.
 */
package com.ralvodor.permission;

public interface PermissionCallback {
    void onGranted();

    void onDenied(String deniedPermission);
}
