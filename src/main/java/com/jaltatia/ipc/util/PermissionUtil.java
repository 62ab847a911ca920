/*
 * Runtime permission checks and requests. hasPermissions asks checkSelfPermission for each name.
 * requestPermissions answers at once when every name is already held. Otherwise it adds a
 * RequestFragment to the activity under a fixed tag, which holds the callback and the names. That
 * fragment starts the system request from onCreate, sorts the result into granted and denied
 * lists, removes itself and calls the callback once. The Fragment overloads all go through
 * getActivity, so they need the fragment to be attached.
 */
package com.jaltatia.ipc.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks, requests answered through PermissionCallback, and the app's page
 * in the system settings.
 */
public class PermissionUtil {
    private static final String REQUEST_FRAGMENT_TAG = "permission_request_fragment";
    /**
     * Tags the system request, so RequestFragment ignores results carrying any other code.
     */
    private static final int REQUEST_CODE = 0x7e;

    public interface PermissionCallback {
        void onGranted(List<String> granted);

        /**
         * never: at least one permission was denied with "don't ask again", so only the settings
         * page can grant it now.
         */
        void onDenied(List<String> denied, boolean never);
    }

    /**
     * Below API 23, permissions are granted at install, so the answer is true without checking. An
     * empty name list also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(Fragment fragment, String... permissions) {
        return hasPermissions(fragment.getActivity(), permissions);
    }

    public static void requestPermissions(Fragment fragment, PermissionCallback callback, String... permissions) {
        requestPermissions(fragment.getActivity(), callback, permissions);
    }

    /**
     * The answer reaches the callback through a fragment added to the activity for the request,
     * so the activity need not forward onRequestPermissionsResult. Already granted permissions
     * answer at once.
     */
    public static void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        // Example: CAMERA already held gives onGranted([CAMERA]) synchronously, and no fragment is
        // added. With no names at all, onGranted gets an empty list.
        if (hasPermissions(activity, permissions)) {
            List<String> granted = new ArrayList<>();
            for (String permission : permissions) {
                granted.add(permission);
            }
            callback.onGranted(granted);
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        // Only one request fragment lives under the tag. An earlier one is removed together with
        // the callback it holds.
        Fragment old = manager.findFragmentByTag(REQUEST_FRAGMENT_TAG);
        if (old != null) {
            manager.beginTransaction().remove(old).commitAllowingStateLoss();
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = permissions;
        // Adding the fragment only schedules it. The system request starts when the fragment's
        // onCreate runs, after this method has returned. Allowing state loss lets the add go
        // through even after the activity saved its state.
        manager.beginTransaction().add(fragment, REQUEST_FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * This is the way left to the user once onDenied reports never as true.
     */
    public static void openPermissionSettings(Fragment fragment) {
        Activity activity = fragment.getActivity();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        fragment.startActivity(intent);
    }

    /**
     * The callback and names are plain fields set before the fragment is added, not arguments. A
     * fragment the system recreates therefore has a null callback.
     */
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated by the system without its callback: nothing to answer to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < permissions.length; i++) {
                // A name with no matching entry in grantResults counts as denied.
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // After a denial, a false rationale means the system will not show the dialog
                    // again. Example: first denial of CAMERA keeps never false; a denial with
                    // "don't ask again" turns it true.
                    never |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            // The platform reports an interrupted request with empty arrays. The names asked for
            // then all count as denied, with never left false.
            if (permissions.length == 0 && this.permissions != null) {
                // The request was interrupted: nothing was granted.
                for (String permission : this.permissions) {
                    denied.add(permission);
                }
            }
            // The fragment removes itself before answering, so each request answers at most once.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // onGranted runs only when nothing was denied. A mixed result goes to onDenied with
            // just the denied names, and the granted ones are not passed on.
            if (denied.isEmpty()) {
                callback.onGranted(granted);
            } else {
                callback.onDenied(denied, never);
            }
        }
    }
}
