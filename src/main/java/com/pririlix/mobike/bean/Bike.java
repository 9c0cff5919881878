/*
 * Holds the coordinates of one nearby bike as read-only values filled from the server's JSON.
 */
package com.pririlix.mobike.bean;

/**
 * 附近的车辆（/home/index），字段名即服务器的JSON键
 */
public class Bike {

    private double location_x; /*经度*/
    private double location_y; /*纬度*/

    public double getLocation_x() {
        return location_x;
    }

    public double getLocation_y() {
        return location_y;
    }
}
