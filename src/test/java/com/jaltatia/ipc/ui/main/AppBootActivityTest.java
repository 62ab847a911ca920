package com.jaltatia.ipc.ui.main;

import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.ui.account.AccountLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppBootActivityTest {

    @Test
    public void firstStartAgreementThenLoginScreen() {
        Activity boot = launch();
        assertNotNull(dialogText());
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        assertTrue(AppPreferences.getBoolean(app(), "has_show_user_protocol", false));
        // the phone-state rationale, then the system's question
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        answerPermissions(boot, true, Manifest.permission.READ_PHONE_STATE);
        Activity login = next(5);
        assertTrue(login instanceof AccountLoginActivity);
        assertEquals(102, login.getIntent().getIntExtra("account_start_from_activity", 0));
    }
}
