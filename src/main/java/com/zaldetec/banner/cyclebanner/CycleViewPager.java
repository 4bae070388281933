package com.zaldetec.banner.cyclebanner;

/** Only declared (unused) by main_acitvity_home. */
public class CycleViewPager {
}
