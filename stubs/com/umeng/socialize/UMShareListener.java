// Stand-in for the Umeng share SDK's UMShareListener: how a share reports its progress.
package com.umeng.socialize;

import com.umeng.socialize.b.d_2;

public interface UMShareListener {
    void onStart(d_2 platform);

    void onResult(d_2 platform);

    void onError(d_2 platform, Throwable t);

    void onCancel(d_2 platform);
}
