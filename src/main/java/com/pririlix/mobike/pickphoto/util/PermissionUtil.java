/*
 * Helpers for checking and requesting runtime permissions and for reading the grant results the
 * system returns. The check methods treat any device below Android 6.0 (API 23) as already
 * granted, because runtime permission checks start there. The group checks AND together the result
 * for each permission in an array, and both request methods use the same REQUEST_CODE.
 */
package com.pririlix.mobike.pickphoto.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {

    /**
     * Both requestPermission overloads share this code, so a result handler must tell requests
     * apart by the permissions it receives.
     */
    public final static int REQUEST_CODE = 12345;
    public static String[] locationPermission = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static String[] cameraPermission = new String[]{
            Manifest.permission.CAMERA
    };

    /**
     * check permission
     *
     * @param activity
     * @param permission
     * @return true if granted
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkPermission(Activity activity, String permission) {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int grantResult = ActivityCompat.checkSelfPermission(activity, permission);

            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                isGranted = true;
            }
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    public static boolean checkLocationPermission(Activity activity) {
        boolean isLocation = true;
        for (int i = 0; i < locationPermission.length; i++) {
            // &= still checks every entry; an empty array would give true.
            isLocation &= checkPermission(activity, locationPermission[i]);
        }
        return isLocation;
    }

    public static boolean checkCameraPermission(Activity activity) {
        boolean isCamera = true;
        for (int i = 0; i < cameraPermission.length; i++) {
            isCamera &= checkPermission(activity, cameraPermission[i]);
        }
        return isCamera;
    }

    public static void requestPermission(Activity activity, String permission) {
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                REQUEST_CODE);
    }

    public static void requestPermission(Activity activity, String[] permission) {
        ActivityCompat.requestPermissions(activity, permission, REQUEST_CODE);
    }

    /**
     * True as soon as one result is granted; an empty array gives false.
     */
    public static boolean partiallyGranted(int[] grantResults) {
        boolean partially = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                partially = true;
                break;
            }
        }
        return partially;
    }


    /**
     * True unless some result is denied, so an empty array gives true. For {GRANTED, DENIED} this
     * gives false while partiallyGranted gives true.
     */
    public static boolean totallyGranted(int[] grantResults) {
        boolean totally = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                totally = false;
                break;
            }
        }
        return totally;
    }
}
