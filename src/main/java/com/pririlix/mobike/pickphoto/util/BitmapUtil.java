/*
 * Reports whether an image file cannot be decoded, reading only its header.
 */
package com.pririlix.mobike.pickphoto.util;

import android.graphics.BitmapFactory;

public class BitmapUtil {
    public static boolean checkImgCorrupted(String filePath) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, option);
        // BitmapFactory sets both bounds to -1 when the file cannot be decoded.
        if (!option.mCancel && option.outWidth != -1 && option.outHeight != -1) {
            return false;
        }
        return true;
    }
}
