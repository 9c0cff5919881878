/*
 * Groups the images of one gallery bucket with its id, display name and cover path; callers fill
 * it through setters and add images straight into the list that getMedias returns.
 */
package com.pririlix.mobike.pickphoto.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册目录
 */
public class LocalMediaFolder {

    private String bucketId;
    private String name;
    private String coverPath;
    /**
     * Created with the object and never replaced, so callers can add to it without a null check.
     */
    private List<LocalMedia> medias = new ArrayList<>();

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /**
     * 不为null，返回的是目录自身的列表
     */
    public List<LocalMedia> getMedias() {
        return medias;
    }
}
