// Stand-in for the Umeng share SDK's image media (under the obfuscated name the app imports): an image resource to share.
package com.umeng.socialize.media;

import android.content.Context;

public class i {
    final int resId;

    public i(Context context, int resId) {
        this.resId = resId;
    }
}
