/*
 * Holds one tab's name, its two icon names and its two image URLs as plain strings. It implements
 * Parcelable so that TabBar can receive it inside a Bundle.
 */
package com.jalnorio.webkit.wtymainframekit.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One tab of the tab bar; passed to TabBar in a Bundle and parsed from the configuration JSON. */
public class BasicConfigBean implements Parcelable {
    private String tabName;
    private String tabIcon;
    private String selectIcon;
    private String imageUrl;
    private String selectIamgeUrl;

    /**
     * Creates an empty tab whose fields stay null until the setters fill them.
     */
    public BasicConfigBean() {
    }

    /**
     * The reads must follow writeToParcel's order exactly. If a field is added or moved on only
     * one side, every later value shifts into the wrong field.
     */
    protected BasicConfigBean(Parcel in) {
        tabName = in.readString();
        tabIcon = in.readString();
        selectIcon = in.readString();
        imageUrl = in.readString();
        selectIamgeUrl = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR when it rebuilds the object from a
     * Bundle, so it must stay public, static and named this way.
     */
    public static final Creator<BasicConfigBean> CREATOR = new Creator<BasicConfigBean>() {
        @Override
        public BasicConfigBean createFromParcel(Parcel in) {
            return new BasicConfigBean(in);
        }

        @Override
        public BasicConfigBean[] newArray(int size) {
            return new BasicConfigBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so fields that were never
        // set pass through unchanged.
        dest.writeString(tabName);
        dest.writeString(tabIcon);
        dest.writeString(selectIcon);
        dest.writeString(imageUrl);
        dest.writeString(selectIamgeUrl);
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setTabIcon(String tabIcon) {
        this.tabIcon = tabIcon;
    }

    public void setSelectIcon(String selectIcon) {
        this.selectIcon = selectIcon;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSelectIamgeUrl(String selectIamgeUrl) {
        this.selectIamgeUrl = selectIamgeUrl;
    }

    public String getTabName() {
        return tabName;
    }

    public String getTabIcon() {
        return tabIcon;
    }

    public String getSelectIcon() {
        return selectIcon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSelectIamgeUrl() {
        return selectIamgeUrl;
    }
}
