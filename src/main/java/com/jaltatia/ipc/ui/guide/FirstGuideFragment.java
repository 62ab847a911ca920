/*
 * First guide page: inflates its layout and resizes its two logo images once the layout has been
 * measured. It animates the top logo both when the view is created and whenever the activity
 * reselects this page.
 */
package com.jaltatia.ipc.ui.guide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import base.common.util.AppUtils;

import com.jaltatia.tphome.R;

public class FirstGuideFragment extends BaseGuideFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_guide_1st, container, false);
        final RelativeLayout logoLayout = (RelativeLayout) rootView.findViewById(R.id.app_guide_fragment1_logo_layout);
        // Posted so it runs after a layout pass, when getMeasuredHeight returns the real height
        // instead of 0.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int height = logoLayout.getMeasuredHeight();
                for (int id :
                        getLogoIds()) {
                    //logo图片的高度与父容器的高度比值是固定的,3:4
                    int scaleHeight = height * 3 / 4;
                    // Width keeps a 15:13 ratio to the height, using integer division. For a 400
                    // px container, the logo becomes 300 px tall and 300 * 15 / 13 = 346 px wide.
                    int scaleWidth = scaleHeight * 15 / 13;
                    // The new params replace any margins or rules from the XML; only
                    // CENTER_IN_PARENT is kept.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaleWidth, scaleHeight);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rootView.findViewById(id).setLayoutParams(params);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        startAnimation();
    }

    @Override
    public int[] getAnimatedViewIds() {
        return new int[] {R.id.app_guide_fragment1_logo_top_iv};
    }

    @Override
    public void startAnimation() {
        ImageView imageView = (ImageView) rootView.findViewById(getAnimatedViewIds()[0]);
        // Translations are reset first so each replay starts from the resting position instead of
        // where the last run ended.
        imageView.setTranslationX(0);
        imageView.setTranslationY(0);
        ObjectAnimator startAnimator = ObjectAnimator.ofFloat(imageView, "translationX", new float[] {-AppUtils.dp2px(0, getActivity())});
        ObjectAnimator endAnimator = ObjectAnimator.ofFloat(imageView, "translationY", new float[] {AppUtils.dp2px(5, getActivity())});
        startAnimator.setDuration(ANIMATION_DURATION);
        endAnimator.setDuration(ANIMATION_DURATION);
        AnimatorSet animatorSet = new AnimatorSet();
        // Both animators run at the same time, each for ANIMATION_DURATION milliseconds.
        animatorSet.playTogether(startAnimator, endAnimator);
        animatorSet.start();
    }

    @Override
    public int getFragmentId() {
        return R.id.app_guide_first_fragment;
    }

    public int[] getLogoIds() {
        return new int[] {R.id.app_guide_fragment1_logo_top_iv, R.id.app_guide_fragment1_logo_bottom_iv};
    }
}
