package com.cydelor.pixelart.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.util.PrefsUtil;
import com.cydelor.pixelart.util.SpKeys;

import hk.pix.editer.R;

/**
 * Magic wand button: an icon with a selected state and a count badge, like BombView. It keeps the
 * last count it was given, which may be below 0.
 */
public class MagicView extends BombView {

    private int magicCount;

    public MagicView(Context context, AttributeSet attrs) {
        super(context, attrs, R.drawable.selector_magic_button, R.string.str_magic_wand);
    }

    /**
     * Takes the screen's clicks and shows the stored count of magic uses.
     */
    public void attach(OnClickListener listener) {
        setOnClickListener(listener);
        setMagicCount(PrefsUtil.getInt(SpKeys.Keys.magicKey, AppConfig.defaultMagicCount));
    }

    public void setMagicCount(int count) {
        magicCount = count;
        setBombCount(count);
    }

    public int getMagicCount() {
        return magicCount;
    }
}
