/*
 * Mutable static settings shared across the app: screen width, scale values, cell size, color
 * limits, grid spacing and default counts, which any class may reassign at runtime.
 */
package com.cydelor.pixelart.util;

public class AppConfig {
    public static int screenWidth = 1080;
    public static float scaleRatio = 0.4f;
    public static float cellSize = 80f;
    public static float defaultScale = 1f;
    public static int blankColor = -1;
    public static int nearWhiteLimit = 230;
    public static int rewardTipCount = 10;
    public static int maxColorCount = 5;
    public static int gridSpacing = 3;
    public static int defaultMagicCount = 1;
}
