/*
 * Holds one pixel picture's data: id, title, resource URL, a label string of tag codes, a local
 * image path, background, foreground and drawing-data paths, and a group type. Tags are tested by
 * substring search on labels and removed by string replacement. It converts to and from PixelBean
 * field by field, travels as a Parcelable, and equals any other MData with the same id.
 */
package com.cydelor.pixelart.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MData implements Parcelable {

    /**
     * Tag codes searched for inside labels; each has-check tests only whether its code occurs
     * anywhere in the string.
     */
    public static final String NEW_TAG = "1";

    public static final String VIP_TAG = "2";

    public static final String AD_TAG = "3";
    public static final String SHARE_TAG = "4";

    private int id;

    private String title;

    private String resourcesUrl;

    private String labels;

    private String localPath;

    /**
     * Reads and writes groupType.
     */
    public int getType() {
        return groupType;
    }

    public void setType(int type) {
        this.groupType = type;
    }

    private String bgImagePath;

    private String frImagePath;

    private String drawDataPath;

    private int groupType;//图片类型


    private int featureTpeId;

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

    public String getResourcesUrl() {
        return resourcesUrl;
    }

    public void setResourcesUrl(String resourcesUrl) {
        this.resourcesUrl = resourcesUrl;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean hasNewTag() {
        if (labels != null && labels.contains(NEW_TAG)) {
            return true;
        }
        return false;
    }

    public boolean hasVipTag() {
        if (labels != null && labels.contains(VIP_TAG)) {
            return true;
        }
        return false;
    }

    public boolean hasAdTag() {
        if (labels != null && labels.contains(AD_TAG)) {
            return true;
        }
        return false;
    }
    public boolean hasShareTag() {
        if (labels != null && labels.contains(SHARE_TAG)) {
            return true;
        }
        return false;
    }

    public String getBgImagePath() {
        return bgImagePath;
    }

    public void setBgImagePath(String bgImagePath) {
        this.bgImagePath = bgImagePath;
    }

    public String getFrImagePath() {
        return frImagePath;
    }

    public void setFrImagePath(String frImagePath) {
        this.frImagePath = frImagePath;
    }

    public String getDrawDataPath() {
        return drawDataPath;
    }

    public void setDrawDataPath(String drawDataPath) {
        this.drawDataPath = drawDataPath;
    }

    /**
     * Tries the tag with a leading comma, then with a trailing comma, then alone, and replaces
     * every occurrence of the first form found. For labels "1,2", removing "2" gives "1" and
     * removing "1" gives "2". Returns false when labels or tag is null or when the tag is absent.
     */
    public boolean removeTag(String tag) {
        if (labels != null && tag != null) {
            if (labels.contains(","+tag)) {
                labels = labels.replace(","+tag, "");
                return true;
            } else if(labels.contains(tag + ",")) {
                labels = labels.replace(tag + ",", "");
                return true;
            } else if (labels.contains(tag)) {
                labels = labels.replace(tag, "");
                return true;
            }
        }
        return false;
    }

    /**
     * True when the URL contains _Local_ or starts with pixel_image; false for a null URL.
     */
    public boolean isLocalResource() {
        if (resourcesUrl != null && (resourcesUrl.contains("_Local_") || resourcesUrl.startsWith("pixel_image"))) {
            return true;
        }
        return false;
    }



    /**
     * Compares ids only; all other fields may differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof MData)) {
            return false;
        }
        MData bean = (MData) obj;
        return getId() == bean.getId();
    }

    /**
     * Depends only on id, so instances that are equal under equals get the same hash.
     */
    @Override
    public int hashCode() {
        return this.id * 2^4;
    }

    /**
     * Field order here must match the Parcel constructor below, which reads the values back one by
     * one in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.resourcesUrl);
        dest.writeString(this.labels);
        dest.writeString(this.localPath);
        dest.writeString(this.bgImagePath);
        dest.writeString(this.frImagePath);
        dest.writeString(this.drawDataPath);
        dest.writeInt(this.groupType);
    }

    public MData() {
    }

    protected MData(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.resourcesUrl = in.readString();
        this.labels = in.readString();
        this.localPath = in.readString();
        this.bgImagePath = in.readString();
        this.frImagePath = in.readString();
        this.drawDataPath = in.readString();
        this.groupType = in.readInt();
    }

    public static final Creator<MData> CREATOR = new Creator<MData>() {
        public MData createFromParcel(Parcel source) {
            return new MData(source);
        }

        public MData[] newArray(int size) {
            return new MData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites each field listed here with the given PixelBean's value; a null bean throws
     * NullPointerException.
     */
    public void setPixelBean(PixelBean bean) {

        setId(bean.getId());
        setLabels(bean.getLabels());
        setBgImagePath(bean.getBgImagePath());
        setFrImagePath(bean.getFrImagePath());
        setLocalPath(bean.getLocalPath());
        setResourcesUrl(bean.getResourcesUrl());
        setTitle(bean.getTitle());
        setDrawDataPath(bean.getDrawDataPath());
        setType(bean.getGroupType());
    }

    /**
     * Clears only the three saved-file paths; id, labels, URL and local path stay as they are.
     */
    public void deletePixel() {
        setBgImagePath(null);
        setDrawDataPath(null);
        setFrImagePath(null);
    }

    /**
     * Builds a new PixelBean, not an MData, holding the values of the same fields that
     * setPixelBean reads, so the two methods convert in opposite directions.
     */
    public PixelBean clone() {
        PixelBean bean = new PixelBean();
        bean.setId(getId());
        bean.setLabels(getLabels());
        bean.setBgImagePath(getBgImagePath());
        bean.setFrImagePath(getFrImagePath());
        bean.setLocalPath(getLocalPath());
        bean.setResourcesUrl(getResourcesUrl());
        bean.setTitle(getTitle());
        bean.setDrawDataPath(getDrawDataPath());
        bean.setGroupType(getType());
        return bean;
    }

    @Override
    public String toString() {
        return "MData{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", resourcesUrl='" + resourcesUrl + '\'' +
                ", labels='" + labels + '\'' +
                ", localPath='" + localPath + '\'' +
                ", bgImagePath='" + bgImagePath + '\'' +
                ", frImagePath='" + frImagePath + '\'' +
                ", drawDataPath='" + drawDataPath + '\'' +
                ", groupType=" + groupType +
                ", featureTpeId=" + featureTpeId +
                '}';
    }

    public int getFeatureTypeId() {
        return featureTpeId;
    }

    public void setFeatureTypeId(int featureTpeId) {
        this.featureTpeId = featureTpeId;
    }
}
