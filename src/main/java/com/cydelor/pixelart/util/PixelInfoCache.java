/*
 * A process-wide static list of PixelInfo results. Null entries are skipped and duplicates kept,
 * and getPixelInfos returns the live list itself, so callers see, and can alter, later additions
 * and clears.
 */
package com.cydelor.pixelart.util;

import com.cydelor.pixelart.bean.PixelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * PixelInfo 结果缓存
 */

public class PixelInfoCache {

    private static List<PixelInfo> pixelInfos = new ArrayList<>();

    public static void addPixelInfo(PixelInfo pixelInfo){
        if(null == pixelInfo){
            return;
        }
        pixelInfos.add(pixelInfo);
    }

    public static List<PixelInfo> getPixelInfos(){
        return pixelInfos;
    }

    public static void clearPixelInfos(){
        pixelInfos.clear();
    }
}
