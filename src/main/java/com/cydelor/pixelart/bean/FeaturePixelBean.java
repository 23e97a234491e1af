/*
 * Carries one featured entry between components as a Parcelable: id, title, type, preview image
 * URL, background and title colours, and a nested MData with the entry's pixel data. Several
 * accessors have names unlike their fields: getPreviewImgUrl reads url, getPixelBean reads mData
 * and getBgColor reads color.
 */
package com.cydelor.pixelart.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FeaturePixelBean implements Parcelable {

    private int id;
    private String title;
    private int type;
    private String url;
    private MData mData;
    private String color;
    private String titleColor;

    public FeaturePixelBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same place in both, or later values are read from the wrong slots.
     */
    protected FeaturePixelBean(Parcel in) {
        id = in.readInt();
        title = in.readString();
        type = in.readInt();
        url = in.readString();
        // MData's class loader lets the nested Parcelable be recreated; a null mData written by
        // writeParcelable comes back as null.
        mData = in.readParcelable(MData.class.getClassLoader());
        color = in.readString();
        titleColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeParcelable(mData, flags);
        dest.writeString(color);
        dest.writeString(titleColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild single beans and arrays of them from a Parcel.
     */
    public static final Creator<FeaturePixelBean> CREATOR = new Creator<FeaturePixelBean>() {
        @Override
        public FeaturePixelBean createFromParcel(Parcel in) {
            return new FeaturePixelBean(in);
        }

        @Override
        public FeaturePixelBean[] newArray(int size) {
            return new FeaturePixelBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPreviewImgUrl() {
        return url;
    }

    public void setPreviewImgUrl(String url) {
        this.url = url;
    }

    public MData getPixelBean() {
        return mData;
    }

    public void setPixelBean(MData mData) {
        this.mData = mData;
    }

    public String getBgColor() {
        return color;
    }

    public void setBgColor(String color) {
        this.color = color;
    }

    /**
     * Includes the nested MData's own toString output.
     */
    @Override
    public String toString() {
        return "FeaturePixelBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", mType=" + type +
                ", url='" + url + '\'' +
                ", mData=" + mData +
                ", color='" + color + '\'' +
                ", titleColor='" + titleColor + '\'' +
                '}';
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }
}
