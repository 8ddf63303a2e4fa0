/*
 * Maps a request code to at most one permission and answers at once when nothing is missing.
 * Otherwise it parks the callback under its code until the activity forwards the system's answer
 * to handleResult, or checkPermissions finds the permission granted on resume. The pending map is
 * static and shared by every activity. Each callback runs once and is removed before it is called.
 */
package com.common.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for what a request code stands for and calls back once the answer is known. Code 2 reads
 * pictures; other codes (9: save, camera) write storage, which needs asking only before Android
 * 10. What is already granted is answered at once.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onResult(int requestCode, boolean granted);
    }

    public static SparseArray<PermissionCallback> pending = new SparseArray<>();

    /**
     * Returns an empty array when nothing needs asking. That includes every code other than 2 from
     * Android 10 on, where no permission is chosen.
     */
    public static String[] missingPermissions(Activity activity, int requestCode) {
        List<String> missing = new ArrayList<>();
        String permission = null;
        if (requestCode == 2) {
            // From API 33 on, read access to media is split by type, so only images are asked for.
            permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        if (permission != null && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            missing.add(permission);
        }
        return missing.toArray(new String[0]);
    }

    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        String[] missing = missingPermissions(activity, requestCode);
        if (missing.length == 0) {
            callback.onResult(requestCode, true);
            return;
        }
        // A second request with the same code replaces the waiting callback, so only the last one
        // hears the answer.
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, missing, requestCode);
    }

    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        // An empty result, as when the dialog is dismissed, counts as denied; otherwise every
        // entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(requestCode, granted);
    }

    /**
     * On resume, a request that was granted meanwhile (in the system settings) is answered.
     */
    public static void checkPermissions(Activity activity) {
        // Walking backwards keeps the remaining indexes valid after removeAt shifts the later
        // entries.
        for (int i = pending.size() - 1; i >= 0; i--) {
            int requestCode = pending.keyAt(i);
            if (missingPermissions(activity, requestCode).length == 0) {
                PermissionCallback callback = pending.valueAt(i);
                // Removed before the call, so a callback that asks again can register under the
                // same code.
                pending.removeAt(i);
                callback.onResult(requestCode, true);
            }
        }
    }
}
