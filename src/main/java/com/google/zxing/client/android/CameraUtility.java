/*
 * Reports whether the app currently holds the camera runtime permission by comparing the compat
 * permission check with the granted constant.
 */
package com.google.zxing.client.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class CameraUtility {

    public static boolean hasCameraPermission(Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }
}
