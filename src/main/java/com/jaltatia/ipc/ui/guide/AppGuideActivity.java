/*
 * Runs a three-page introductory guide for the app. onCreate reads the account extras, then builds
 * a pager of three guide fragments, with a blue dot that slides over a row of dots as the user
 * scrolls. The dot moves by a distance that is measured once after layout, and selecting a page
 * replays that page's animation. Leaving through the skip text, or through the last page's finish
 * button, deletes .apk files from the download folder on a background thread. It then either
 * restarts to login or returns result 1 to the caller that used start.
 */
package com.jaltatia.ipc.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.ipc.app.IpcAppSettings;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.BaseActivity;
import androidx.viewpager.widget.ViewPager;
import com.jaltatia.ipc.ui.common.ParallaxViewPager;
import com.jaltatia.tphome.R;

import java.io.File;

public class AppGuideActivity extends BaseActivity {
    public static final String TAG = AppGuideActivity.class.getSimpleName();
    private TextView skipView;
    private ParallaxViewPager viewPager;
    private LinearLayout dotGroup;
    private View blueDot;

    private GuidePagerAdapter guideAdapter;
    /**
     * Pixel distance between the first two dots. It stays 0 until the global layout listener has
     * run, so the blue dot does not move before then.
     */
    private int dotOffset;

    private String accountPwd;
    private String accountId;

    /**
     * Missing extras become "" so the equals checks in onGuideFinished never see null.
     */
    private void readIntentExtras() {
        accountPwd = getIntent().getStringExtra("account_pwd");
        if (accountPwd == null) {
            accountPwd = "";
        }
        accountId = getIntent().getStringExtra("account_id");
        if (accountId == null) {
            accountId = "";
        }
    }

    private void initViews() {
        setImmersiveMode(true);
        skipView = (TextView) findViewById(R.id.app_guide_pass_tv);
        skipView.setOnClickListener(this);
        viewPager = (ParallaxViewPager) findViewById(R.id.app_guide_viewpager);
        dotGroup = (LinearLayout) findViewById(R.id.app_guide_dot_group);
        blueDot = findViewById(R.id.app_guide_blue_dot);

        viewPager.setMode(0);

        // the distance between two neighbouring dots, measured once the layout is done
        dotGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the measurement runs only once rather than on
                // every later layout pass. The dot group needs at least two children, or
                // getChildAt(1) is null.
                dotGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                dotOffset = dotGroup.getChildAt(1).getLeft() - dotGroup.getChildAt(0).getLeft();
            }
        });

        // The fragments are added before setAdapter, so getCount already reports 3 when the pager
        // first asks.
        guideAdapter = new GuidePagerAdapter(getFragmentManager());
        addFragment(new FirstGuideFragment());
        addFragment(new SecondGuideFragment());
        addFragment(new ThirdGuideFragment());

        viewPager.setAdapter(guideAdapter);
        viewPager.addOnPageChangeListener(new GuidePageChangeListener());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.app_guide_pass_tv) {
            // The cleanup runs on its own thread so file work stays off the UI thread; the
            // activity finishes without waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File downloadFile = new File(IpcAppSettings.downloadFolder);
                    deleteRecursively(downloadFile);
                }
            }).start();
            onGuideFinished();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_guide);
        readIntentExtras();
        initViews();
    }

    // returns to the caller when an account was passed in, otherwise restarts to login
    public void onGuideFinished() {
        // Both values were turned from null into "" by readIntentExtras. An empty id or an empty
        // password, whether missing or passed as "", is enough to send the user to login.
        if (accountPwd.equals("") || accountId.equals("")) {
            IpcApplication.instance.restartToLogin();
        } else {
            setResult(1);
        }
    }

    private void addFragment(BaseGuideFragment fragment) {
        guideAdapter.addFragment(fragment);
    }

    // deletes every .apk file below the given path
    private boolean deleteRecursively(File file) {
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
        // Always reports true, whether or not anything was found or deleted; the result of
        // file.delete() is not checked.
        return true;
    }

    public static void start(Activity activity, String accountId, String accountPwd) {
        Intent intent = new Intent(activity, AppGuideActivity.class);
        intent.putExtra("account_id", accountId);
        intent.putExtra("account_pwd", accountPwd);
        // Request code 103 pairs with setResult(1) in onGuideFinished, which the caller receives
        // only when both account values were non-empty.
        activity.startActivityForResult(intent, 103);
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
            // Maps the pager position to a left margin. With dotOffset 40, being halfway from page
            // 1 to page 2 (i = 1, positionOffset 0.5) gives 40 * 1.5 = 60 pixels.
            int offset = (int)(dotOffset * (i + positionOffset));
            RelativeLayout.LayoutParams dotLayoutParams = (RelativeLayout.LayoutParams) blueDot.getLayoutParams();
            dotLayoutParams.leftMargin = offset;
            blueDot.setLayoutParams(dotLayoutParams);
        }

        /**
         * Uses the adapter's stored fragment for this index, so that fragment's rootView must
         * already have been inflated by the pager for startAnimation to find its views.
         */
        @Override
        public void onPageSelected(int i) {
            ((BaseGuideFragment) guideAdapter.getItem(i)).startAnimation();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Left empty without calling super, so the back key does nothing and the guide can only be
     * left through skip or finish.
     */
    @Override
    public void onBackPressed() {
    }
}
