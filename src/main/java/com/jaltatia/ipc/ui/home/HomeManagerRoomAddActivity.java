/*
 * Runs the first step of adding a room to a home: the user types a name, picks an icon, and the
 * name is checked before moving on. Confirm opens the room setting screen for result with request
 * code 9. When that screen returns RESULT_OK, this screen goes back to either the home list or
 * this home's room list, clearing the stack above it, and then closes. Entry and exit use matching
 * bottom slide animations.
 */
package com.jaltatia.ipc.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import base.common.util.AppUtils;

import com.jaltatia.ipc.common.RoomIconAdapter;
import com.jaltatia.ipc.common.RoomIconSelectAdapter;
import com.jaltatia.ipc.common.TPCommonEditText;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.tphome.R;

public class HomeManagerRoomAddActivity extends RoomIconBaseActivity implements View.OnClickListener {

    /**
     * fromEntrance picks the screen to return to after a room is added successfully.
     */
    private String homeId;
    private boolean fromEntrance;

    /**
     * Finds the home with homeId in the app's home list and reports whether it already has a room
     * with this name; if that home is not found, it returns false.
     */
    private boolean isRoomNameTaken(String roomName){
        for (HomeBean home : appContext.getHomeList(true)) {
            if (home.id.equals(homeId)) {
                return home.getRoomByName(roomName) != null;
            }
        }
        return false;
    }

    private void initViews(){
        titleTv.setText(getResources().getString(R.string.room_add));
        confirmTv.setText(getResources().getString(R.string.common_next_step));
        cancelTv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);

        nameEdit.setLeftHintIcons(R.drawable.room, R.drawable.room, 0, 0);
        // Two sanity listeners are registered, under indexes 0 and 1, and they differ only in the
        // underline colour (normal or focus). Each hides the hint under the field and resets the
        // left icon to the currently selected room icon.
        nameEdit.setSanityCheckListener(new TPCommonEditTextCombine.SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult sanityResult) {
                nameEdit.getUnderHintTv().setVisibility(View.GONE);
                nameEdit.getUnderLine().setBackgroundColor(ContextCompat.getColor(HomeManagerRoomAddActivity.this, R.color.underline_edittext_underline_normal));
                nameEdit.getLeftHintIv().setImageResource(getIconResource());
            }
        }, 0);

        nameEdit.setSanityCheckListener(new TPCommonEditTextCombine.SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult sanityResult) {
                nameEdit.getUnderHintTv().setVisibility(View.GONE);
                nameEdit.getUnderLine().setBackgroundColor(ContextCompat.getColor(HomeManagerRoomAddActivity.this, R.color.underline_edittext_underline_focus));
                nameEdit.getLeftHintIv().setImageResource(getIconResource());
            }
        }, 1);

        // The duplicate check runs first and returns -83013 with a "name exists" message. Only a
        // name that is not taken goes on to the shared sanity check for room group names.
        nameEdit.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText clearEditText, String inputResult) {
                // This check reads the field's text through nameEdit, while the shared check below
                // uses inputResult.
                if (isRoomNameTaken(nameEdit.getText())){
                    sanityResult = new SanityCheckResult(-83013, getString(R.string.common_name_exist));
                }else{
                    sanityResult = appContext.sanityCheckSHManager(inputResult, "roomGroupName", null, "addRoomGroup");
                }
                return sanityResult;
            }
        });
        // Focus starts in the name field so the user can type straight away.
        nameEdit.getClearEditText().requestFocus();
    }

    @Override
    public void finish() {
        super.finish();
        // This exit animation pairs with the entry animation set in startAddRoom.
        overridePendingTransition(0, R.anim.view_bottom_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9 is the request code passed to launchForResult in onClick; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 9) {
            if (fromEntrance) {
                HomeManagerHomeBrowseActivity.launchClearTask(this);
            } else {
                // When opened from a room list, the user returns to that home's existing room list
                // rather than a new copy.
                HomeManagerRoomBrowseActivity.startClearTaskForHome(this, homeId);
            }
            finish();
        }
    }

    //*****************************Click Listener********************************
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.room_icon_cancel_tv:
                finish();
                break;
            case R.id.room_icon_confirm_tv:
                // Focus is cleared and the keyboard hidden before validation, then the step stops
                // here if checkInputValid fails.
                nameEdit.getClearEditText().clearFocus();
                AppUtils.hideSoftInput(this, view);
                if (!checkInputValid()) {
                    break;
                }
                // An empty room id and the icon type of the selected index go to the setting
                // screen, and its result comes back through onActivityResult.
                HomeManagerRoomSettingActivity.launchForResult(this, true, homeId, "",
                        nameEdit.getText(), adapter.getIconItem(selectedIconIndex).iconType, 9);
                break;
        }
    }

    //*****************************LifeCycle*******************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeId = getIntent().getStringExtra("home_manager_home_id");
        fromEntrance = getIntent().getBooleanExtra("home_manager_entrance", false);
        initViews();
        // The adapter can be null at this point, so the saved icon selection is applied only when
        // it exists.
        if (adapter != null) {
            adapter.setSelectedIndex(selectedIconIndex);
        }
    }

    @Override
    protected RoomIconAdapter createAdapter() {
        return new RoomIconSelectAdapter(this);
    }

    //*****************************Activity*********************************
    public static void startAddRoom(Activity activity, String homeId, boolean fromEntrance) {
        Intent intent = new Intent(activity, HomeManagerRoomAddActivity.class);
        intent.putExtra("home_manager_home_id", homeId);
        intent.putExtra("home_manager_entrance", fromEntrance);
        activity.startActivity(intent);
        // The slide-in here pairs with the slide-out in finish().
        activity.overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }

    /**
     * There is nothing to load; the room list is read on demand in isRoomNameTaken.
     */
    @Override
    protected void loadData() {

    }

}
