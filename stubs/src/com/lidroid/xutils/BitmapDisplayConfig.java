package com.lidroid.xutils;

/**
 * Stand-in for the xUtils fork's top-level BitmapDisplayConfig: the same display settings as
 * com.lidroid.xutils.bitmap.BitmapDisplayConfig.
 */
public class BitmapDisplayConfig extends com.lidroid.xutils.bitmap.BitmapDisplayConfig {
}
