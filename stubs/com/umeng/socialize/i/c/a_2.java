// Stand-in for the Umeng share SDK's WeChat callback activity (obfuscated name as the app uses it): nothing comes back from WeChat here, so it just closes.
package com.umeng.socialize.i.c;

import android.app.Activity;
import android.os.Bundle;

public class a_2 extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
