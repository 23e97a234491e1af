/*
 * Subclasses Glide's AppGlideModule without overriding any of its methods.
 */
package com.cydelor.pixelart;

import com.bumptech.glide.module.AppGlideModule;

public class GlideConfiguration extends AppGlideModule {
}
