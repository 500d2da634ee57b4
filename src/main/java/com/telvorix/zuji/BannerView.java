/*
 * A ViewPager that moves forward every 3 seconds. It wraps around by expecting the adapter to
 * place a copy page at each end.
 */
package com.telvorix.zuji;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

//循环幻灯片：第一页和最后一页是副本
public class BannerView extends ViewPager {

    private Handler handler = new Handler();
    /**
     * The runnable posts itself again after each step, so a single post keeps the slides moving
     * until onDetachedFromWindow removes it.
     */
    private Runnable next = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1);
            handler.postDelayed(this, 3000);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                //滑动停下后从副本跳到真页
                if (state == SCROLL_STATE_IDLE) {
                    int count = getAdapter().getCount();
                    if (getCurrentItem() == 0) {
                        setCurrentItem(count - 2, false);
                    } else if (getCurrentItem() == count - 1) {
                        setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Starts on page 1, the first real page, because page 0 is a copy.
        setCurrentItem(1, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.postDelayed(next, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
