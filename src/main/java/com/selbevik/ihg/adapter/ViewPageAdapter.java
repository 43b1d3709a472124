/*
 * Adds nothing to ViewPagerAdapter: the page list goes straight to its constructor, so both behave
 * alike.
 */
package com.selbevik.ihg.adapter;

import android.view.View;

import java.util.List;

/**
 * 首页分类翻页的适配器，每页是列表里的一个 View（一页分类格子），同 ViewPagerAdapter。
 */
public class ViewPageAdapter extends ViewPagerAdapter {

    public ViewPageAdapter(List<View> pageViews) {
        super(pageViews);
    }
}
