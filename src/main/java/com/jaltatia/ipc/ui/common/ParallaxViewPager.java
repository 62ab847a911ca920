package com.jaltatia.ipc.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages can move with a parallax: in MODE_LEFT_OVERLAY the page being left
 * moves at half speed under the one coming in.
 */
public class ParallaxViewPager extends ViewPager {
    public static final int MODE_LEFT_OVERLAY = 0;

    public ParallaxViewPager(Context context) {
        super(context);
    }

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * MODE_LEFT_OVERLAY, or any other value for plain paging.
     */
    public void setMode(int mode) {
        if (mode != MODE_LEFT_OVERLAY) {
            setPageTransformer(false, null);
            return;
        }
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position -1..0: the page leaving to the left; it lags half its width behind.
                if (position < 0 && position > -1) {
                    page.setTranslationX(-position * page.getWidth() / 2);
                } else {
                    page.setTranslationX(0);
                }
            }
        });
    }
}
