/*
 * Reports a fault with the current bike ride and ends the ride on success. The report types come
 * from "/home/getreporttype" and fill a two-column grid where the user checks types. The submit
 * button stays disabled until at least one type is checked. A horizontal strip holds up to
 * PHOTO_MAX photos followed by an add cell, which opens showDialog for the album or the camera.
 * onActivityResult inserts each returned photo before the add cell. Submitting posts to
 * "/home/repair", with or without the photos, and mCallResult handles either reply. On success it
 * clears the order on the shared User, caches it and restarts MainActivity as a fresh task.
 */
package com.pririlix.mobike.service;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.Button;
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
import com.pririlix.mobike.home.MainActivity;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.pickphoto.PickPhotoActivity;
import com.pririlix.mobike.pickphoto.util.PermissionUtil;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.usercenter.track.LocationTraceService;
import com.pririlix.mobike.usercenter.track.TraceDataBase;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.MediaUtils;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.recycler.BaseViewHolder;
import com.pririlix.mobike.widget.recycler.RecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportRepairActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as a field so the list's item click can dismiss the dialog that contains it.
     */
    private AlertDialog dialog;
    /**
     * Backing list for the photo strip: picked photos first, then Uri.EMPTY as the add cell, which
     * is added in onCreate.
     */
    private List<Uri> uris;
    private RecyclerView photosView;
    private RecyclerAdapter<String> adp;
    private RecyclerAdapter<Uri> photoAdp;
    private Button bnSure;
    /**
     * Set in onClick just before the request is sent, and read by mCallResult when the reply
     * arrives, so a reply must follow a submit.
     */
    private User user;
    private final int PHOTO_MAX = 3;
    /**
     * Count of photos added so far, which is also the index where the next photo goes, just before
     * the add cell.
     */
    private int photoIndex;
    /**
     * Where the camera writes its photo, set by MediaUtils.takePhoto; onActivityResult reads it
     * when the result intent carries no URI.
     */
    private Uri mPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_repair);
        setupAppbar();
        $(R.id.bn_contact_service).setOnClickListener(this);
        $(R.id.hints).setOnClickListener(this);
        bnSure = $(R.id.bn_report_repair);
        bnSure.setOnClickListener(this);
        bnSure.setEnabled(false);
        // Check state lives in the adapter, keyed by item index, not in the view, so recycled
        // cells are re-bound from getChecked() each time.
        adp = new RecyclerAdapter<String>(this, R.layout.list_reports) {
            @Override
            protected void convert(BaseViewHolder helper, final String item) {
                TextView text = helper.getView(R.id.bn_check);
                text.setText(item);
                text.setActivated(getChecked().contains(getItemIndex(item)));
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles this type and re-evaluates the submit button, so it is enabled
                        // exactly while one or more types are checked.
                        v.setActivated(!v.isActivated());
                        setChecked(getItemIndex(item), v.isActivated());
                        bnSure.setEnabled(!getChecked().isEmpty());
                    }
                });
            }
        };
        RecyclerView optionView = $(R.id.recycler);
        optionView.setLayoutManager(new GridLayoutManager(this, 2));
        optionView.setNestedScrollingEnabled(false);
        optionView.setAdapter(adp);
        uris = new ArrayList<>();
        // The placeholder has no path, so convert below renders it as the add cell.
        uris.add(Uri.EMPTY);
        photoAdp = new RecyclerAdapter<Uri>(this, R.layout.item_photo) {
            @Override
            protected void convert(BaseViewHolder helper, Uri item) {
                if (item != null && !TextUtils.isEmpty(item.getPath())) {
                    Glide.with(ReportRepairActivity.this).load(item).into((ImageView) helper.itemView);
                    // Clears any click listener left over from a view holder that earlier showed
                    // the add cell.
                    helper.itemView.setOnClickListener(null);
                } else {                                            // photo-add cell.
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog();
                        }
                    });
                }
            }
        };
        photosView = $(R.id.photo_recycler);
        photosView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photosView.setAdapter(photoAdp);
        photoAdp.setNewData(uris);

        reqReportType();
    }

    /**
     * Sends the token and user id; on success the data array is parsed as strings and loaded into
     * the grid. On a failed reply nothing changes, so the grid stays empty and submit stays
     * disabled.
     */
    private void reqReportType() {
        Map<String, String> mp = DataHandler.getNewParams("/home/getreporttype");
        User user = App.getInstance(this).getCurrentUser();
        mp.put(CM.TOKEN, user.getToken());
        mp.put(CM.USER_ID, user.getUserId());
        DataHandler.sendRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    JsonElement ele = json.get(CM.Data);
                    List<String> list = YUtils.fromJson(ele, new TypeToken<List<String>>() {}.getType());
                    adp.onLoadSuccess(list, true, false);
                }
            }
        }, false, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_contact_service:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in. If no service
                // number is stored, the URI is just "tel:" with no number.
                Uri data = Uri.parse("tel:" + getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.ServiceNumber, ""));
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.bn_report_repair:
                // Stops here when openGpsIfNot returns false, because the report sends the user's
                // longitude and latitude.
                if (!YUtils.openGpsIfNot(this)) {
                    return;
                }
                EditText remark = $(R.id.et_remark);
                user = App.getInstance(this).getCurrentUser();
                Map<String, String> map = DataHandler.getNewParams("/home/repair");
                map.put("bikeNo", user.getBikeNo());
                map.put("locationX", user.getLongitude());
                map.put("locationY", user.getLatitude());
                map.put("orderId", user.getOrderId());
                map.put("remark", remark.getText().toString());
                map.put("reportPicture", "");
                // Names the upload field under which upLoadBitmap attaches the photos; the empty
                // value stays when no photo is sent.
                mCallResult.fileKeyParam = "reportPicture";
                StringBuilder sb = new StringBuilder();
                // Maps checked indices to type names and joins them with commas, then drops the
                // trailing comma. Example: types ["A","B","C"] with 0 and 2 checked give "A,C,"
                // and then "A,C". The button's enabled state ensures at least one index, so
                // deleteCharAt never sees an empty builder.
                for (Integer i : adp.getChecked()) {
                    sb.append(adp.getItem(i)).append(",");
                }
                map.put("reportType", sb.deleteCharAt(sb.length() - 1).toString());
                map.put(CM.TOKEN, user.getToken());
                map.put(CM.USER_ID, user.getUserId());
                // Compares by reference against the placeholder. If the first entry is not the add
                // cell, at least one photo was picked, and only the photoIndex photos before the
                // add cell are uploaded; the shown list keeps it for a retry.
                if (uris.get(0) != Uri.EMPTY) {
                    DataHandler.upLoadBitmap(this, uris.subList(0, photoIndex).toArray(new Uri[0]), map, mCallResult, CM.Report);
                } else {
                    DataHandler.sendTrueRequest(map, this, mCallResult, true);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Offers two choices. Position 0 opens PickPhotoActivity for CM.PICK_PHOTO, and any other
     * position takes a photo with the camera. Both results come back through onActivityResult.
     */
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
                if (position == 0) {
                    YUtils.startActivityForResult(ReportRepairActivity.this, PickPhotoActivity.class, CM.PICK_PHOTO);
                } else {
                    if (PermissionUtil.checkCameraPermission(ReportRepairActivity.this)) {
                        mPhoto = MediaUtils.takePhoto(ReportRepairActivity.this);
                    } else {
                        // When permission is requested instead, onRequestPermissionsResult takes
                        // the photo once it is granted.
                        PermissionUtil.requestPermission(ReportRepairActivity.this, PermissionUtil.cameraPermission);
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setView(rootView);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shared by the upload and the plain request paths. A failed reply does nothing, so the user
     * stays on this screen and can submit again.
     */
    private DataHandler.UploadResult mCallResult = new DataHandler.UploadResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (DataHandler.success(json)) {

                // Ends the ride's location tracking and wipes its stored trace before the order
                // fields are cleared.
                stopService(new Intent(ReportRepairActivity.this, LocationTraceService.class));
                clearLocationtrace();
                user.setOrderId("");
                user.setBikeNo("");
                user.setUnlockNo("");
                user.setOrderStartTime(0);
                // Expects the data member to be an object; userBalance is optional and only
                // updates the balance when present.
                JsonObject asJsonObject = json.get(CM.Data).getAsJsonObject();
                if (asJsonObject.has("userBalance")) {
                    user.setBalance(asJsonObject.get("userBalance").getAsDouble());
                }
                App.getInstance(ReportRepairActivity.this).cacheUser();
                ToastUtils.showShort(ReportRepairActivity.this, "您的反馈我们已经收到，我们会尽快处理~");
                // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so
                // back cannot return to this report or to the finished ride.
                Intent it = new Intent(ReportRepairActivity.this, MainActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(it);
                finish();
            }
        }
    };

    /**
     * Runs deleteAll on a new thread so the database work stays off the main thread. It uses the
     * application context, so the delete does not depend on this activity.
     */
    private void clearLocationtrace() {
        new Thread() {
            @Override
            public void run() {
                TraceDataBase dataBase = new TraceDataBase(
                        getApplicationContext());
                dataBase.deleteAll();
            }
        }.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            if (PermissionUtil.totallyGranted(grantResults)) {
                // Only called after the grant, when showDialog could not take the photo directly.
                mPhoto = MediaUtils.takePhoto(this);
            } else ToastUtils.showShort(this, getString(R.string.no_permission_camera));
        }
    }

    /**
     * A picker result carries its URI in the intent, while a camera result falls back to mPhoto.
     * Inserting at photoIndex keeps the add cell last. Example: after the third photo the list is
     * [p1, p2, p3, add] and photoIndex is 3, which reaches PHOTO_MAX, so index 3, the add cell, is
     * removed and no more photos can be added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == CM.PICK_PHOTO ||
                requestCode == MediaUtils.TAKE_PHOTO)) {
            if (data != null && data.getData() != null) {
                mPhoto = data.getData();
            }
            if (mPhoto != null) {
                photoAdp.add(photoIndex++, mPhoto);
            }
            if (photoIndex >= PHOTO_MAX) {
                photoAdp.remove(PHOTO_MAX);
            }
        }
    }
}
