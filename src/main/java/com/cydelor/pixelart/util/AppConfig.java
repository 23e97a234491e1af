package com.cydelor.pixelart.util;

/**
 * Mutable static defaults shared app-wide; any assignment changes them for every reader.
 */
public class AppConfig {
    public static int screenWidth = 1080;
    public static float scaleRatio = 0.4f;
    public static float cellSize = 80f;
    public static float defaultScale = 1f;
    public static int invalidValue = -1;
    public static int maxPixelSize = 230;
    public static int maxUndoSteps = 10;
    public static int maxColorCount = 5;
    public static int gridSpacing = 3;
    public static int minZoom = 1;
}
