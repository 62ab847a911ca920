/*
 * Last guide page: it inflates its layout, sizes both images after layout, and drops the first of
 * them 5 dp when the activity selects this page. Its finish button does the same exit as the
 * activity's skip text. It deletes .apk files under the download folder on a background thread and
 * asks the host AppGuideActivity to set the result or restart to login. It then finishes the host.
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

import com.jaltatia.ipc.app.IpcAppSettings;
import com.jaltatia.tphome.R;

import java.io.File;

public class ThirdGuideFragment extends BaseGuideFragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_guide_3rd, container, false);
        // initView reads the rootView field, so rootView must be assigned before this call.
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View v) {
        View finishView = v.findViewById(R.id.app_guide_fragment3_finish_tv);
        finishView.setOnClickListener(this);
        final RelativeLayout logoLayout = (RelativeLayout) rootView.findViewById(R.id.app_guide_fragment3_logo_layout);
        // Posted to run after the first layout so logoLayout has a measured height. The top and
        // bottom images then get the 3:4 height and 15:13 width sizing; for example, 320 px gives
        // 240 by 276 px.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int height = logoLayout.getMeasuredHeight();
                for (int id :
                        getLogoIds()) {
                    //logo图片的高度与父容器的高度比值是固定的,3:4
                    int scaleHeight = height * 3 / 4;
                    int scaleWidth = scaleHeight * 15 / 13;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaleWidth, scaleHeight);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rootView.findViewById(id).setLayoutParams(params);
                }
            }
        });
    }

    @Override
    public int[] getAnimatedViewIds() {
        // The same two ids as getLogoIds; startAnimation uses only the first.
        return new int[] {R.id.app_guide_fragment3_more_top_iv, R.id.app_guide_fragment3_more_bottom_iv};
    }

    @Override
    public void startAnimation() {
        ImageView leftImageView = (ImageView) rootView.findViewById(getAnimatedViewIds()[0]);
        // Reset first so each selection plays the 5 dp downward move from rest, since the animator
        // starts from the current value.
        leftImageView.setTranslationY(0);
        ObjectAnimator startAnimator = ObjectAnimator.ofFloat(leftImageView, "translationY", new float[] {AppUtils.dp2px(5, getActivity())});
        startAnimator.setDuration(ANIMATION_DURATION);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(startAnimator);
        animatorSet.start();
    }

    @Override
    public int getFragmentId() {
        return R.id.app_guide_third_fragment;
    }

    public int[] getLogoIds() {
        return new int[] {R.id.app_guide_fragment3_more_top_iv, R.id.app_guide_fragment3_more_bottom_iv};
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.app_guide_fragment3_finish_tv) {
            // File cleanup runs on a separate thread and is not awaited; the activity may be gone
            // before it ends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File downloadFile = new File(IpcAppSettings.downloadFolder);
                    deleteRecursively(downloadFile);
                }
            }).start();
            ((AppGuideActivity) getActivity()).onGuideFinished();
            // onGuideFinished casts the host to AppGuideActivity and sets the result before this
            // finish.
            getActivity().finish();
        }
    }

    // deletes every .apk file below the given path
    private boolean deleteRecursively(File file) {
        // Recursion visits every file below the download folder and deletes files whose name
        // contains .apk anywhere. A null result from listFiles just skips that directory.
        if (file.exists()) {
            if (file.isFile()) {
                if (file.getName().contains(".apk")) {
                    file.delete();
                }
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File currentFile : files) {
                        deleteRecursively(currentFile);
                    }
                }
            }
        }
        // Always true, regardless of what was deleted.
        return true;
    }
}
