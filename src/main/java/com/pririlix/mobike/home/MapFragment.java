/*
 * Shows an AMap map centred on the user, with a heading-rotated location marker and accuracy
 * circle, and plots nearby bikes fetched from the server. When the map activates the
 * LocationSource, a location client is created, permission is checked and continuous location
 * starts. Each successful fix moves the marker and circle and stores the coordinates on the
 * current User. While updateCamera is set, a fix also requests bikes and animates the camera.
 * Camera-finish events record the screen centre and re-request bikes after a pan; cbBike replaces
 * the bike markers and puts the count into the location marker's snippet, which the info window
 * adapter displays.
 */
package com.pririlix.mobike.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.Bike;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.pickphoto.util.PermissionUtil;
import com.pririlix.mobike.service.ReportActivity;
import com.pririlix.mobike.ui.AppbarFragment;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.SensorEventHelper;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.YUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Acts as click handler for the overlay buttons and as the receiver of heading updates from
 * SensorEventHelper; the map callbacks live in the anonymous fields below.
 */
public class MapFragment extends AppbarFragment implements View.OnClickListener, SensorEventHelper.OnAngleChangedListener {
    private static final String TAG = "MapFragment";
    private MapView mMapView;
    private AMap mMap;
    private UiSettings mMapSetting;
    private SensorEventHelper mSensorHelper;

    /**
     * Set by the locate button and by activation, consumed and reset by the next successful fix;
     * reqBikeNumber also reads it to choose between the fix and the screen centre.
     */
    private boolean updateCamera = false;
    /**
     * True from when a bike request is sent until the info window is next drawn; the flag is
     * cleared there, not when the response arrives.
     */
    private boolean counting;
    /**
     * Holds the stored user coordinates until the first fix, and stays null if neither exists, in
     * which case reqBikeNumber sends nothing.
     */
    private LatLng mLocation = null;
    /**
     * Zoom of the previous finished camera move, starting at ZOOM (17), used to tell a pan from a
     * zoom.
     */
    private float screenZoom = ZOOM; //屏幕高度相对中心点对应的缩放度
    /**
     * Stays (0, 0) until the first onCameraChangeFinish, so a request sent before then with
     * updateCamera false carries those coordinates.
     */
    private LatLonPoint mCenterPoint = new LatLonPoint(0, 0); //屏幕中心点经纬度

    private LocationSource.OnLocationChangedListener mLocationChangedListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * The marker and circle are created together on the first fix and only repositioned
     * afterwards.
     */
    private Marker mMarker;
    private Circle mCircle;

    /**
     * Created lazily by the first successful bike response.
     */
    private List<Marker> mBikeMarkers;

    /*ui 相关*/
    public static final int ZOOM = 17;

    /**
     * Attaches an empty arguments bundle; the fragment reads nothing from it.
     */
    public static MapFragment newInstance() {

        Bundle args = new Bundle();

        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    @SuppressWarnings("all")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.map_frag, container, false);
        mMapView = root.findViewById(R.id.map_view);

        /*以存在的经纬度数据告诉地图没定位前，以最后获取到的经纬度显示地图中心*/
        User user = App.getInstance(getContext()).getCurrentUser();
        // Both strings must be non-empty; onLocationChanged writes them as decimal doubles, so
        // they parse back here.
        if (!TextUtils.isEmpty(user.getLatitude()) && !TextUtils.isEmpty(user.getLongitude())) {
            double lat = Double.parseDouble(user.getLatitude());
            double lng = Double.parseDouble(user.getLongitude());
            mLocation = new LatLng(lat, lng);
        }

        /*初始化地图*/
        mMapView.onCreate(savedInstanceState);
        // The map listeners and UI settings are configured only while mMap has not yet been
        // obtained.
        if (mMap == null) {
            mMap = mMapView.getMap();
            mMap.setLocationSource(mLocationSource);// 设置定位监听
            mMap.setOnCameraChangeListener(mCameraListener);
            mMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            mMap.setMyLocationType(2);// 设置定位的类型，可以由定位、跟随或地图根据面向方向旋转几种
            mMap.setInfoWindowAdapter(mInfoWindowAdapter);
            mMapSetting = mMap.getUiSettings();
            mMapSetting.setZoomControlsEnabled(false);//缩放按钮不显示
            mMapSetting.setMyLocationButtonEnabled(false);//定位按钮
            mMapSetting.setLogoPosition(2);//logo位置
        }

