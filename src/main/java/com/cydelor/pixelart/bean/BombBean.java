/*
 * Holds a position pair, a list index, an optional touch point and a direction code. Equality and
 * hash use only the list index, so two beans with the same index count as one in a set or map,
 * even when their positions or touch points differ.
 */
package com.cydelor.pixelart.bean;

public class BombBean {

    /**
     * Direction codes 0 to 4; setSearchDirection accepts any int, and nothing here checks it
     * against them.
     */
    public static final int CENTER = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;
    public static final int LEFT = 4;

    private int searchDirection;

    public int getSearchDirection() {
        return searchDirection;
    }

    public void setSearchDirection(int searchDirection) {
        this.searchDirection = searchDirection;
    }

    /**
     * Leaves the touch point at 0, 0 and the direction at 0, which equals CENTER.
     */
    public BombBean(int positionX, int positionY, int listPosition) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.listPosition = listPosition;
    }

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

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    private int positionX, positionY, listPosition;

    /**
     * The only constructor that sets the touch point.
     */
    public BombBean(int positionX, int positionY, int listPosition, float touchX, float touchY) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.listPosition = listPosition;
        this.touchX = touchX;
        this.touchY = touchY;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof BombBean)) {
            return false;
        }
        BombBean bean = (BombBean) obj;
        if (bean.listPosition == this.listPosition) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return listPosition;
    }

    private float touchX, touchY;

    public float getTouchY() {
        return touchY;
    }

    public void setTouchY(float touchY) {
        this.touchY = touchY;
    }

    public float getTouchX() {
        return touchX;
    }

    public void setTouchX(float touchX) {
        this.touchX = touchX;
    }
}
