/*
 * Holds the device identity and the timer rules edited by a work-mode fragment, and leaves the
 * scene type, the view refresh and the default rules to subclasses. init must run before setRules,
 * because setRules first rebuilds defaultRules and a subclass may build them from the device
 * fields; the view is then refreshed only while the fragment is attached.
 */
package com.jaltatia.ipc.ui.device.mode;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jaltatia.ipc.entity.SHDevTimerBean;

import java.util.ArrayList;

public abstract class ModeBaseFragment extends Fragment{

    protected String deviceUuid;
    protected int resourceId;
    protected int attrId;
    protected ArrayList<SHDevTimerBean> timerRules  = new ArrayList<>();
    protected ArrayList<SHDevTimerBean> defaultRules = new ArrayList<>();

    protected void init(String deviceUuid, int resourceId, int attrId) {
        this.deviceUuid = deviceUuid;
        this.resourceId = resourceId;
        this.attrId = attrId;
    }

    abstract int getSceneType();

    protected ArrayList<SHDevTimerBean> getRules(){
        return timerRules;
    }

    protected void setRules(ArrayList<SHDevTimerBean> newRules) {
        resetDefaults();
        // Only the first rule's sceneType is checked. A null, empty or mismatched list falls back
        // to clones of the defaults, and an accepted list is copied shallowly, so its beans stay
        // shared with the caller.
        if (newRules != null && newRules.size() > 0 && newRules.get(0).sceneType == getSceneType()) {
            timerRules = (ArrayList<SHDevTimerBean>) newRules.clone();
        } else {
            timerRules.clear();
            for (SHDevTimerBean rule : defaultRules) {
                timerRules.add(rule.clone());
            }
        }
        if (isAdded()) {
            updateView();
        }
    }

    abstract void updateView();

    protected void resetDefaults() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
