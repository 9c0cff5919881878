/*
 * Holds one image's MediaStore id and file path; both are set once in the constructor and only
 * read afterwards.
 */
package com.pririlix.mobike.pickphoto.model;

/**
 * 本地图片；id为负数的是"拍照"入口
 */
public class LocalMedia {

    private long id;
    private String path;

    public LocalMedia(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
