package com.jaltatia.ipc.ui.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.linkage.LinkageItemBean;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Linkages from the link tab, against the stand-in with the smart plug added to the account. */
@RunWith(RobolectricTestRunner.class)
public class LinkageFlowTest {

    private Application app;
    private SHAppContext context;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IpcApplication.instance.initApp();
        context = (SHAppContext) IpcApplication.instance.getAppContext();
        context.cloudReqLogin("demo@example.com", "Demo1234");
        idle();
        context.devReqAddDeviceByQRCode("50-C7-BF-00-00-02", "demo@example.com", "demo", 0);
        idle();
    }

    @Test
    public void manualLinkageIsMadeInTheEditorAndListedOnTheTab() {
        makeInEditor();
        assertTrue(texts(linkTab().getWindow().getDecorView()).contains("|Plug on|"));
        LinkageItemBean saved = context.getLinkageList(true).get(0);
        assertEquals(0, saved.linkageType);
        assertEquals("1", saved.linkageThenBean.actionList.get(0).listAttribute.get(0).value);
    }

    @Test
    public void theTabRunsAManualLinkage() {
        makeInEditor();
        assertEquals(0, context.getDeviceList(true).get(0).switchStatus[0]);
        linkTab().findViewById(R.id.linkage_item_action_btn).performClick();
        idle();
        assertEquals(1, context.getDeviceList(true).get(0).switchStatus[0]);
    }

    @Test
    public void aLongPressOnTheTabDeletesTheLinkage() {
        makeInEditor();
        RecyclerView list = linkTab().findViewById(R.id.link_fragment_list);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_confirm_tv).performClick();
        idle();
        assertTrue(context.getLinkageList(true).isEmpty());
    }

    @Test
    public void theDetailRenamesTheLinkage() {
        LinkageDetailActivity detail = makeInEditor();
        detail.findViewById(R.id.tv_linkage_detail_name).performClick();
        idle();
        LinkSetNameActivity naming = next(LinkSetNameActivity.class);
        ((TPCommonEditTextCombine) naming.findViewById(R.id.tpedit_name)).setText("Evening");
        naming.findViewById(R.id.tv_save_name).performClick();
        idle();
        assertEquals("Evening", context.getLinkageList(true).get(0).linkageName);
    }

    @Test
    public void saveAsksForATriggerThenForADevice() {
        linkTab().findViewById(R.id.linkage_add_btn).performClick();
        idle();
        LinkAddOrEditActivity editor = next(LinkAddOrEditActivity.class);
        editor.findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(editor.getString(R.string.linkage_select_trigger_please)));
        RecyclerView list = editor.findViewById(R.id.recyclerview_create_linkage);
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_select_trigger).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_type_manual).performClick();
        idle();
        editor.findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(editor.getString(R.string.linkage_select_one_device)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- the user's steps ----

    /** Add row, trigger manual, the plug switched on, next, named "Plug on", saved. */
    private LinkageDetailActivity makeInEditor() {
        MainActivity main = linkTab();
        main.findViewById(R.id.linkage_add_btn).performClick();
        idle();
        LinkAddOrEditActivity editor = next(LinkAddOrEditActivity.class);
        RecyclerView list = editor.findViewById(R.id.recyclerview_create_linkage);
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_select_trigger).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_type_manual).performClick();
        idle();
        layout(list);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_select_device);
        layout(devices);
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        layout(list);
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.view_light_status_one).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_switch_on).performClick();
        idle();
        editor.findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        LinkSetNameActivity naming = next(LinkSetNameActivity.class);
        ((TPCommonEditTextCombine) naming.findViewById(R.id.tpedit_name)).setText("Plug on");
        naming.findViewById(R.id.tv_save_name).performClick();
        idle();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());
        idle();
        return next(LinkageDetailActivity.class);
    }

    // ---- helpers ----

    private MainActivity linkTab() {
        return start(MainActivity.class, new Intent(app, MainActivity.class).putExtra(MainActivity.TAB_INDEX_EXTRA, 1));
    }

    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
