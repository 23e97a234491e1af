package com.cydelor.pixelart.view;

/**
 * What a touch on the game does. PixelFgView paints in NORMAL and erases in any other state.
 */
public enum PixelGameState {
    NORMAL
}
