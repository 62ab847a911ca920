// Stand-in for SoLoader (served as com.facebook.soloader:soloader, whose init fails under Robolectric: no native library folder): no native library is loaded for the React Native stand-ins.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
