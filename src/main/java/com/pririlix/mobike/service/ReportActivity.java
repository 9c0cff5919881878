/*
 * Collects a bike fault report. The user checks one or more fault types loaded from
 * "/home/getreporttype", may scan the bike's QR code for its number, and may add up to PHOTO_MAX
 * photos. A row in the types grid can be toggled, and the set of checked indexes held in adp turns
 * the submit button on or off. The photo row ends in an Uri.EMPTY placeholder that opens a
 * gallery-or-camera dialog. onActivityResult collects gallery, camera and scan results. reqReport
 * then either uploads the photos with the form or sends the form alone.
 */
package com.pririlix.mobike.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.pickphoto.PickPhotoActivity;
import com.pririlix.mobike.pickphoto.util.PermissionUtil;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.MediaUtils;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.recycler.BaseViewHolder;
import com.pririlix.mobike.widget.recycler.RecyclerAdapter;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerAdapter<String> adp;
    private AlertDialog dialog;
    private Uri mPhoto;
    private RecyclerAdapter<Uri> photoAdp;
    /**
     * Given to photoAdp as its data. reqReport reads photos from it and expects the chosen photos
     * first, with the Uri.EMPTY placeholder after them.
     */
    private List<Uri> uris;
    /**
     * Count of photos added so far. It is also the position where the next photo is inserted,
     * which keeps the placeholder at the end.
     */
    private int photoIndex;
    private View bnSure;
    private RecyclerView photosView;
    /**
     * Bike number cut from the last scanned code. It stays empty until a scan containing "b="
     * arrives.
     */
    private String bikeNoStr = "";
    private final int PHOTO_MAX = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_act);
        setupAppbar();
        bnSure = $(R.id.bn_sure);
        bnSure.setOnClickListener(this);
        // Stays disabled until a fault type is checked. reqReport relies on this, because it trims
        // the last comma from the type list.
        bnSure.setEnabled(false);
        $(R.id.bn_scan).setOnClickListener(this);
        List<String> allOptions = new ArrayList<>();
        adp = new RecyclerAdapter<String>(this, R.layout.list_reports, allOptions) {
            @Override
            protected void convert(BaseViewHolder helper, final String item) {
                TextView text = helper.getView(R.id.bn_check);
                text.setText(item);
                // Rows are recycled, so the activated state is set from adp's checked set on every
                // bind instead of being left over from another item.
                text.setActivated(getChecked().contains(getItemIndex(item)));
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setActivated(!v.isActivated());
                        setChecked(getItemIndex(item), v.isActivated());
                        // Re-checked on every toggle, so unchecking the last type disables submit
                        // again.
                        bnSure.setEnabled(!getChecked().isEmpty());
                    }
                });
            }
        };
        RecyclerView optionView = $(R.id.report_options);
        optionView.setLayoutManager(new GridLayoutManager(this, 2));
        // Stops the grid from taking nested scroll events, which leaves scrolling to its parent.
        optionView.setNestedScrollingEnabled(false);
        optionView.setAdapter(adp);
        uris = new ArrayList<>();
        // The placeholder has no path, so convert treats it as the add button.
        uris.add(Uri.EMPTY);
        photoAdp = new RecyclerAdapter<Uri>(this, R.layout.item_photo) {
            @Override
            protected void convert(BaseViewHolder helper, Uri item) {
                // Uri.EMPTY has no path and falls into the else branch. A real photo is drawn with
                // Glide, and its click listener is cleared because a recycled holder may still
                // carry the placeholder's listener.
                if (item != null && !TextUtils.isEmpty(item.getPath())) {
                    Glide.with(ReportActivity.this).load(item).into((ImageView) helper.itemView);
                    helper.itemView.setOnClickListener(null);
                } else {
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog();
                        }
                    });
                }
            }
        };
        photosView = $(R.id.recycler);
        photosView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photosView.setAdapter(photoAdp);
        photoAdp.setNewData(uris);
        // The types arrive asynchronously. Until then the grid is empty and submit stays disabled.
        reqReportType();
    }

    private void reqReportType() {
        Map<String, String> mp = DataHandler.getNewParams("/home/getreporttype");
        User user = App.getInstance(this).getCurrentUser();
        mp.put(CM.TOKEN, user.getToken());
        mp.put(CM.USER_ID, user.getUserId());
        DataHandler.sendRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                // Only a successful reply fills the grid; any other reply leaves it empty.
                if (DataHandler.success(json)) {
                    JsonElement ele = json.get(CM.Data);
                    List<String> list = YUtils.fromJson(ele, new TypeToken<List<String>>() {
                    }.getType());
                    adp.onLoadSuccess(list, true, false);
                }
            }
        }, false, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_scan:
                // ACTION_PICK is sent with an explicit class, so the scanner opens directly. Its
                // result comes back to onActivityResult under CM.PICK_SCAN.
                Intent it = new Intent(Intent.ACTION_PICK);
                it.setClass(this, CaptureActivity.class);
                startActivityForResult(it, CM.PICK_SCAN);
                break;
            case R.id.bn_sure:
                // Submitting needs either a scanned number or a first photo item that is not the
                // placeholder, meaning at least one photo. With neither, a toast asks the user to
                // scan the bike's QR code or upload a photo.
                if (TextUtils.isEmpty(bikeNoStr) && uris.get(0) == Uri.EMPTY) {
                    ToastUtils.showLong(this, "请扫描故障车辆二维码，若无法扫描，请上传至少一张车辆照片方便维修，谢谢配合");
                } else {
                    reqReport();
                }
                break;
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayList<CharSequence> list = new ArrayList<>();
        list.add("相册");
        list.add("拍照");
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_sex, null);
        ListView listView = rootView.findViewById(R.id.select_dialog_listview);
        listView.setAdapter(new ArrayAdapter(this, R.layout.simple_dialog_item_text, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is 相册 (album) and position 1 is 拍照 (take photo), matching the order
                // they were added to list.
                if (position == 0) {
                    YUtils.startActivityForResult(ReportActivity.this, PickPhotoActivity.class, CM.PICK_PHOTO);
                } else {
                    if (PermissionUtil.checkCameraPermission(ReportActivity.this)) {
                        // mPhoto keeps the camera's output Uri because the camera result may come
                        // back without data. onActivityResult falls back to this value.
                        mPhoto = MediaUtils.takePhoto(ReportActivity.this);
                    } else {
                        // Without permission, the photo is taken later in
                        // onRequestPermissionsResult if the user grants it.
                        PermissionUtil.requestPermission(ReportActivity.this, PermissionUtil
                                .cameraPermission);
                    }
                }
                // The dialog closes whatever was chosen. The dialog field is assigned before show,
                // so it is set by the time an item can be clicked.
                dialog.dismiss();
            }
        });
        builder.setView(rootView);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // camera permission request
            case PermissionUtil.REQUEST_CODE:
                if (PermissionUtil.totallyGranted(grantResults)) {
                    mPhoto = MediaUtils.takePhoto(this);
                } else {
                    ToastUtils.showShort(this, getString(R.string.no_permission_camera));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, so a cancelled camera or scan changes
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CM.PICK_PHOTO:
                // photo taken with the camera
                case MediaUtils.TAKE_PHOTO:
                    if (data != null && data.getData() != null) {
                        mPhoto = data.getData();
                    }
                    if (mPhoto != null) {
                        // Inserting at photoIndex keeps photos in order before the placeholder.
                        // After two photos the row is [p0, p1, EMPTY].
                        photoAdp.add(photoIndex++, mPhoto);
                    }
                    // The third photo makes the row [p0, p1, p2, EMPTY]. Removing position
                    // PHOTO_MAX (3) drops the placeholder, so no more photos can be added.
                    if (photoIndex >= PHOTO_MAX) {
                        photoAdp.remove(PHOTO_MAX);
                    }
                    break;
                case CM.PICK_SCAN:
                    TextView bikeNo = $(R.id.et_bike_no);
                    // Raw text the scanner returns in its result extras.
                    String qrStr = data.getStringExtra("s_c_r_u");
                    // Keeps the text after the last "b=", so "...?b=123" gives "123". A code
                    // without it is no bike's and is ignored.
                    if (!qrStr.contains("b=")) {
                        break;
                    }
                    bikeNoStr = qrStr.substring(qrStr.lastIndexOf("b=") + 2);
                    // The number is shown through YUtils.coverBikeNo, while the unchanged
                    // bikeNoStr is what gets sent.
                    bikeNo.setText("故障车辆编号：" + YUtils.coverBikeNo(bikeNoStr));
                    break;
            }
        }
    }

    /**
     * The same callback serves both the photo upload and the plain request. On success it thanks
     * the user and closes the screen; a failure's message is shown and the form stays.
     */
    private DataHandler.UploadResult mCallResult = new DataHandler.UploadResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (DataHandler.success(json)) {
                ToastUtils.showShort(ReportActivity.this, "感谢反馈，我们会尽快处理！");
                finish();
            }
        }
    };

    /**
     * Builds the "/home/report" form: bike number (possibly empty), the current user's longitude
     * and latitude, the remark, and the checked types joined by commas.
     */
    private void reqReport() {
        EditText remark = $(R.id.et_remark);
        User user = App.getInstance(this).getCurrentUser();
        Map<String, String> mp = DataHandler.getNewParams("/home/report");
        mp.put("bikeNo", bikeNoStr);
        mp.put("locationX", user.getLongitude());
        mp.put("locationY", user.getLatitude());
        mp.put("remark", remark.getText().toString());
        mp.put("reportPicture", "");
        // reportPicture goes out empty in the form, and fileKeyParam names that same key for the
        // upload path.
        mCallResult.fileKeyParam = "reportPicture";
        StringBuilder sb = new StringBuilder();
        for (Integer integer : adp.getChecked()) {
            sb.append(adp.getItem(integer)).append(",");
        }
        // If indexes 0 and 2 are checked among types A, B and C, the loop builds "A,C," and
        // deleteCharAt drops the trailing comma to give "A,C". The disabled submit button
        // guarantees at least one entry.
        mp.put("reportType", sb.deleteCharAt(sb.length()-1).toString());
        mp.put(CM.TOKEN, user.getToken());
        mp.put(CM.USER_ID, user.getUserId());
        // Only the photoIndex photos before the placeholder are uploaded; the shown list keeps
        // it for a retry. With three photos it is already gone.
        if (uris.get(0) != Uri.EMPTY) {
            DataHandler.upLoadBitmap(this, uris.subList(0, photoIndex).toArray(new Uri[0]), mp, mCallResult, CM.Report);
        } else {
            // With no photo, the form is sent as a plain request and handled by the same callback.
            DataHandler.sendTrueRequest(mp, this, mCallResult, true);
        }
    }
}
