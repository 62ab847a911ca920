/*
 * Second guide page: it uses the same layout-then-resize logic as the first page, with its own
 * layout and logo ids. Its animation lifts the top logo 5 dp over ANIMATION_DURATION. Unlike the
 * first page, it does not animate on creation; the animation only runs when the activity's page
 * listener selects it.
 */
package com.jaltatia.ipc.ui.guide;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import base.common.util.AppUtils;

import com.jaltatia.tphome.R;

public class SecondGuideFragment extends BaseGuideFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_guide_2nd, container, false);
        final RelativeLayout logoLayout = (RelativeLayout) rootView.findViewById(R.id.app_guide_fragment2_logo_layout);
        // Runs after layout so the measured height is known; a height of 0 would give 0-sized
        // logos.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int height = logoLayout.getMeasuredHeight();
                for (int id :
                        getLogoIds()) {
                    //logo图片的高度与父容器的高度比值是固定的,3:4
                    int scaleHeight = height * 3 / 4;
                    // Same 15:13 width-to-height ratio: a 260 px container gives a 195 px height
                    // and a 195 * 15 / 13 = 225 px width.
                    int scaleWidth = scaleHeight * 15 / 13;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaleWidth, scaleHeight);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rootView.findViewById(id).setLayoutParams(params);
                }
            }
        });
        return rootView;
    }

    @Override
    public int[] getAnimatedViewIds() {
        return new int[] {R.id.app_guide_fragment2_logo_top_iv};
    }

    @Override
    public void startAnimation() {
        ImageView imageView = (ImageView) rootView.findViewById(getAnimatedViewIds()[0]);
        // Reset to 0 because the animator starts from the current value, so repeated selections
        // replay the same 5 dp upward move rather than staying offset.
        imageView.setTranslationY(0);
        ObjectAnimator classifyAnimator = ObjectAnimator.ofFloat(imageView, "translationY", new float[] {-AppUtils.dp2px(5, getActivity())});
        classifyAnimator.setDuration(ANIMATION_DURATION);
        classifyAnimator.start();
    }

    @Override
    public int getFragmentId() {
        return R.id.app_guide_second_fragment;
    }

    public int[] getLogoIds() {
        return new int[] {R.id.app_guide_fragment2_logo_top_iv, R.id.app_guide_fragment2_logo_bottom_iv};
    }
}
