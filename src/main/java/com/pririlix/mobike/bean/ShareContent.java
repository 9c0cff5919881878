/*
 * Carries a share link, title and text as a Parcelable, so the three can travel together in an
 * Intent or Bundle.
 */
package com.pririlix.mobike.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享的内容：链接、标题、描述
 */
public class ShareContent implements Parcelable {
    private String url;
    private String title;
    private String content;

    public ShareContent(String url, String title, String content) {
        this.url = url;
        this.title = title;
        this.content = content;
    }

    /**
     * Reads the fields back in the same order that writeToParcel writes them; changing one order
     * without the other swaps the values.
     */
    protected ShareContent(Parcel in) {
        url = in.readString();
        title = in.readString();
        content = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(content);
    }

    /**
     * The framework uses CREATOR to rebuild instances and arrays when unparcelling, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<ShareContent> CREATOR = new Creator<ShareContent>() {
        @Override
        public ShareContent createFromParcel(Parcel in) {
            return new ShareContent(in);
        }

        @Override
        public ShareContent[] newArray(int size) {
            return new ShareContent[size];
        }
    };
}
