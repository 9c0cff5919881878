/*
 * Static helpers for Gson parsing, checking ID numbers, phone numbers and nicknames, and
 * formatting bike numbers, durations and pixel sizes. They also build full server addresses and
 * avatars, hide the keyboard, prompt for GPS and start screens. The only state is one shared Gson
 * instance, and each call stands alone.
 */
package com.pririlix.mobike.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;

import java.lang.reflect.Type;

/**
 * 常用工具：JSON解析、输入校验、格式化、界面跳转等
 */
public class YUtils {
    /**
     * One Gson instance serves every fromJson overload.
     */
    private static final Gson gson = new Gson();

    /**
     * 空串或无法解析时返回null
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the String overload, the JsonElement overloads let parse errors reach the caller.
     */
    public static <T> T fromJson(JsonElement json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * Takes a Type, for generic targets such as lists that a Class cannot express.
     */
    public static <T> T fromJson(JsonElement json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * 身份证号：15位数字，或17位数字加校验位（数字或X）
     */
    public static boolean checkId(String id) {
        if (id == null) return false;
        // A 15-digit number has no check digit, so only its form is tested.
        if (id.matches("\\d{15}")) return true;
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The weighted digit sum mod 11 picks the expected check character. For example, a sum of
        // 123 gives 123 % 11 = 2, so the last character must be X, in either case.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean checkPhone(String phone) {
        // matches needs the whole string to fit, so spaces or a country prefix fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 昵称：2到16个汉字、字母、数字或下划线
     */
    public static boolean nickNameValid(String name) {
        // The range covers the common CJK ideographs, and the length counts characters, not bytes.
        return name != null && name.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}");
    }

    /**
     * 车辆编号每三位加一个空格，便于辨认，如"123 456 789"
     */
    public static String coverBikeNo(String bikeNo) {
        if (TextUtils.isEmpty(bikeNo)) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bikeNo.length(); i++) {
            // Puts a space before every third character after the first, so 1234567 becomes 123
            // 456 7.
            if (i > 0 && i % 3 == 0) sb.append(' ');
            sb.append(bikeNo.charAt(i));
        }
        return sb.toString();
    }

    /**
     * 时长，不满一分钟按一分钟计，如"1小时5分钟"、"12分钟"
     */
    public static String getDuration(long millis) {
        // Adding 59999 rounds up to whole minutes, and negative input becomes 0. For example,
        // 61000 ms gives 2 minutes, and 3900000 ms gives 65, shown as 1小时5分钟.
        long minutes = (Math.max(millis, 0) + 59999) / 60000;
        if (minutes < 60) return minutes + "分钟";
        return minutes / 60 + "小时" + minutes % 60 + "分钟";
    }

    public static int dipTopx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel, so 3 dp at density 1.5 gives 5
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 包装Parcelable，接收方以CM.ExtraParcel取出
     */
    public static Bundle getBundParcel(Parcelable parcel) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(CM.ExtraParcel, parcel);
        return bundle;
    }

    /**
     * 服务器返回的相对路径补上服务器地址，完整地址原样返回
     */
    public static String getUrl(String path) {
        // Null, empty, or absolute http and https values come back unchanged.
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String host = App.getInstance().getString(R.string.server_url);
        // A slash is added only when the path lacks one, so img/a.png becomes server_url +
        // /img/a.png.
        return host + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * 显示用户头像，没有头像时显示默认图
     */
    public static void setUserHead(Context context, User user, ImageView view) {
        // user must not be null; an empty image path skips the network load.
        if (TextUtils.isEmpty(user.getImageUrl())) {
            view.setImageResource(R.drawable.core_default_head);
            return;
        }
        // The default head also shows while loading and when loading fails.
        Glide.with(context).load(getUrl(user.getImageUrl()))
                .placeholder(R.drawable.core_default_head)
                .error(R.drawable.core_default_head)
                .into(view);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * GPS已打开返回true；未打开时提示去设置中打开，并返回false
     */
    public static boolean openGpsIfNot(final Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location does not count.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        new AlertDialog.Builder(activity)
                .setTitle("GPS未打开")
                .setMessage("请打开GPS，以便准确定位车辆与行程")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
        // Returns before the user answers the dialog, so the result does not reflect a later
        // change in settings.
        return false;
    }

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void startActivity(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }
}
