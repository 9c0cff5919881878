/*
 * Starts the camera and the crop screen, with their output files in the app's external pictures
 * folder. Each method builds an output Uri, starts the activity for a result and returns that Uri.
 * The caller keeps the Uri because the image is in that file, not in the result intent.
 */
package com.pririlix.mobike.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照与裁剪：结果分别以请求码919、929回到activity的onActivityResult
 */
public class MediaUtils {
    public static final int TAKE_PHOTO = 919;
    public static final int CROP_PHOTO = 929;

    /**
     * 打开相机，照片写入返回的Uri（相机不在结果里带回数据）
     */
    public static Uri takePhoto(Activity activity) {
        Uri output = Uri.fromFile(newImageFile(activity, "IMG_"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, TAKE_PHOTO);
        return output;
    }

    /**
     * 裁剪source，extras带裁剪参数（aspectX、aspectY、outputX、outputY、circleCrop），结果写入返回的Uri
     */
    public static Uri cropPhoto(Uri source, Activity activity, Bundle extras) {
        Uri output = Uri.fromFile(newImageFile(activity, "CROP_"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        // Caller extras go in before the fixed keys below, so scale, return-data and the output
        // location replace any entries of the same name.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("scale", true);
        // With return-data false the cropped bitmap stays out of the result intent and is written
        // to the output file.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, CROP_PHOTO);
        return output;
    }

    private static File newImageFile(Activity activity, String prefix) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Names follow prefix + yyyyMMdd_HHmmss + .jpg, to the second, so two files with the same
        // prefix made in the same second get the same name.
        String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        return new File(dir, name);
    }
}
