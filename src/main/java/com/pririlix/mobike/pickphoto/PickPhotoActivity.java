/*
 * Shows local photos in a three-column grid and returns a chosen or captured image to its caller,
 * cropping it first when asked. loadPhoto starts the presenter once storage access is held, and
 * the folders arrive in onMediaResult. That method fills the album popup and shows the media of
 * the selected folder, and picking another album swaps the grid contents. An item with a negative
 * id acts as a camera tile, which needs camera permission. A picked or captured image is returned
 * directly unless the launching intent's action is "customactioncrophoto". In that case a crop is
 * started and its Uri is returned once request code 929 returns. takePhotoUri and cropPhotoUri carry
 * state between launching these external activities and onActivityResult.
 */
package com.pririlix.mobike.pickphoto;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pririlix.mobike.R;
import com.pririlix.mobike.pickphoto.loader.MediaResultCallback;
import com.pririlix.mobike.pickphoto.model.LocalMedia;
import com.pririlix.mobike.pickphoto.model.LocalMediaFolder;
import com.pririlix.mobike.pickphoto.presenters.PhotoPresenterImpl;
import com.pririlix.mobike.pickphoto.util.BitmapUtil;
import com.pririlix.mobike.pickphoto.util.PermissionUtil;
import com.pririlix.mobike.pickphoto.util.UriUtil;
import com.pririlix.mobike.pickphoto.widget.AlbumPopupWindow;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.utils.MediaUtils;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.recycler.BaseViewHolder;
import com.pririlix.mobike.widget.recycler.RecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PickPhotoActivity extends BaseActivity implements MediaResultCallback, View.OnClickListener{
    
    private final int COLUMNS = 3;
    
    private PhotoPresenterImpl photoPresenter;
    
    private Intent mIntent;
    
    /**
     * takePhotoUri is set when the camera is launched and cropPhotoUri when a crop is launched, and
     * onActivityResult reads both; they are kept in the saved state.
     */
    private Uri takePhotoUri,cropPhotoUri;
    
    private RecyclerAdapter<LocalMedia> photoAdp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_photo_act);
        setupAppbar();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mIntent = getIntent();
        if (savedInstanceState != null) {
            takePhotoUri = savedInstanceState.getParcelable("takePhotoUri");
            cropPhotoUri = savedInstanceState.getParcelable("cropPhotoUri");
        }
        albumPopupWindow = new AlbumPopupWindow(this);
        photoAdp = new RecyclerAdapter<LocalMedia>(PickPhotoActivity.this, R.layout.list_pickphoto) {
            @Override
            protected void convert(BaseViewHolder helper, final LocalMedia item) {
                View wrapView = helper.getView(R.id.wrap);
                // Each cell is one third of the screen width, which matches the 3-column grid. For
                // example, a 1080 px screen gives 360 px cells.
                wrapView.getLayoutParams().height = YUtils.getScreenWidth(mContext)/COLUMNS;
                ImageView photo = helper.getView(R.id.photo_thumbview);
                // The same file-scheme Uri is used both to load the thumbnail and as the result
                // returned to the caller.
                final Uri uri = UriUtil.generatorUri(item.getPath(), "file");
                // A negative id marks the camera tile rather than a stored image.
                if(item.getId() < 0) {
                    photo.setScaleType(ImageView.ScaleType.CENTER);
                    photo.setImageResource(R.drawable.ic_report_camera);
                    helper.setVisible(R.id.tv_take_photo,true);
                }else{
                    helper.setVisible(R.id.tv_take_photo,false);
                    photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(mContext).load(uri).error(R.drawable.default_image).into(photo);
                }
                photo.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(item.getId() < 0){
                            // The camera opens only if permission is already held. Otherwise a
                            // request is made, and the permission callback opens the camera once
                            // it is granted.
                            if (PermissionUtil.checkCameraPermission(PickPhotoActivity.this)){
                                takePhotoUri = MediaUtils.takePhoto(PickPhotoActivity.this);
                            }else{
                                PermissionUtil.requestPermission(PickPhotoActivity.this, PermissionUtil.cameraPermission);
                            }
                        }else{
                            // A corrupted image is rejected with a toast instead of being returned
                            // or cropped.
                            if (BitmapUtil.checkImgCorrupted(item.getPath())) {
                                ToastUtils.showShort(mContext, "文件已损坏");
                            }
                            else{
                                pickPhoto(uri);
                            }
                        }
                    }
                });
            }
        };
        RecyclerView recyclerView = $(R.id.recycler);
        recyclerView.setAdapter(photoAdp);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        albumPopupWindow.setAnchorView($(R.id.anchor));
        albumPopupWindow.setOnItemClickListener(mAlbumItemClicker);
        loadPhoto();
        $(R.id.bn_choose_photo).setOnClickListener(this);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For this code, the camera opens only if every requested permission was granted.
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            if (PermissionUtil.totallyGranted(grantResults)) {
                takePhotoUri = MediaUtils.takePhoto(PickPhotoActivity.this);
            } else {
                ToastUtils.showShort(this, getString(R.string.no_permission_camera));
            }
        }else if (requestCode == 1 && PermissionUtil.totallyGranted(grantResults)){
            photoPresenter.initialized(PhotoPresenterImpl.SCAN_PHOTO);
        }
    }

    private void loadPhoto() {
        // The presenter is created before the permission check, so it exists whether loading
        // starts now or in the permission callback.
        photoPresenter = new PhotoPresenterImpl(this, this);
        // 请求读取SD卡图片的权限
        if (!PermissionUtil.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
        } else {
            photoPresenter.initialized(PhotoPresenterImpl.SCAN_PHOTO);
        }
    }
    
    private void setNewListPhoto(List<LocalMedia> photos){
        // The adapter receives its own list, separate from the folder's media list.
        List<LocalMedia> data = new ArrayList<>();
        data.addAll(photos);
        photoAdp.setNewData(data);
    }
    
    @Override
    public void onMediaResult(List<LocalMediaFolder> directories, int type) {
        albumPopupWindow.addData(directories);
        // The album chosen earlier is kept across reloads but reset to 0 when out of range. For
        // example, index 5 with 3 folders becomes 0. At least one folder is needed, because index
        // 0 is read in that case.
        int pos = albumPopupWindow.getSelectedIndex();
        if(pos >= directories.size()){//超标
            pos = 0;
            albumPopupWindow.setSelectedIndex(pos);
        }
        setNewListPhoto(directories.get(pos).getMedias());

    }
    
    private AlbumPopupWindow albumPopupWindow;
    
    private AdapterView.OnItemClickListener mAlbumItemClicker = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Storing the index keeps this album selected when onMediaResult delivers a later
            // reload.
            albumPopupWindow.setSelectedIndex(position);
            setNewListPhoto(albumPopupWindow.getItem(position).getMedias());
            albumPopupWindow.dismiss();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bn_choose_photo://从相册选择
                albumPopupWindow.show();
                break;
        }
    }
    
    private void setMyResultOK(Uri data){
        Intent it = new Intent();
        // A null Uri still yields RESULT_OK, with an intent that has no data, and the activity
        // always finishes.
        if (data!=null){
            it.setData(data);
        }
        setResult(RESULT_OK,it);
        finish();
    }
    
    private void pickPhoto(Uri uri) {
        // The launching intent's action chooses between cropping and returning directly. The
        // caller's extras are passed to the crop.
        if ("customactioncrophoto".equals(mIntent.getAction())) {
            cropPhotoUri = MediaUtils.cropPhoto(uri, this, mIntent.getExtras());
        } else {
            setMyResultOK(uri);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("takePhotoUri", takePhotoUri);
        outState.putParcelable("cropPhotoUri", cropPhotoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the picker stays open.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case MediaUtils.TAKE_PHOTO://拍照
                // takePhotoUri is null if the camera was never launched from this screen, and
                // then nothing is returned.
                if (takePhotoUri != null) {
                    if ("customactioncrophoto".equals(mIntent.getAction())) {
                        cropPhotoUri = MediaUtils.cropPhoto(takePhotoUri, this, mIntent.getExtras());
                    } else {
                        setMyResultOK(takePhotoUri);
                    }
                }
                break;
            case MediaUtils.CROP_PHOTO:
                // cropPhotoUri is null if no crop was started here, and setMyResultOK then returns
                // an empty intent.
                setMyResultOK(cropPhotoUri);
                break;
        }
    }

}
