/*
 * Shows one trip: bike number, cost, duration, end time, the rider's name and avatar, and the
 * route on an AMap map. It also offers a share dialog for a link built from a stored URL prefix
 * and the trip ID. onCreate takes the trip from a parcelled Journey or, failing that, from a plain
 * ID extra, fills in what it already knows, then requests "/user/tripdetail". The response
 * overwrites the text fields and draws the route: a missing point list, or start and end under 10
 * m apart, gives a two-point line with markers; otherwise the points go to LBSTraceClient, and
 * mTraceListener draws the processed result.
 */
package com.pririlix.mobike.usercenter.track;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.amap.api.trace.TraceOverlay;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.Journey;
import com.pririlix.mobike.bean.ShareContent;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.ui.ShareDialog;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.YUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 行程详情
 */
public class JourneyDetailAct extends BaseActivity implements View.OnClickListener{

    private MapView mapView;
    private AMap mMap;
    /**
     * Created when the detail response arrives and drawn into by both the short-route branches and
     * mTraceListener; the listener only runs after queryProcessedTrace, by which time this is set.
     */
    private TraceOverlay mTraceOverlay;

    /**
     * Formats the end time, which is taken as epoch milliseconds.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    private ShareDialog shareDialog;
    /**
     * The share link is fixed in onCreate as the CM.JourneyShare preference followed by "?tripId="
     * and the trip ID, and read later by onClick.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journey_detail_act);
        setupAppbar();

        // The current user supplies the displayed name and avatar as well as the user ID and token
        // sent with the detail request.
        User user = App.getInstance(this).getCurrentUser();
        $(R.id.share).setOnClickListener(this);

        mapView = $(R.id.map_view);
        // MapView needs onCreate forwarded before getMap(); the later lifecycle steps are
        // forwarded in the overrides below.
        mapView.onCreate(savedInstanceState);
        mMap = mapView.getMap();
        UiSettings mMapSetting = mMap.getUiSettings();
        mMapSetting.setZoomControlsEnabled(false);
        mMapSetting.setMyLocationButtonEnabled(false);

        String tripId;
        // A parcelled Journey, as sent from the trip list, gives the ID and lets the bike number
        // and cost show before the response arrives.
        Journey trip = getIntent().getParcelableExtra(CM.ExtraParcel);
        if (trip != null) {
            tripId = trip.getId();
            fillText(R.id.bike_no,YUtils.coverBikeNo(trip.getBikeNo()));
            fillText(R.id.cost_large,"￥"+trip.getCost());
        } else {
            // Without a parcel, the caller must pass the trip ID as a string extra under
            // CM.ExtraString.
            tripId = getIntent().getStringExtra(CM.ExtraString);
        }

        // For example, with a stored prefix P and trip ID 42 the link is P?tripId=42.
        url = getSharedPreferences(CM.Prefer,MODE_PRIVATE).getString(CM.JourneyShare,"") + "?tripId=" + tripId;

        fillText(R.id.user_name,user.getNickname());
        ImageView imageView = $(R.id.user_head);
        YUtils.setUserHead(this,user,imageView);

        Map<String,String> mp = DataHandler.getNewParams("/user/tripdetail");
        mp.put("tripId",tripId);
        mp.put(CM.USER_ID,user.getUserId());
        mp.put(CM.TOKEN,user.getToken());
        // The callback acts only on success; on failure, the values already filled from the parcel
        // stay on screen.
        DataHandler.sendSilenceRequest(mp,this,new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    // The trace client is fetched here, but only the branch that sends points for
                    // processing uses it.
                    LBSTraceClient mTraceClient = LBSTraceClient.getInstance(JourneyDetailAct.this);
                    JsonObject asJsonObject = json.get(CM.Data).getAsJsonObject();

                    // 行驶时间
                    String duration = YUtils.getDuration(asJsonObject.get("endTime").getAsLong() - asJsonObject.get("startTime").getAsLong());
                    // The duration comes from endTime minus startTime, both read as longs.
                    fillText(R.id.journey_duration,duration);
                    fillText(R.id.end_time,format.format(new Date(asJsonObject.get("endTime").getAsLong())));
                    fillText(R.id.bike_no,YUtils.coverBikeNo(asJsonObject.get("bikeNo").getAsString()));
                    // The amount from the server replaces the cost filled from the parcel.
                    fillText(R.id.cost_large,"￥"+asJsonObject.get("amount").getAsDouble());

                    // Each successful response gets a new overlay on the same map.
                    mTraceOverlay = new TraceOverlay(mMap);


                    // A point list builds the route from recorded points; a JSON null for
                    // locations sends control to the else branch, which draws straight from start
                    // to end.
                    if (!(asJsonObject.get("locations").isJsonNull())) {
                        List<TraceLocation> traceLocations = new ArrayList<>();
                        JsonArray array = asJsonObject.get("locations").getAsJsonArray();
                        for (int i = 0; i < array.size(); i++) {
                            JsonObject point = array.get(i).getAsJsonObject();
                            TraceLocation location = new TraceLocation();
                            // Points missing either coordinate are skipped; locationY is used as
                            // latitude and locationX as longitude.
                            if (point.get("locationY").isJsonNull() || point.get("locationX").isJsonNull()) continue;
                            location.setLatitude(point.get("locationY").getAsDouble());
                            location.setLongitude(point.get("locationX").getAsDouble());
                            traceLocations.add(location);
                        }

                        // The start point goes in at index 0 and the end point is appended, so the
                        // list runs start, recorded points, end; for example, 5 usable points plus
                        // both ends gives 7.
                        TraceLocation start = null;
                        if (!(asJsonObject.get("startPointY").isJsonNull() || asJsonObject.get("startPointX").isJsonNull())){
                            start = new TraceLocation();
                            start.setLatitude(asJsonObject.get("startPointY").getAsDouble());
                            start.setLongitude(asJsonObject.get("startPointX").getAsDouble());
                            traceLocations.add(0,start);
                        }

                        TraceLocation end = null;
                        if (!(asJsonObject.get("endPointY").isJsonNull() || asJsonObject.get("endPointX").isJsonNull())){
                            end = new TraceLocation();
                            end.setLatitude(asJsonObject.get("endPointY").getAsDouble());
                            end.setLongitude(asJsonObject.get("endPointX").getAsDouble());
                            traceLocations.add(end);
                        }

                        // Unless both ends are present, nothing is drawn, even if recorded points
                        // exist.
                        if (start == null || end == null) return;

                        LatLng startpoint = new LatLng(asJsonObject.get("startPointY").getAsDouble(), asJsonObject.get("startPointX").getAsDouble());
                        LatLng endpoint = new LatLng(asJsonObject.get("endPointY").getAsDouble(), asJsonObject.get("endPointX").getAsDouble());
                        // calculateLineDistance returns metres. When start and end are under 10 m
                        // apart, trace processing is skipped and a two-point line at zoom 20 with
                        // start and end markers is drawn instead.
                        if (AMapUtils.calculateLineDistance(startpoint,endpoint) < 10) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startpoint,20));
                            List<LatLng> latLngs = new ArrayList<>();
                            latLngs.add(startpoint);
                            latLngs.add(endpoint);
                            mTraceOverlay.add(latLngs);
                            mTraceOverlay.zoopToSpan();
                            mMap.addMarker(new MarkerOptions().position(startpoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.point_start)));
                            mMap.addMarker(new MarkerOptions().position(endpoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.point_end)));
                        } else {
                            // Line ID 1 comes back as lineID in mTraceListener, which draws the
                            // processed route.
                            mTraceClient.queryProcessedTrace(1, traceLocations, 1, mTraceListener);
                        }

                    } else {
                        // Without a start point nothing is drawn; a missing end point falls back to
                        // the start point.
                        if (asJsonObject.get("startPointY").isJsonNull() || asJsonObject.get("startPointX").isJsonNull()) return;
                        // Here the route is only the start point and the end point, with no
                        // recorded points between them.
                        LatLng start = new LatLng(asJsonObject.get("startPointY").getAsDouble(), asJsonObject.get("startPointX").getAsDouble());
                        LatLng end;
                        if (!(asJsonObject.get("endPointY").isJsonNull() || asJsonObject.get("endPointX").isJsonNull())){
                            end = new LatLng(asJsonObject.get("endPointY").getAsDouble(), asJsonObject.get("endPointX").getAsDouble());
                        } else {
                            // With no end point, both ends are the start point, so the line has
                            // zero length and both markers sit on one spot.
                            end = new LatLng(asJsonObject.get("startPointY").getAsDouble(), asJsonObject.get("startPointX").getAsDouble());
                        }
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start,20));
                        List<LatLng> latLngs = new ArrayList<>();
                        latLngs.add(start);
                        latLngs.add(end);
                        mTraceOverlay.add(latLngs);
                        mTraceOverlay.zoopToSpan();
                        mMap.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.drawable.point_start)));
                        mMap.addMarker(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.drawable.point_end)));
                    }
                }
            }
        });

    }

    /**
     * Handles the results of queryProcessedTrace. Segments are added to the overlay as they
     * arrive; on finish, the camera fits the whole line and markers are placed on its first and
     * last points.
     */
    private TraceListener mTraceListener = new TraceListener() {
        @Override
        public void onRequestFailed(int i, String s) {
            // On failure, the message from the trace client is shown as a toast.
            mTraceOverlay.setTraceStatus(3);
            ToastUtils.showShort(JourneyDetailAct.this,s);
        }

        @Override
        public void onTraceProcessing(int lineID, int index, List<LatLng> segments) {
            mTraceOverlay.setTraceStatus(1);
            mTraceOverlay.add(segments);
        }

        @Override
        public void onFinished(int lineID, List<LatLng> linepoints, int distance, int waitingTime) {
            mTraceOverlay.setTraceStatus(2);
            mTraceOverlay.setDistance(distance);
            mTraceOverlay.setWaitTime(waitingTime);
            // Fits the camera to the processed points, not to the raw start and end.
            zoopToSpan(linepoints);

            // The markers use the processed line's first and last points, so they can differ from
            // the server's start and end coordinates.
            mMap.addMarker(new MarkerOptions().position(linepoints.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.point_start)));
            mMap.addMarker(new MarkerOptions().position(linepoints.get(linepoints.size()-1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.point_end)));
        }
    };

    /**
     * 转换原轨迹点为可在Map中绘制的点
     */
    public List<LatLng> traceLocationToMap(List<TraceLocation>traceLocationList) {
        // Copies each point's latitude and longitude in order into a new list; an empty input
        // gives an empty list.
        List<LatLng> mapList = new ArrayList<LatLng>();
        for(TraceLocation location:traceLocationList){
            LatLng latlng = new LatLng(location.getLatitude(),location.getLongitude());
            mapList.add(latlng);
        }
        return mapList;
    }

    /**
     * 最佳到可视化 范围
     */
    private void zoopToSpan(List<LatLng> linepoints) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // A null or empty list leaves the camera where it is.
        if (linepoints == null || linepoints.size() == 0) {
            return;
        }
        for (LatLng latLng : linepoints) {
            builder.include(latLng);
        }
        try {
            // The bounds cover every point, with 100 dp of padding converted to pixels; if build()
            // throws IllegalStateException, the camera is left unchanged.
            LatLngBounds latLngBounds = builder.build();
            if (latLngBounds.northeast != null && latLngBounds.southwest != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, YUtils.dipTopx(this,100)));
            } else {
                // If the bounds lack a corner, the camera centres on the first point at zoom 20.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(linepoints.get(0),20));
            }
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state is saved with the activity's state so that mapView.onCreate can restore it.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView gets each activity lifecycle step forwarded; resume, pause and destroy here
        // match the onCreate call above.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The dialog is built on the first tap and reused after that; url is already set by then
        // because onCreate set it.
        if (shareDialog == null) {
            // The content is the link, a title saying a ride was completed in the app, and a line
            // with the app name and a riding slogan.
            ShareContent shareContent = new ShareContent(
                    url,
                    "我在【" + getString(R.string.app_name) + "】完成了一次骑行，快来围观吧！",
                    getString(R.string.app_name) + "，爱骑行，享生活。"
            );
            shareDialog = ShareDialog.newInstance(shareContent);

        }
        shareDialog.show(getSupportFragmentManager(),null);
    }
}
