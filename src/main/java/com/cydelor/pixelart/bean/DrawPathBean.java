/*
 * A serializable record of one painted cell, whose equality compares every field, so that equal
 * cells match in sets and as map values.
 */
package com.cydelor.pixelart.bean;

import java.io.Serializable;

/**
 * One painted cell: where it is, the colour painted and whether that colour is wrong. The draw
 * data file is a serialized LinkedHashMap of these, keyed by addIndex, in paint order.
 */
public class DrawPathBean implements Serializable {
    /**
     * A fixed id lets saved draw data files still deserialize after compatible changes to the
     * class; changing it makes reading older files throw InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private int positionX;
    private int positionY;
    private int color;
    private int positionList;
    private int addIndex;
    private int bitmapWidth;
    private int bitmapHeight;
    private boolean error;

    public int getPositionX() {
        return positionX;
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getPositionList() {
        return positionList;
    }

    public void setPositionList(int positionList) {
        this.positionList = positionList;
    }

    public int getAddIndex() {
        return addIndex;
    }

    public void setAddIndex(int addIndex) {
        this.addIndex = addIndex;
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

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * Two beans are equal only when all eight fields match, so the same cell painted in another
     * colour or with another error flag is a different bean.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DrawPathBean)) {
            return false;
        }
        DrawPathBean other = (DrawPathBean) o;
        return positionX == other.positionX && positionY == other.positionY && color == other.color
                && positionList == other.positionList && addIndex == other.addIndex
                && bitmapWidth == other.bitmapWidth && bitmapHeight == other.bitmapHeight && error == other.error;
    }

    /**
     * Hashes six of the fields and leaves out the bitmap size, which still gives equal beans equal
     * hashes. Example: addIndex 2, color 0, positionX 1, positionY 3, positionList 0 and error
     * false give 2, 62, 1923, 59616, 1848096 and then 57290976; larger values wrap on int
     * overflow.
     */
    @Override
    public int hashCode() {
        int h = addIndex;
        h = 31 * h + color;
        h = 31 * h + positionX;
        h = 31 * h + positionY;
        h = 31 * h + positionList;
        h = 31 * h + (error ? 1 : 0);
        return h;
    }
}
