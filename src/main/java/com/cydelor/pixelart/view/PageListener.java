/*
 * An interface that adds nothing to ViewPager.OnPageChangeListener; implementers receive exactly
 * its page-change callbacks.
 */
package com.cydelor.pixelart.view;

import android.support.v4.view.ViewPager;

public interface PageListener extends ViewPager.OnPageChangeListener {
}
