/*
 * Shows and edits the logged-in user's profile through data binding: avatar, nickname, sex, phone,
 * verification and logout. All clicks pass through one onClick switch. A new avatar comes either
 * from the picker activity or from the camera followed by a crop, and both paths end in
 * updateHeader, which uploads the image; uploadResult then stores the returned URL. Sex changes
 * and logout are sent to the server and applied locally only when the response code is success. A
 * receiver registered in onCreate and unregistered in onDestroy rebinds the user on every
 * REFRESH_USER broadcast, including the one sent after a sex change.
 */
package com.pririlix.mobike.usercenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.auth.AuthActivity;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.databinding.ActivityUsercenterBinding;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.login.LoginActivity;
import com.pririlix.mobike.pickphoto.PickPhotoActivity;
import com.pririlix.mobike.pickphoto.util.PermissionUtil;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.ui.ConfirmDialog;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.MediaUtils;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.YUtils;

import java.util.ArrayList;
import java.util.Map;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ActivityUsercenterBinding mBinding;
    /**
     * Taken from App in onCreate and changed in place by the upload and sex callbacks.
     */
    private User mUser;
    private String fileKey;
    private UpdateReceiver receiver = new UpdateReceiver();

    /**
     * Runs when the avatar upload answers. On success it reads data.imageUrl, stores it on mUser,
     * redraws the head view and caches the user. It then sets RESULT_OK so the activity that
     * started this screen can tell the avatar changed.
     */
    private DataHandler.UploadResult uploadResult = new DataHandler.UploadResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (DataHandler.success(json)) {
                JsonObject jsonObject = json.get(CM.Data).getAsJsonObject();
                mUser.setImageUrl(jsonObject.get("imageUrl").getAsString());
                YUtils.setUserHead(UserCenterActivity.this, mUser, mBinding.userHead);
                // 设置头像后, 缓存用户信息
                App.getInstance(UserCenterActivity.this).cacheUser();
                setResult(RESULT_OK);
            }
        }
    };
    /**
     * Holds the chooser shown last, sex or avatar. Both item handlers dismiss it, so it must be
     * assigned before its list can be clicked.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_usercenter);
        setupAppbar();

        mUser = App.getInstance(this).getCurrentUser();
        mBinding.setUser(mUser);

        // The avatar is drawn only when a URL exists; otherwise the layout's own image stays.
        if (!TextUtils.isEmpty(mUser.getImageUrl())) {
            YUtils.setUserHead(this, mUser, mBinding.userHead);
        }

        mBinding.userHead.setOnClickListener(this);
        mBinding.nickname.setOnClickListener(this);
        mBinding.sex.setOnClickListener(this);
        mBinding.phone.setOnClickListener(this);
        mBinding.auth.setOnClickListener(this);
        mBinding.logout.setOnClickListener(this);

        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(CM.REFRESH_USER);
        // Registration here pairs with unregisterReceiver in onDestroy; the two must stay
        // balanced.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onClick (View v) {
        // Besides the profile rows, R.id.positive is handled here as confirmation of the logout
        // prompt.
        switch (v.getId()) {
            case R.id.auth:
                // Tapping the row does nothing for users who are already verified.
                if (!mUser.isVerified()) {
                    YUtils.startActivity(this, AuthActivity.class);
                }
                break;
            case R.id.logout:
                // Only asks for confirmation; the logout itself runs in the R.id.positive case.
                ConfirmDialog.getInstance(this).setMessage("退出登录？").setNegativeString("取消").setPositiveString("确定").show(getSupportFragmentManager(), "");
                break;
            case R.id.nickname:
                YUtils.startActivity(this, EditNameActivity.class);
                break;
            case R.id.phone:
                YUtils.startActivity(this, ChangePhoneActivity.class);
                break;
            case R.id.positive:
                Map<String, String> map = DataHandler.getNewParams("/user/logout");
                map.put(CM.TOKEN, mUser.getToken());
                map.put(CM.USER_ID, mUser.getUserId());
                // On success the saved user is removed from preferences with a synchronous commit,
                // and App gets an empty User. LoginActivity then starts with NEW_TASK and
                // CLEAR_TASK, so the existing back stack, this screen included, is cleared.
                DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
                    @Override public void handleMessage (JsonObject json) {
                        if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                            SharedPreferences preferences = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
                            preferences.edit().remove(CM.SAVE_USER).commit();
                            App.getInstance(UserCenterActivity.this).setUser(new User());
                            Intent it = new Intent(UserCenterActivity.this, LoginActivity.class);
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(it);
                        }
                    }
                }, true);
                break;
            case R.id.sex:
                AlertDialog.Builder ab = new AlertDialog.Builder(this);
                // The list position doubles as the sex code (0 male, 1 female) that onItemClick
                // sends.
                ArrayList<CharSequence> data = new ArrayList<>();
                data.add("男");
                data.add("女");
                ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_sex, null);
                ListView lv = view.findViewById(R.id.select_dialog_listview);
                lv.setAdapter(new ArrayAdapter(this, R.layout.simple_dialog_item_text, data));
                lv.setOnItemClickListener(this);
                ab.setView(view);
                dialog = ab.create();
                dialog.show();
                break;
            case R.id.user_head:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                ArrayList<CharSequence> list = new ArrayList<>();
                list.add("相册");
                list.add("拍照");
                // The avatar chooser reuses the sex dialog layout with its own item listener.
                ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_sex, null);
                ListView listView = rootView.findViewById(R.id.select_dialog_listview);
                listView.setAdapter(new ArrayAdapter(this, R.layout.simple_dialog_item_text, list));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 opens the picker with a square, circular crop.
                        if (position == 0) {
                            Intent intent = new Intent("customactioncrophoto");
                            intent.setClass(UserCenterActivity.this, PickPhotoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("aspectX", 1); //裁剪框比例
                            bundle.putInt("aspectY", 1);
                            //输出图片大小
                            int wh = YUtils.getScreenWidth(UserCenterActivity.this);
                            // Output is 40% of screen width, e.g. 1080 px gives 432×432.
                            bundle.putInt("outputX", (int) (wh * .4));
                            bundle.putInt("outputY", (int) (wh * .4));
                            bundle.putBoolean("circleCrop", true);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, CM.PICK_PHOTO);
                        } else {
                            // Without camera permission it is requested, and the photo is taken
                            // from onRequestPermissionsResult once the permission is granted.
                            if (PermissionUtil.checkCameraPermission(UserCenterActivity.this)) {
                                takePhotoUri = MediaUtils.takePhoto(UserCenterActivity.this);
                            } else {
                                PermissionUtil.requestPermission(UserCenterActivity.this, PermissionUtil.cameraPermission);
                            }
                        }
                        dialog.dismiss();
                    }
                });
                builder.setView(rootView);
                dialog = builder.create();
                dialog.show();
                break;
        }
    }

    @Override public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            // If the permission is granted, it takes the photo just as the direct path does; if
            // denied, it only shows a toast.
            if (PermissionUtil.totallyGranted(grantResults)) {
                takePhotoUri = MediaUtils.takePhoto(UserCenterActivity.this);
            } else {
                ToastUtils.showShort(UserCenterActivity.this, getString(R.string.no_permission_camera));
            }
        }
    }

    /**
     * Saved when the camera is launched and read back when its result returns.
     */
    private Uri takePhotoUri;
    /**
     * Produced by cropPhoto and uploaded when request code 929 returns.
     */
    private Uri cropPhotoUri;

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the avatar stays unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == CM.PICK_PHOTO) {
                updateHeader(data.getData());
            } else if (requestCode == MediaUtils.TAKE_PHOTO) {
                // Cropping needs the camera output Uri saved earlier; without it, nothing happens.
                if (takePhotoUri != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("aspectX", 1); //裁剪框比例
                    bundle.putInt("aspectY", 1);
                    //输出图片大小
                    int wh = YUtils.getScreenWidth(UserCenterActivity.this);
                    bundle.putInt("outputX", (int) (wh * .4));
                    bundle.putInt("outputY", (int) (wh * .4));
                    bundle.putBoolean("circleCrop", true);
                    // The crop settings match the picker path: 1:1, 40% of screen width, circular.
                    cropPhotoUri = MediaUtils.cropPhoto(takePhotoUri, this, bundle);
                }
            } else if (requestCode == MediaUtils.CROP_PHOTO) {
                updateHeader(cropPhotoUri);
            }
        }
    }

    private void updateHeader (Uri uri) {
        // A null Uri, or one without a path, is skipped without a request.
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
            Map<String, String> map = DataHandler.getNewParams("/user/updateimageurl");
            map.put(CM.USER_ID, mUser.getUserId());
            map.put(CM.TOKEN, mUser.getToken());
            // Set on each call; the uploaded file is sent under "imageUrl", the same key
            // uploadResult reads back.
            uploadResult.fileKeyParam = "imageUrl";
            DataHandler.upLoadBitmap(UserCenterActivity.this, uri, map, uploadResult, CM.Avatar);
        }
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    // 更新性别
    @Override
    public void onItemClick (AdapterView<?> parent, View view, final int position, long id) {
        // 0-男，1-女
        Map<String, String> map = DataHandler.getNewParams("/user/updatesex");
        // The sex is sent as the position string, "0" or "1".
        map.put("sex", "" + position);
        map.put(CM.TOKEN, mUser.getToken());
        map.put(CM.USER_ID, mUser.getUserId());
        DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage (JsonObject json) {
                // Local state changes only after success. mUser is updated and stored in App, and
                // the broadcast makes UpdateReceiver rebind the view.
                if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                    mUser.setSex(position);
                    App.getInstance(UserCenterActivity.this).setUser(mUser);
                    Intent intent = new Intent(CM.REFRESH_USER);
                    sendBroadcast(intent);
                }
            }
        }, true);
        // The dialog closes right away, before the server answers.
        dialog.dismiss();
    }

    // 更新用户数据的广播接收器
    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive (Context context, Intent intent) {
            // It rebinds from App's current user rather than mUser, so the view shows whatever was
            // last stored there.
            mBinding.setUser(App.getInstance(context).getCurrentUser());
        }
    }

}
