package com.gq.jsph.mobile.doctor.ui.widget;

import android.support.v4.view.ViewPager;

/**
 * 页面指示器：跟随 ViewPager 的翻页
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
