/*
 * Stand-in for the AMap map SDK's AMap controller (the map SDK is a native renderer, not available
 * here): keeps the markers, circles, lines, UI settings and camera in memory. Camera updates are
 * applied at once and reported to the camera listener (onCameraChange, then onCameraChangeFinish;
 * while the map view is paused, the last move is reported after it resumes);
 * enabling my-location activates the LocationSource (deactivated when disabled or when the map
 * view is destroyed); a marker's info window is the view the InfoWindowAdapter builds, shown inside
 * the MapView.
 */
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private OnCameraChangeListener cameraListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;
    private LocationSource locationSource;
    private boolean myLocationEnabled, sourceActive, paused, cameraMoved;
    private int myLocationType;
    private Location myLocation;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void remove(Marker marker) {
            if (infoWindowMarker == marker) {
                view.removeView(infoWindow);
                infoWindow = null;
                infoWindowMarker = null;
            }
            markers.remove(marker);
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (!markers.contains(marker) || infoWindowAdapter == null) return;
            View v = infoWindowAdapter.getInfoWindow(marker);
            if (v == null) v = infoWindowAdapter.getInfoContents(marker);
            if (v == null) return;
            if (infoWindow != null) view.removeView(infoWindow);
            infoWindow = v;
            infoWindowMarker = marker;
            view.addView(v);
        }
    };

    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        setSourceActive(false);
        locationSource = source;
        setSourceActive(myLocationEnabled);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        setSourceActive(enabled);
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerHost, options);
        markers.add(marker);
        return marker;
    }

    /** the markers on the map, in the order they were added */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        return line;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight());
        cameraMoved = true;
        notifyCamera();
    }

    /** no animation is drawn here, so this is the same as moveCamera */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * While the map view is paused the camera listener is told nothing; once the resume is over it
     * hears of the last move.
     */
    void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) handler.post(new Runnable() {
            @Override
            public void run() {
                notifyCamera();
            }
        });
    }

    private void notifyCamera() {
        if (paused || !cameraMoved || cameraListener == null) return;
        cameraMoved = false;
        cameraListener.onCameraChange(camera);
        cameraListener.onCameraChangeFinish(camera);
    }

    /** the map view is destroyed: the location source stops */
    void destroy() {
        setSourceActive(false);
    }

    private void setSourceActive(boolean active) {
        if (locationSource == null || active == sourceActive) return;
        sourceActive = active;
        if (active) locationSource.activate(myLocationListener);
        else locationSource.deactivate();
    }
}
