/*
 * Pages through a fixed list of ImageViews, one view per page, and passes a tap on any page to
 * OnPageClickListener along with its position. Each view is its own page key: instantiateItem adds
 * it to the container and returns it, isViewFromObject compares by identity, and destroyItem
 * removes it again.
 */
package com.telvorix.zuji;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<ImageView> mViews;
    private OnPageClickListener listener;

    public ViewPagerAdapter(List<ImageView> views, OnPageClickListener listener) {
        this.mViews = views;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView view = mViews.get(position);
        // A new listener is set each time the page is instantiated, and it captures that page's
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPageClick(v, position);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
