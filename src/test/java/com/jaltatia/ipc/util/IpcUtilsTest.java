package com.jaltatia.ipc.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltatia.ipc.app.IpcApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = IpcApplication.class)
public class IpcUtilsTest {

    /** As the boot screen does; the app's teardown expects it. */
    @Before
    public void initApp() {
        IpcApplication.instance.initApp();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** OS and app versions go to the native context and the data recorder as major.minor.patch. */
    @Test
    public void versionsBecomeThreeParts() {
        assertEquals("13.0.0", IpcUtils.normalizeVersion("13"));
        assertEquals("12.1.0", IpcUtils.normalizeVersion("12.1"));
        assertEquals("2.10.3", IpcUtils.normalizeVersion("2.10.3.4"));
        assertEquals("0.5.0", IpcUtils.normalizeVersion("beta.5"));
        assertEquals("0.0.0", IpcUtils.normalizeVersion(""));
    }
}
