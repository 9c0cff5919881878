/*
 * Wraps one android.hardware.Camera so an activity can open it on demand, switch the torch and
 * release it again. setupCamera opens only when no camera is held, and openCamera either opens it
 * or asks for the camera permission, showing a toast when opening gives no camera. releaseCamera
 * frees and clears the handle so the next setupCamera reopens it. toggleFlash needs an open camera
 * and reports whether it changed the flash mode.
 */
package com.pririlix.mobike.scan;

import android.app.Activity;
import android.hardware.Camera;

import com.pririlix.mobike.R;
import com.pririlix.mobike.pickphoto.util.PermissionUtil;
import com.pririlix.mobike.utils.ToastUtils;

import java.util.Iterator;
import java.util.List;

public class CameraDelegate {

    /**
     * Null until openCamera succeeds and null again after releaseCamera; toggleFlash and
     * releaseCamera check it before use.
     */
    private Camera mCamera;
    private Activity mActivity;

    public CameraDelegate(Activity activity) {
        mActivity = activity;
    }

    public CameraDelegate(Camera c) {
        mCamera = c;
    }

    /**
     * Opening only when no camera is held keeps repeated calls, such as each resume and each torch
     * tap, from opening it twice.
     */
    public void setupCamera() {      // 可在onResume 中调用
        if (mCamera == null) {
            openCamera();
        }
    }

    public void openCamera() {
        if (PermissionUtil.checkCameraPermission(mActivity)) {
            try {
                // Camera.open() returns null on a device without a back-facing camera and throws
                // when the camera is busy; both cases end in the toast below.
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                // mCamera stays null, so the check below shows the toast once.
            }
            if (mCamera == null) {
                ToastUtils.showShort(mActivity, mActivity.getString(R.string.no_permission_camera));
            }
        } else {
            // Without permission it only asks, so the camera stays closed until a later
            // setupCamera call.
            PermissionUtil.requestPermission(mActivity, PermissionUtil.cameraPermission);
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            // Clearing the field lets setupCamera reopen the camera on the next resume.
            mCamera = null;
        }
    }

    public boolean toggleFlash() {
        if (mCamera == null) {
            return false;
        }

        Camera.Parameters parameters = mCamera.getParameters();
        String current = mCamera.getParameters().getFlashMode();
        // Torch on means this call turns it off; any other mode, including off or auto, falls
        // through to turning the torch on.
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(current)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            return true;
        }

        // A null list or a list without torch means the torch can't be lit, so false tells the
        // caller to leave its button state alone.
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null) {
            for (String flashMode : flashModes) {
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                    parameters.setFlashMode(flashMode);
                    mCamera.setParameters(parameters);
                    return true;
                }
            }
        }
        return false;
    }
}
