/*
 * Holds one bike trip record (id, amount spent, start time, status, bike number) as plain mutable
 * fields and carries it between Android components through a Parcel. The Parcel constructor and
 * writeToParcel must agree on field order, and CREATOR is the entry point Android uses to rebuild
 * instances, singly or as arrays.
 */
package com.pririlix.mobike.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用车记录
 */
public class Journey implements Parcelable {

    private String tripId; /*行程ID*/
    private float amount; /*骑行消费金额*/
    private long startTime; /*用车开始时间*/
    private int status; /*行程状态*/
    private String bikeNo; /*车牌号*/

    /**
     * The cost accessors read and write amount, the time accessors startTime, and the id accessors
     * tripId, so callers never see the field names.
     */
    public float getCost() {
        return amount;
    }

    public void setCost(float cost) {
        this.amount = cost;
    }

    public long getTime() {
        return startTime;
    }

    public void setTime(long time) {
        this.startTime = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Journey() {
    }

    public String getBikeNo() {
        return bikeNo;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public String getId() {
        return tripId;
    }

    public void setId(String tripId) {
        this.tripId = tripId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (String, float, long, int,
     * String); reordering either side shifts every later value into the wrong field.
     */
    protected Journey(Parcel in) {
        tripId = in.readString();
        amount = in.readFloat();
        startTime = in.readLong();
        status = in.readInt();
        bikeNo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tripId);
        dest.writeFloat(amount);
        dest.writeLong(startTime);
        dest.writeInt(status);
        dest.writeString(bikeNo);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Journey> CREATOR = new Parcelable.Creator<Journey>() {
        @Override
        public Journey createFromParcel(Parcel in) {
            return new Journey(in);
        }

        @Override
        public Journey[] newArray(int size) {
            return new Journey[size];
        }
    };
}
