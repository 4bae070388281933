package com.zaldetec.banner;

/** Only declared (unused) by main_acitvity_home. */
public class CyclePagerAdapter {
}
