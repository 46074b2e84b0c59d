/*
 * Wraps a ViewPager and a dot row in a RelativeLayout. setPages copies the adverts, installs a new
 * BannerAdapter whose pages come from the BannerHolderCreator, and rebuilds the dots, which are
 * repainted on each page selection. The autoScroll runnable reposts itself on this view's message
 * queue while running is true. Detaching from the window clears the flag and the pending post, so
 * start() has to be called again after the view is attached once more.
 */
package com.code.youpos.ui.view.mzbanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.code.youpos.common.bean.Advert;

import java.util.ArrayList;
import java.util.List;

/**
 * The advert banner of the home page: pages the adverts with a row of dots below. After start()
 * it moves on by itself every delayed time; with canLoop the last page is followed by the first.
 * A tap on a page reports that page's advert.
 */
public class MZBannerView extends RelativeLayout {

    public interface OnPageClickListener {
        void onPageClick(View view, Advert advert);
    }

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<Advert> adverts = new ArrayList<>();
    private BannerHolderCreator holderCreator;
    private OnPageClickListener pageClickListener;
    private int delayedTime = 3000;
    private boolean canLoop = true;
    private boolean running;

    /**
     * Each run moves one page on and reposts itself after delayedTime. With 3 adverts on page 2,
     * next becomes 3 and wraps to 0 when canLoop is set. Without canLoop the flag is cleared and
     * nothing is posted, so only a later start() resumes it.
     */
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            // Fewer than two adverts, or a stop, ends the chain without reposting.
            if (!running || adverts.size() < 2) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            if (next >= adverts.size()) {
                if (!canLoop) {
                    running = false;
                    return;
                }
                next = 0;
            }
            // The jump back to page 0 is not animated, so the pager does not visibly scroll back
            // across every page; forward moves animate.
            viewPager.setCurrentItem(next, next != 0);
            postDelayed(this, delayedTime);
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        // Converts 8 density-independent pixels to pixels for this screen.
        indicatorParams.bottomMargin = dp(8);
        addView(indicator, indicatorParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public void setBannerPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
    }

    /**
     * A null list gives an empty banner. Auto-scroll is not started here. creator must be non-null
     * whenever there are pages, because instantiateItem calls it.
     */
    public void setPages(List<Advert> pages, BannerHolderCreator creator) {
        adverts.clear();
        if (pages != null) {
            adverts.addAll(pages);
        }
        holderCreator = creator;
        viewPager.setAdapter(new BannerAdapter());
        buildIndicator();
        // The dots were just rebuilt without a background, and the new adapter shows page 0, so
        // the first dot is marked here.
        updateIndicator(0);
    }

    /** Milliseconds between two automatic page changes. */
    public void setDelayedTime(int delayedTime) {
        this.delayedTime = delayedTime;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void start() {
        // Dropping any pending post first keeps repeated calls from running two chains at once,
        // which would halve the interval.
        removeCallbacks(autoScroll);
        running = true;
        if (adverts.size() > 1) {
            postDelayed(autoScroll, delayedTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        // With one advert or none no dots are added; updateIndicator then finds no children and
        // does nothing.
        if (adverts.size() < 2) {
            return;
        }
        for (int i = 0; i < adverts.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.setMargins(dp(3), 0, dp(3), 0);
            indicator.addView(dot, params);
        }
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // A new drawable is made for each dot: the selected one is opaque white and the others
            // half-transparent white.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.parseColor("#FFFFFF") : Color.parseColor("#80FFFFFF"));
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel; at density 2.0, dp(6) gives 12.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return adverts.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page View itself as the key, so the pager matches pages
            // by identity.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The advert is captured for this page's click handler, while pageClickListener is
            // read on each tap, so a listener set later still takes effect.
            final Advert advert = adverts.get(position);
            View page = holderCreator.createView(container.getContext());
            holderCreator.onBind(page, position, advert);
            page.setOnClickListener(v -> {
                if (pageClickListener != null) {
                    pageClickListener.onPageClick(v, advert);
                }
            });
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are not reused: each one the pager lets go is removed and rebuilt by
            // instantiateItem when needed again.
            container.removeView((View) object);
        }
    }
}
