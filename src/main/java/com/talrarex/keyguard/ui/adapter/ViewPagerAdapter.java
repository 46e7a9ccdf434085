/*
 * Pager adapter whose pages are ready-made views from a caller's list. Each view is added to the
 * container as its own page object and removed again when the page is destroyed.
 */
package com.talrarex.keyguard.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Held by reference, so changes to the caller's list show up as pages after
     * notifyDataSetChanged.
     */
    public List<View> mDatas;

    public ViewPagerAdapter(List<View> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    /**
     * POSITION_NONE makes the pager destroy and re-instantiate every page on notifyDataSetChanged,
     * so list edits always appear.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(mDatas.get(position));
        return mDatas.get(position);
    }
}
