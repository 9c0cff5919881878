package com.pririlix.mobike.utils;

/**
 * Constants shared across the app: the keys of the server's reply envelope and request parameters,
 * preference keys, broadcast actions, intent extras and request codes.
 */
public class CM {
    /** the preference file */
    public static final String Prefer = "mobike";
    public static final String SAVE_USER = "save_user";
    /** preference keys of the server's settings (/home/systemOptions, /home/cityOptions) */
    public static final String SettingGuide = "app_guide";
    public static final String SettingInvite = "app_invitation";
    public static final String UserPolicy = "user_policy";
    public static final String ServiceNumber = "csc_number";
    public static final String JourneyShare = "app_order_share";
    public static final String app_warning_title = "app_warning_title";
    public static final String app_warning = "app_warning";
    public static final String android_version = "android_version";
    public static final String NewDepositAmount = "new_deposit_amount";
    public static final String DepositAmount = "deposit_amount";
    public static final String UnitPrice = "unit_price";
    public static final String UnitMinute = "unit_minute";
    public static final String SafetyFee = "safety_fee";
    public static final String USE_GUIDE = "use_guide";

    /** the reply envelope: {code, msg, data} */
    public static final String Code = "code";
    public static final String MSG = "msg";
    public static final String Data = "data";
    public static final int SUCCESS = 200;
    public static final int ERROR = 500;

    /** request parameters; URL is also the page address extra of WebActivity */
    public static final String TOKEN = "token";
    public static final String USER_ID = "userId";
    public static final String URL = "url";
    public static final String TITLE = "title";

    /** intent and bundle extras */
    public static final String ExtraString = "extra_string";
    public static final String ExtraLong = "extra_long";
    public static final String ExtraParcel = "extra_parcel";
    public static final String TYPE = "type";

    /** broadcast actions */
    public static final String REFRESH_USER = "com.pririlix.mobike.REFRESH_USER";
    public static final String WXPAY_SUCCESS = "com.pririlix.mobike.WXPAY_SUCCESS";

    public static final String WX_APPID = "wx_app_id";
    public static final String WX_APPSECRET = "wx_app_secret";
    public static final String QQ_APPID = "qq_app_id";
    public static final String QQ_APPSECRET = "qq_app_secret";

    /** request codes */
    public static final int PICK_PHOTO = 201;
    public static final int PICK_SCAN = 202;

    /** the items of a full page; a list has more pages when a page is full */
    public static final int PAGESIZE = 9;
    /** ms before the pull-to-refresh spinner shows */
    public static final long RefreshDelay = 200;

    /** upload kinds of DataHandler.upLoadBitmap: the longest side, in pixels, an image is sent at */
    public static final int Avatar = 300;
    public static final int Report = 1024;
}
