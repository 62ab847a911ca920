// Stand-in for the Umeng share SDK's ShareAction: records what would be shared and answers the listener on the main thread; sends nothing.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    /** One line per share: "platform: url | title | description | image". */
    public static final List<String> SHARED = new ArrayList<>();

    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener listener;

    /**
     * The activity is ignored in this stub, unlike the Umeng SDK, which uses it to open the chosen
     * platform's app for the share.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final String key = PlatformConfig.APP_KEYS.get(platform);
        if (key != null && !key.isEmpty()) {
            SHARED.add(platform + ": " + media);
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (key == null || key.isEmpty()) {
                    listener.onError(platform, new IllegalStateException("no app key set for " + platform));
                } else {
                    listener.onResult(platform);
                }
            }
        });
    }
}
