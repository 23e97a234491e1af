/*
 * Parcelable model of one pixel-art item: an id, a title, a resource URL, a labels string holding
 * tag codes, and paths to a cover image, background and foreground images and saved drawing data.
 * The has...Tag methods and removeTag read and edit labels as plain text, and isLocalResource
 * classifies resourcesUrl. Equality rests on id alone. writeToParcel and the Parcel constructor
 * must keep the same field order. setPixelBean, clone and copyFromMData each copy fields one by
 * one, so a new field has to be added to every one of them.
 */
package com.cydelor.pixelart.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PixelBean implements Parcelable {
    /**
     * Tag codes looked for inside labels. A tag counts as present when its code occurs anywhere in
     * the string, so labels "1,3" reports both the new and the ad tag.
     */
    public static final String NEW_TAG = "1";
    public static final String VIP_TAG = "2";
    public static final String AD_TAG = "3";
    public static final String SHARE_TAG = "4";
    public static final String RATE_UNLOCK_TAG = "5";
    /**
     * Filled from MData.getType() in copyFromMData rather than from a same-named getter.
     */
    private int groupType;
    private int id;
    private String title;
    private String resourcesUrl;
    /**
     * Comma-separated tag codes such as "1,2". When null, every has...Tag check returns false and
     * removeTag does nothing.
     */
    private String labels;
    private String localPath;  //本地封面图 ；
    private String bgImagePath;  //背景图；
    private String frImagePath;   //前景图
    private String drawDataPath;  //绘制文件。
    private int featureTypeId;

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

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

    /**
     * Plain substring search rather than a token match, so labels "1,4" makes both this and
     * hasShareTag return true.
     */
    public boolean hasNewTag() {
        if (labels == null) {
            return false;
        }
        return labels.contains(NEW_TAG);
    }

    public boolean hasVipTag() {
        if (labels == null) {
            return false;
        }
        return labels.contains(VIP_TAG);
    }

    public boolean hasAdTag() {
        if (labels == null) {
            return false;
        }
        return labels.contains(AD_TAG);
    }

    public boolean hasShareTag() {
        if (labels == null) {
            return false;
        }
        return labels.contains(SHARE_TAG);
    }

    public boolean hasRateUnLockTag() {
        if (labels == null) {
            return false;
        }
        return labels.contains(RATE_UNLOCK_TAG);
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
     * Tries the comma-prefixed form first so the separator is removed with the tag. On "1,2,3",
     * removeTag("2") finds ",2" and leaves "1,3". On "2,3" it falls through to "2," and leaves
     * "3". On "2" alone the bare match leaves an empty string. String.replace drops every
     * occurrence of the matched form, and true means labels was changed.
     */
    public boolean removeTag(String tag) {
        if (labels == null || tag == null) {
            return false;
        }

        if (labels.contains("," + tag)) {
            labels = labels.replace("," + tag, "");
            return true;
        } else if (labels.contains(tag + ",")) {
            labels = labels.replace(tag + ",", "");
            return true;
        } else if (labels.contains(tag)) {
            labels = labels.replace(tag, "");
            return true;
        }
        return false;
    }

    public boolean isLocalResource() {
        if (resourcesUrl == null) {
            return false;
        } else {
            return resourcesUrl.contains("_Local_") || resourcesUrl.startsWith("pixel_image");
        }
    }

    /**
     * Only ids are compared, so two beans with different paths or labels but the same id are
     * equal, and List.contains or indexOf will match on id.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof PixelBean)) {
            return false;
        }
        return this.getId() == ((PixelBean) object).getId();
    }

    @Override
    public int hashCode() {
        // Evaluates as (id * 2) ^ 4 because * binds tighter than ^; for example, id 5 gives 10 ^ 4
        // = 14. It depends on id only, which keeps it consistent with equals.
        return id * 2 ^ 4;
    }

    public PixelBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly: id first,
        // then the seven strings, then groupType and featureTypeId.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.resourcesUrl);
        dest.writeString(this.labels);
        dest.writeString(this.localPath);
        dest.writeString(this.bgImagePath);
        dest.writeString(this.frImagePath);
        dest.writeString(this.drawDataPath);
        dest.writeInt(this.groupType);
        dest.writeInt(this.featureTypeId);
    }

    protected PixelBean(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.resourcesUrl = in.readString();
        this.labels = in.readString();
        this.localPath = in.readString();
        this.bgImagePath = in.readString();
        this.frImagePath = in.readString();
        this.drawDataPath = in.readString();
        this.groupType = in.readInt();
        this.featureTypeId = in.readInt();
    }

    /**
     * Required by Parcelable so Android can rebuild beans from a Parcel; it delegates to the
     * protected constructor.
     */
    public static final Parcelable.Creator<PixelBean> CREATOR = new Parcelable.Creator<PixelBean>() {
        @Override
        public PixelBean createFromParcel(Parcel source) {
            return new PixelBean(source);
        }

        @Override
        public PixelBean[] newArray(int size) {
            return new PixelBean[size];
        }
    };

    /**
     * @param pixelBean
     * 将bean拷贝到本对象
     */
    public void setPixelBean(PixelBean pixelBean) {
        // Overwrites all ten fields of this bean, and a null argument throws NullPointerException.
        // String fields end up referencing the source's immutable String objects.
        this.setId(pixelBean.getId());
        this.setLabels(pixelBean.getLabels());
        this.setBgImagePath(pixelBean.getBgImagePath());
        this.setFrImagePath(pixelBean.getFrImagePath());
        this.setLocalPath(pixelBean.getLocalPath());
        this.setResourcesUrl(pixelBean.getResourcesUrl());
        this.setTitle(pixelBean.getTitle());
        this.setDrawDataPath(pixelBean.getDrawDataPath());
        this.setGroupType(pixelBean.getGroupType());
        this.setFeatureTypeId(pixelBean.getFeatureTypeId());
    }

    /**
     * 删除绘制数据
     */
    public void deletePixel() {
        // Clears only the background, drawing-data and foreground paths. Id, title, labels, cover
        // path and resource URL stay, so the bean still identifies the same item.
        setBgImagePath(null);
        setDrawDataPath(null);
        setFrImagePath(null);
    }

    @Override
    public PixelBean clone() {
        // Builds the copy through the no-argument constructor and setters rather than
        // super.clone(), copying the same ten fields as setPixelBean.
        PixelBean pixelBean = new PixelBean();
        pixelBean.setId(getId());
        pixelBean.setLabels(getLabels());
        pixelBean.setBgImagePath(getBgImagePath());
        pixelBean.setFrImagePath(getFrImagePath());
        pixelBean.setLocalPath(getLocalPath());
        pixelBean.setResourcesUrl(getResourcesUrl());
        pixelBean.setTitle(getTitle());
        pixelBean.setDrawDataPath(getDrawDataPath());
        pixelBean.setGroupType(getGroupType());
        pixelBean.setFeatureTypeId(getFeatureTypeId());
        return pixelBean;
    }


    @Override
    public String toString() {
        return "PixelBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", resourcesUrl='" + resourcesUrl + '\'' +
                ", labels='" + labels + '\'' +
                ", localPath='" + localPath + '\'' +
                ", bgImagePath='" + bgImagePath + '\'' +
                ", frImagePath='" + frImagePath + '\'' +
                ", drawDataPath='" + drawDataPath + '\'' +
                ", groupType=" + groupType +
                ", featureTypeId=" + featureTypeId +
                '}';
    }


    public void copyFromMData(MData mData) {
        // Copies nine fields, leaving title unchanged, so a bean filled this way keeps whatever
        // title it already had.
        this.setGroupType(mData.getType());
        this.setId(mData.getId());
        this.setLabels(mData.getLabels());
        this.setBgImagePath(mData.getBgImagePath());
        this.setFrImagePath(mData.getFrImagePath());
        this.setLocalPath(mData.getLocalPath());
        this.setResourcesUrl(mData.getResourcesUrl());
        this.setDrawDataPath(mData.getDrawDataPath());
        this.setFeatureTypeId(mData.getFeatureTypeId());
    }

    public int getFeatureTypeId() {
        return featureTypeId;
    }

    public void setFeatureTypeId(int featureTypeId) {
        this.featureTypeId = featureTypeId;
    }

}
