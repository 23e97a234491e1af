/*
 * Pairs a category title with a Pager of its items. The constructor stores the given Pager by
 * reference, so later changes to that Pager show through getPixelBeans.
 */
package com.cydelor.pixelart.bean;

import com.cydelor.pixelart.bean.pager.Pager;

public class PixelTypeBean<T> {
    /**
     * -1 until setTypeId is called, since the constructor does not set it.
     */
    private int typeId = -1;
    private String typeTitle;
    private Pager<T> pixelBeans;

    public PixelTypeBean(String title, Pager<T> pixelBeans) {
        this.typeTitle = title;
        this.pixelBeans = pixelBeans;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public Pager<T> getPixelBeans() {
        return pixelBeans;
    }

    public void setPixelBeans(Pager<T> pixelBeans) {
        this.pixelBeans = pixelBeans;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
