package com.cydelor.pixelart.util;

import com.cydelor.pixelart.bean.DrawPathBean;

import java.util.LinkedHashMap;

/**
 * The painted cells of the picture being coloured, process-wide, keyed by PixelInfo.addIndex in
 * paint order. Read by the game view on the UI thread and by the share views on their workers.
 */
public class DrawPathCache {
    private static final LinkedHashMap<Integer, DrawPathBean> paths = new LinkedHashMap<>();

    public static synchronized void clear() {
        paths.clear();
    }

    public static synchronized void put(int addIndex, DrawPathBean bean) {
        paths.put(addIndex, bean);
    }

    public static synchronized void remove(int addIndex) {
        paths.remove(addIndex);
    }

    public static synchronized boolean contains(int addIndex) {
        return paths.containsKey(addIndex);
    }

    public static synchronized DrawPathBean get(int addIndex) {
        return paths.get(addIndex);
    }

    /**
     * A copy, in paint order.
     */
    public static synchronized LinkedHashMap<Integer, DrawPathBean> getAll() {
        return new LinkedHashMap<>(paths);
    }

    public static synchronized int size() {
        return paths.size();
    }

    public static synchronized void setAll(LinkedHashMap<Integer, DrawPathBean> all) {
        paths.clear();
        if (all != null) {
            paths.putAll(all);
        }
    }
}
