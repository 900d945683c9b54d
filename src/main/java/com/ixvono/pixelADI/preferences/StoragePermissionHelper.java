/*
 * Handles the read-storage permission for PrefDrawerBg's gallery picker. requestStoragePermission
 * either opens the gallery at once or asks for the permission. The activity must pass the
 * permission result on to onPermissionResult, which opens the gallery when access is granted and
 * otherwise shows a rationale or a denied dialog.
 */
package com.ixvono.pixelADI.preferences;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    
    private static final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
    
    static void requestStoragePermission (PrefDrawerBg activity) {
        // When these permissions are already granted the gallery opens at once. Otherwise they are
        // requested with code 0, which onPermissionResult must match.
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.openGallery();
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 0);
        }
    }
    
    static void onPermissionResult(PrefDrawerBg activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // After a denial, when no rationale is due the denied dialog is shown; when one is
                // due the rationale is offered.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openGallery();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                    activity.showPermissionDeniedDialog();
                } else {
                    activity.showGalleryPermissionRationale();
                }
                break;
            // Results with other request codes are ignored.
            default:
                break;
        }
    }
}
