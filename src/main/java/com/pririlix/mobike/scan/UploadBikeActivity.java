/*
 * Lets a rider attach one photo to a trip and send it. Tapping the photo opens a dialog to pick
 * from the album or take a picture; the result comes back through onActivityResult, which shows
 * the photo and enables the upload button. upload then posts the photo with the trip id, token and
 * user id. Taking a picture first needs camera permission; when it is missing, the request goes
 * out and onRequestPermissionsResult starts the camera once permission is granted. mCallResult
 * handles the server reply, closing the screen on success and asking for a retry otherwise.
 */
package com.pririlix.mobike.scan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.pickphoto.PickPhotoActivity;
import com.pririlix.mobike.pickphoto.util.PermissionUtil;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.ui.PickPhotoDialog;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.MediaUtils;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.YUtils;

import java.util.Map;

/**
 * 上传停车照片：拍照或从相册选一张车辆停放的照片，随行程id上传
 */
public class UploadBikeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trip id from the CM.ExtraString extra of the launching intent; it is sent as tripId with the
     * photo.
     */
    private String tripId;
    /** 待上传的照片；takePhotoUri是相机正在写入的文件 */
    private Uri mPhoto, takePhotoUri;
    private ImageView photoView;
    private View bnUpload;
    /**
     * The item listener reads this field to dismiss the dialog; the field is set before any item
     * can be clicked.
     */
    private PickPhotoDialog pickDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_bike_act);
        setupAppbar();
        tripId = getIntent().getStringExtra(CM.ExtraString);
        photoView = $(R.id.bike_photo);
        photoView.setOnClickListener(this);
        bnUpload = $(R.id.bn_upload);
        bnUpload.setOnClickListener(this);
        // 选好照片后才能上传
        bnUpload.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bike_photo:
                // A new dialog is built on every tap, and this field then points to it instead of
                // the earlier one.
                pickDialog = PickPhotoDialog.newInstance(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 0-相册，1-拍照
                        if (position == 0) {
                            YUtils.startActivityForResult(UploadBikeActivity.this, PickPhotoActivity.class, CM.PICK_PHOTO);
                        } else if (PermissionUtil.checkCameraPermission(UploadBikeActivity.this)) {
                            // With permission already granted, the camera starts at once;
                            // otherwise the request below defers it to onRequestPermissionsResult.
                            takePhotoUri = MediaUtils.takePhoto(UploadBikeActivity.this);
                        } else {
                            PermissionUtil.requestPermission(UploadBikeActivity.this, PermissionUtil.cameraPermission);
                        }
                        // The dialog closes after any choice, even when only a permission request
                        // was started.
                        pickDialog.dismiss();
                    }
                });
                pickDialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.bn_upload:
                upload();
                break;
        }
    }

    private void upload() {
        User user = App.getInstance(this).getCurrentUser();
        Map<String, String> map = DataHandler.getNewParams("/home/uploadBikePhoto");
        map.put("tripId", tripId);
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        // The photo goes under the form field bikePicture; the field is set on the shared callback
        // each time, just before the upload.
        mCallResult.fileKeyParam = "bikePicture";
        // The upload button is enabled only after mPhoto becomes non-null, so this sends a photo
        // that was actually chosen.
        DataHandler.upLoadBitmap(this, mPhoto, map, mCallResult, CM.Report);
    }

    private DataHandler.UploadResult mCallResult = new DataHandler.UploadResult() {
        @Override
        public void handleMessage(JsonObject json) {
            // On failure, mPhoto and the enabled button stay as they are, so the user can tap
            // upload again.
            if (DataHandler.success(json)) {
                ToastUtils.showShort(UploadBikeActivity.this, "上传成功，感谢您的配合！");
                finish();
            } else {
                ToastUtils.showShort(UploadBikeActivity.this, "上传失败，请重试");
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only PermissionUtil's request code is handled here; other results go to super only.
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            if (PermissionUtil.totallyGranted(grantResults)) {
                // When permission is granted, the camera starts here and completes the choice that
                // asked for permission.
                takePhotoUri = MediaUtils.takePhoto(this);
            } else {
                ToastUtils.showShort(this, getString(R.string.no_permission_camera));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results leave the current photo unchanged.
        if (resultCode == RESULT_OK && (requestCode == CM.PICK_PHOTO || requestCode == MediaUtils.TAKE_PHOTO)) {
            // 相册的结果带在data里；拍照没有data，用takePhoto返回的Uri
            if (data != null && data.getData() != null) {
                mPhoto = data.getData();
            } else if (requestCode == MediaUtils.TAKE_PHOTO && takePhotoUri != null) {
                mPhoto = takePhotoUri;
            }
            // A result that yields no Uri leaves any earlier photo and the button state as they
            // were.
            if (mPhoto != null) {
                Glide.with(this).load(mPhoto).centerCrop().into(photoView);
                bnUpload.setEnabled(true);
            }
        }
    }
}
