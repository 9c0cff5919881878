/*
 * Turns rotation-vector sensor events into a heading and rotates the location marker to match.
 * onSensorChanged takes at most one event per 100 ms and converts the azimuth plus the screen
 * rotation into a counter-clockwise angle. It skips changes under 3 degrees, then turns the marker
 * by that angle plus the map bearing and notifies the listener. Callers register and unregister
 * the listener and set the marker and the bearing as the map changes.
 */
package com.pririlix.mobike.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

/**
 * 方向传感器：算出手机朝向，转动定位箭头并通知监听者
 */
public class SensorEventHelper implements SensorEventListener {
    /** 两次更新的最短间隔ms */
    private static final int TIME_SENSOR = 100;

    private final Context mContext;
    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private final OnAngleChangedListener mListener;
    private Marker mMarker;
    /**
     * Set from registerListener's result, so a failed registration can be tried again.
     */
    private boolean registered;
    /**
     * Time of the last event that passed the 100 ms check; it starts at 0, so the first event
     * passes. It is updated even when the 3-degree check then drops the event.
     */
    private long lastTime;
    /** 箭头的逆时针转角，0为正北 */
    private float mAngle;
    /**
     * Only stored here; the marker gets it on the next accepted sensor update.
     */
    private float mBearing;
    /**
     * Reused buffers for every event.
     */
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public SensorEventHelper(Context context, OnAngleChangedListener listener) {
        mContext = context;
        mListener = listener;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null on devices without a rotation-vector sensor, in which case registerSensorListener
        // does nothing.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    /**
     * 可重复调用，已注册时不再注册；没有该传感器时什么也不做
     */
    public void registerSensorListener() {
        if (registered || mSensor == null) return;
        registered = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(this);
        registered = false;
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    public Marker getCurrentMarker() {
        return mMarker;
    }

    /**
     * 地图旋转角，箭头转角 = (传感器角 + 地图旋转角) % 360
     */
    public void setMapBearing(float bearing) {
        mBearing = bearing;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        if (now - lastTime < TIME_SENSOR) return;
        lastTime = now;
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // 朝向（顺时针，0为正北）加上屏幕旋转，换成箭头的逆时针转角
        float heading = (float) Math.toDegrees(orientation[0]) + getScreenRotation();
        // The azimuth runs from -180 to 180, and the two % steps keep the result in 0..360. For
        // example, azimuth 170 on a screen turned 270 gives 440, then -80, then 280.
        float angle = ((360 - heading) % 360 + 360) % 360;
        // 变化不足3度不更新，免得箭头抖动
        if (Math.abs(angle - mAngle) < 3) return;
        mAngle = angle;
        if (mMarker != null) {
            // For example, an angle of 330 with a bearing of 45 gives 375 % 360 = 15.
            mMarker.setRotateAngle((mAngle + mBearing) % 360);
        }
        if (mListener != null) {
            mListener.onAngleChanged(mAngle);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private int getScreenRotation() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public interface OnAngleChangedListener {
        void onAngleChanged(float angle);
    }
}