        // The helper delivers headings to onAngleChanged and rotates whatever marker it is given.
        mSensorHelper = new SensorEventHelper(getContext(), this);
        mSensorHelper.registerSensorListener();

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        $(R.id.locate_progree).setOnClickListener(this);
        $(R.id.bn_locate).setOnClickListener(this);
        $(R.id.bn_customer_service).setOnClickListener(this);

        //让定位图标向上飘到中心
        final View centerLocate = $(R.id.center_locate);
        // Posting defers the measurement until after layout, when getHeight is non-zero; shifting
        // up by half the height puts the icon's bottom at the map centre, e.g. height 60 gives
        // translation minus 30 (integer division).
        centerLocate.post(new Runnable() {
            @Override
            public void run() {
                float translationY = centerLocate.getTranslationY();
                int measuredHeight = centerLocate.getHeight();
                centerLocate.setTranslationY(translationY - measuredHeight / 2);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state, which it reads back in onCreate(savedInstanceState).
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // After onPause the helper is null, so a new one is built here and handed the existing
        // location marker so rotation resumes.
        if (null != mSensorHelper) {
            mSensorHelper.registerSensorListener();
        } else {
            mSensorHelper = new SensorEventHelper(getContext(), this);
            mSensorHelper.registerSensorListener();
            if (mSensorHelper.getCurrentMarker() == null && mMarker != null) {
                mSensorHelper.setCurrentMarker(mMarker);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the helper stops sensor work while hidden; setupLocationStyle and the camera
        // listener both check it for null.
        if (null != mSensorHelper) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Releases the location client if deactivate has not already done so.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_customer_service:
                // ReportActivity opens only when openGpsIfNot returns true.
                if (YUtils.openGpsIfNot(getActivity())) {
                    YUtils.startActivity(getActivity(), ReportActivity.class);
                }
                break;
            case R.id.bn_locate:
                // Set before location starts so the next fix recentres the camera and refreshes
                // the bike count.
                updateCamera = true;
                if (PermissionUtil.checkLocationPermission(getActivity())) {
                    startLocation(false);
                } else {
                    requestPermissions(PermissionUtil.locationPermission, PermissionUtil.REQUEST_CODE);
                }
                break;
            case R.id.locate_progree:
                // Requests the bike count manually; it does nothing until a location is known.
                reqBikeNumber(mLocation);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            // Location starts whenever partiallyGranted accepts the results; otherwise only a
            // toast is shown.
            if (PermissionUtil.partiallyGranted(grantResults)) {
                startLocation(false);
            } else {
                ToastUtils.showShort(getContext(), "定位权限未打开");
            }
        }
    }

    /**
     * The map calls activate when the location layer is enabled and deactivate when it no longer
     * needs updates.
     */
    private LocationSource mLocationSource = new LocationSource() {
        @Override
        public void activate(OnLocationChangedListener listener) {
            // mLocationListener forwards fixes only while this listener is non-null, so fixes
            // arriving after deactivate are ignored.
            mLocationChangedListener = listener;
            if (mLocationClient == null) {
                mLocationClient = new AMapLocationClient(getContext());
                mLocationClient.setLocationListener(mLocationListener);

                // Without permission the request goes through requestPermissions, and
                // onRequestPermissionsResult starts location when PermissionUtil.REQUEST_CODE is granted.
                if (PermissionUtil.checkLocationPermission(getActivity())) {
                    startLocation(false);
                } else {
                    requestPermissions(PermissionUtil.locationPermission, PermissionUtil.REQUEST_CODE);
                }
                // Ensures the first fix after activation centres the camera and loads bikes.
                updateCamera = true;
            }
        }

        @Override
        public void deactivate() {
            // Clearing the listener first makes any late callback fail the null check in
            // onLocationChanged.
            mLocationChangedListener = null;
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
            mLocationClient = null;
        }
    };

    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (mLocationChangedListener != null && aMapLocation != null) {
                // An error code of 0 marks a successful fix; any other code is dropped and the
                // previous location is kept.
                if (aMapLocation.getErrorCode() == 0) {
                    mLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    // Must run before the two lines below, because on the first fix mCircle and
                    // mMarker are still null until it creates them.
                    setupLocationStyle();
                    mCircle.setCenter(mLocation);
                    mMarker.setPosition(mLocation);

                    User user = App.getInstance(getContext()).getCurrentUser(); //本地存储最新的地理数据
                    // Stored as strings so onCreateView can parse them back before the next fix.
                    user.setLatitude("" + mLocation.latitude);
                    user.setLongitude("" + mLocation.longitude);
                    user.setDistrict(aMapLocation.getDistrict());
                    user.setSubdistrict(aMapLocation.getStreet());

                    if (updateCamera) {
                        // Runs while updateCamera is still true, so the request carries the fix's
                        // coordinates instead of the screen centre; resetting the flag first would
                        // change that.
                        reqBikeNumber(mLocation);
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLocation, ZOOM));
                        updateCamera = false;
                    }
                }
            }
        }
    };

    /*定位的设置*/
    private void startLocation(boolean once) {
        // A running client is stopped and restarted with its current options; otherwise the
        // options are built and applied before the first start.
        if (mLocationClient.isStarted()) mLocationClient.stopLocation();
        else {
            setLocationOptions();
            mLocationClient.setLocationOption(mLocationOption);
        }
        mLocationClient.startLocation();
    }

    /*定位设置项*/
    private void setLocationOptions() {
        // Options are built once and reused: high-accuracy mode with cache and Wi-Fi scan, GPS not
        // preferred, a fix every 5000 ms and sensor use enabled.
        if (mLocationOption == null) {
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationCacheEnable(true);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setGpsFirst(false);
            mLocationOption.setWifiScan(true);
            mLocationOption.setInterval(5 * 1000);
            mLocationOption.setSensorEnable(true);
        }
    }

    /*在地图指定位置设置探针显示*/
    private void setupLocationStyle() {
        // Runs only on the first fix; later fixes only move the existing marker and circle.
        if (mMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(mLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gps_mark));

            mMarker = mMap.addMarker(markerOptions);
            // Horizontally centred, with the anchor 62% down the icon's height.
            mMarker.setAnchor(0.5f, 0.62f);
            // A 100-metre circle with alpha 51 of 255, about 20% opacity, and no stroke.
            mCircle = mMap.addCircle(new CircleOptions().
                    center(mLocation).
                    radius(100).
                    fillColor(Color.argb(51, 39, 75, 159)).
                    strokeWidth(0));

            // The helper is null while paused; onResume gives the new helper this marker.
            if (mSensorHelper != null) mSensorHelper.setCurrentMarker(mMarker);
        }
    }

    /*查询附近车辆*/
    private void reqBikeNumber(LatLng location) {
        // A null location sends nothing and leaves counting unchanged.
        if (location != null) {
            counting = true;
            Map<String, String> mp = DataHandler.getNewParams("/home/index");

            User user = App.getInstance(getContext()).getCurrentUser();
            mp.put("bikeType", "");
            // locationX carries longitude and locationY latitude, either from the fix or from the
            // recorded screen centre.
            mp.put("locationX", updateCamera ? "" + location.longitude : "" + mCenterPoint.getLongitude());
            mp.put("locationY", updateCamera ? "" + location.latitude : "" + mCenterPoint.getLatitude());

            mp.put(CM.TOKEN, user.getToken());
            mp.put(CM.USER_ID, user.getUserId());

            // Tagged with TAG so onCameraChangeFinish can cancel pending requests before issuing a
            // new one.
            DataHandler.sendRequest(mp, getContext(), cbBike, false, false, true, TAG);
        }
    }

    private VolleyRequest.CallResult cbBike = new VolleyRequest.CallResult() {
        @Override
        public void handleMessage(JsonObject json) {

            // Only a success code is handled; old bike markers are removed first so repeated
            // requests don't stack markers.
            if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                clearBikeMarkers();
                if (mBikeMarkers == null) mBikeMarkers = new ArrayList<>();

                List<Bike> bikes = YUtils.fromJson(json.get(CM.Data), new TypeToken<List<Bike>>() {
                }.getType());

                for (Bike bike : bikes) {
                    // location_y is used as latitude and location_x as longitude, matching how the
                    // request sends them.
                    LatLng latLng = new LatLng(bike.getLocation_y(), bike.getLocation_x());
                    Marker marker = mMap.addMarker(new MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bike_mark)));
                    mBikeMarkers.add(marker);
                }
                // The location marker's info window shows this count.
                if (mMarker != null) mMarker.setSnippet(String.valueOf(bikes.size()));
            }
        }
    };

    /*** 定位传感器 ***/
    private float sensorAngle = 0;

    /**
     * Only stores the heading; the marker's rotation is applied on the next camera change.
     */
    @Override
    public void onAngleChanged(float angle) {
        sensorAngle = angle;
    }

    /*** 地图的监听位置变改变 ***/
    private AMap.OnCameraChangeListener mCameraListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            //照相机在变化中箭头更新角度
            float bearing = cameraPosition.bearing;
            if (mSensorHelper != null) mSensorHelper.setMapBearing(bearing);
            // The modulo keeps the sum in range, e.g. sensor 300 plus bearing 90 gives 390 % 360 =
            // 30.
            float angle = (sensorAngle + bearing) % 360;
            if (mMarker != null) {
                mMarker.setRotateAngle(angle);
            }
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            /*记录屏幕缩放度，经纬度以便为发送末端坐标做准备*/
            mCenterPoint.setLatitude(cameraPosition.target.latitude);
            mCenterPoint.setLongitude(cameraPosition.target.longitude);
            // An unchanged zoom means a pan: zoom 17 to 17 cancels pending requests and sends a
            // new one, while 17 to 18 only records the new zoom.
            if (cameraPosition.zoom == screenZoom) {
                VolleyRequest.cancelRequest(TAG); //防止过多重复请求
                // mLocation only gates the request here; the coordinates sent come from
                // mCenterPoint unless updateCamera is set.
                reqBikeNumber(mLocation); //以定位点为参照
            }

            screenZoom = cameraPosition.zoom;//保存
        }
    };

    //点击地图定位标记 弹出窗口信息
    private AMap.InfoWindowAdapter mInfoWindowAdapter = new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            // A fresh view is inflated on every call.
            View infoWindow = getActivity().getLayoutInflater().inflate(R.layout.gps_info_window, null);
            TextView textView = infoWindow.findViewById(R.id.info_text);

            // The first window drawn after a request shows the calculating text and clears the
            // flag, so the next opening shows the count.
            if (counting) {
                textView.setText("正在计算周围车辆……");
                counting = false;
            } else {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append("您周围车辆数量约为");
                /*让数字变成特定色*/
                String content = marker.getSnippet();
                // Only the location marker carries a count; other markers get no window.
                if (content == null) return null;
                SpannableString ss = new SpannableString(content);
                // The span covers the whole count string, e.g. "12" is coloured from 0 to 2.
                ss.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ssb.append(ss);
                ssb.append("辆");
                textView.setText(ssb);
            }
            return infoWindow;
        }

        /*不自定义窗口内容*/
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    /*清空地图上所有车辆标志*/
    private void clearBikeMarkers() {
        // Each marker is removed from the map and then from the list through the iterator, leaving
        // an empty list that cbBike reuses.
        if (mBikeMarkers != null) {
            ListIterator<Marker> it = mBikeMarkers.listIterator();
            while (it.hasNext()) {
                it.next().remove();
                it.remove();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the request and result codes of every returned activity result as a toast.
        ToastUtils.showShort(getContext(), "code " + requestCode + "  " + resultCode);
    }
}
