/*
 * Plain mutable holder for one pixel's index (as a number and as text), its source value, an added
 * index, a total count and the width and height of a bitmap. No setter validates a value or links
 * it to another field. So pixelIndex and pixelIndexStr, or totalNum and the bitmap size, agree
 * only if callers set them to agree.
 */
package com.cydelor.pixelart.bean;

public class PixelInfo {
    private int pixelIndex;
    private String pixelIndexStr;
    private int pixelSrcData;
    private int addIndex;

    private int totalNum;
    private int bitmapWidth;
    private int bitmapHeight;


    public int getPixelIndex() {
        return pixelIndex;
    }

    public void setPixelIndex(int pixelIndex) {
        this.pixelIndex = pixelIndex;
    }

    public String getPixelIndexStr() {
        return pixelIndexStr;
    }

    public void setPixelIndexStr(String pixelIndexStr) {
        this.pixelIndexStr = pixelIndexStr;
    }

    public int getPixelSrcData() {
        return pixelSrcData;
    }

    public void setPixelSrcData(int pixelSrcData) {
        this.pixelSrcData = pixelSrcData;
    }

    public int getAddIndex() {
        return addIndex;
    }

    public void setAddIndex(int addIndex) {
        this.addIndex = addIndex;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    /**
     * Prints all seven fields, so the output is only as consistent as the values the callers
     * stored.
     */
    @Override
    public String toString() {
        return "PixelInfo{" +
                "pixelIndex=" + pixelIndex +
                ", pixelIndexStr='" + pixelIndexStr + '\'' +
                ", pixelSrcData=" + pixelSrcData +
                ", addIndex=" + addIndex +
                ", totalNum=" + totalNum +
                ", bitmapWidth=" + bitmapWidth +
                ", bitmapHeight=" + bitmapHeight +
                '}';
    }
}
