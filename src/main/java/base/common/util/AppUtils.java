/*
 * Static helpers that read the Android system for app, device and network facts, convert units,
 * open settings screens, show or hide the soft keyboard and colour a keyword in resource text.
 * Many public methods are alternate names that forward to one implementation, so a change in
 * behaviour belongs in the method they call, such as getSsid, getBssid, hideSoftInput or
 * markKeyword. Network reads go through the private getActiveNetworkInfo and getWifiInfo, which
 * turn a missing system service into null, and the public readers map that null to "none", "",
 * null, false or 0. Nothing is cached, so each call reads the current state.
 */
package base.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * App, device, network, keyboard and text helpers over the Android API.
 */
public class AppUtils {

    /**
     * Compared by getSsid after the quotes are stripped, so this text is matched without quotes.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    // ---------------------------------------------------------------- units and screen

    public static int dpToPx(float dp, Context context) {
        // The int cast truncates instead of rounding: at density 1.5, 3 dp gives 4.5 and returns
        // 4, and 0.5 dp at density 1 gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Alias of dpToPx with the same truncating result.
     */
    public static int dp2px(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int spToPx(float sp, Context context) {
        // SP also follows the user's font scale: at density 2 with font scale 1.3, 10 sp gives 26
        // px, truncated like dpToPx.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * @return {width, height} in pixels
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getSystemStatusBarHeight(Context context) {
        // Looks up the framework's own dimension by name; getIdentifier gives 0 when no such
        // resource exists, and the height is then 0 instead of an exception.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemStatusBarHeight(context);
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits; the size values rise from small to xlarge, so the
        // comparison counts both large and xlarge screens as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isDarkMode(Context context) {
        // Only the explicit night value counts; undefined and not-night both give false.
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * A translucent status bar, so a page can lay out under it, exists from KitKat on.
     */
    public static boolean shouldUseFullScreen() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Phones do not turn upside down; tablets may.
     */
    public static boolean isReversePortraitDisabled(Activity activity) {
        return !isTablet(activity);
    }

    // ---------------------------------------------------------------- app

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // PackageInfo is null only when the package manager cannot find this app's own package; ""
        // is returned then.
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 in the same case as getVersionName's "".
        return info != null ? info.versionCode : 0;
    }

    public static boolean isBetaVersion(Context context) {
        String versionName = getVersionName(context);
        // Locale.US keeps lower-casing independent of the device language; "2.1.0-Beta3" gives
        // true. The null check covers a package with no version name.
        return versionName != null && versionName.toLowerCase(Locale.US).contains("beta");
    }

    /**
     * Debuggable builds write logs to files and show the full version.
     */
    public static boolean isLogEnabled(Context context) {
        // The flag comes from the manifest's debuggable setting, not from the version name.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isShowVersionCode(Context context) {
        // True when either the build is debuggable or its version name contains "beta" in any
        // case.
        return isLogEnabled(context) || isBetaVersion(context);
    }

    public static String getProcessName(Context context) {
        // Matching by pid finds this process's own name, which differs from the package name in a
        // process declared with its own name in the manifest.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can give null; the loop is skipped then and the fallback below is
        // used.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        // The package name is the name of the app's default process, used when the list does not
        // hold this pid.
        return context.getPackageName();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only whether the package is known; NameNotFoundException means it is
            // not installed or not visible to this app.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // The checked exception must be caught even for the app's own package; null reaches
            // the callers above.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- device

    /**
     * A stable id made from the Android id, and from the serial number where READ_PHONE_STATE
     * lets the app read it.
     */
    @SuppressWarnings("MissingPermission")
    public static String getDeviceUuid(Context context, boolean canReadPhoneState) {
        // The Android id can be null; it is then treated as "" so the concatenation below does not
        // produce the text "null".
        String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (seed == null) {
            seed = "";
        }
        // getSerial exists from API 26 and needs the phone-state permission; a SecurityException
        // leaves the seed as the Android id alone.
        if (canReadPhoneState && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                seed = seed + Build.getSerial();
            } catch (SecurityException ignored) {
            }
        }
        // Only when both parts are empty is the id random, and then each call returns a different
        // one.
        if (TextUtils.isEmpty(seed)) {
            return UUID.randomUUID().toString();
        }
        // A name-based UUID is derived by hashing the seed bytes, so the same seed always yields
        // the same string across calls and installs that keep the seed.
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Same value as getSystemVersion.
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsInfo(Context context) {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getMobileOperatorInfo(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name can be "" when the phone is not registered on a mobile network.
        return manager != null ? manager.getNetworkOperatorName() : "";
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkAvailable(Context context) {
        // Reads only the active (default) network; no active network gives false.
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Alias of isNetworkAvailable.
     */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the active network counts, so a Wi-Fi that is connected but not the default network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "wifi", "2G", "3G", "4G", "5G" or "none"; with subtypeName, a mobile network gives its
     * subtype name (such as "LTE") instead of its generation.
     */
    public static String getNetworkTypeName(Context context, boolean subtypeName) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Checked before the type, so a disconnected Wi-Fi reports "none" rather than "wifi".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // The subtype name comes straight from the platform, such as "LTE"; otherwise
            // getMobileNetworkType maps the subtype to a generation.
            return subtypeName ? info.getSubtypeName() : getMobileNetworkType(context);
        }
        // Other transports give the platform's type name, such as "ETHERNET", which the javadoc
        // list above leaves out.
        return info.getTypeName();
    }

    /**
     * The generation of the mobile data network in use, or "" when not on mobile data.
     */
    public static String getMobileNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the type is checked, not whether the network is connected.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                // IWLAN, mobile service carried over Wi-Fi, is reported as 4G.
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // An unknown subtype gives its platform name, which may be "".
                return info.getSubtypeName();
            default:
                // Every subtype not listed, such as UMTS, HSPA or EVDO, and any later constant,
                // falls through to 3G.
                return "3G";
        }
    }

    public static String getWifiIpAddress(Context context) {
        WifiInfo info = getWifiInfo(context);
        // An address of 0 means none is assigned, as does a missing Wi-Fi service.
        int ip = info != null ? info.getIpAddress() : 0;
        if (ip == 0) {
            return null;
        }
        // The int holds the first octet in its lowest byte: 0x0101A8C0 gives 192.168.1.1. The
        // masks drop the sign bits that >> copies in, so a high first byte such as 0xC0 still
        // gives 192.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /**
     * The first IPv4 address of an interface other than loopback, or null.
     */
    public static String getLocalIpAddress(Context context) {
        try {
            // Interfaces come in the order the system lists them, so the first match may be Wi-Fi,
            // mobile or another interface.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped even when no IPv4 address exists, which gives
                    // null.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // A SocketException or NullPointerException during enumeration ends the search with
            // null, the same as finding no address.
            return null;
        }
        return null;
    }

    /**
     * The SSID without quotes, or null when Wi-Fi is not connected or the SSID is hidden from the
     * app.
     */
    public static String getSsid(Context context) {
        WifiInfo info = getWifiInfo(context);
        // A network id of -1 means Wi-Fi is not associated with a network.
        if (info == null || info.getNetworkId() == -1 || info.getSSID() == null) {
            return null;
        }
        String ssid = info.getSSID();
        // The length check keeps a lone quote character from being cut into an invalid range;
        // "\"Home\"" becomes Home, and a value without surrounding quotes is returned unchanged.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return UNKNOWN_SSID.equals(ssid) ? null : ssid;
    }

    public static String getWifiSsid(Context context) {
        // Alias of getSsid.
        return getSsid(context);
    }

    public static String getConnectedSsid(Context context) {
        // Alias of getSsid.
        return getSsid(context);
    }

    public static String getBssid(Context context) {
        WifiInfo info = getWifiInfo(context);
        // The access point's BSSID, or null when Wi-Fi is not associated or the service is
        // missing.
        return info != null && info.getNetworkId() != -1 ? info.getBSSID() : null;
    }

    public static String getPhoneNetworkInfo(Context context) {
        // Alias of getBssid.
        return getBssid(context);
    }

    /**
     * The only caller hands this to the native device discovery as the BSSID of the Wi-Fi the
     * phone is on.
     */
    public static String getToken(Context context) {
        return getBssid(context);
    }

    public static boolean isWifi5G(Context context) {
        WifiInfo info = getWifiInfo(context);
        // The frequency is in MHz and the bounds are exclusive: 5180 gives true, 2437 gives false
        // and 5955 gives false.
        return info != null && info.getFrequency() > 4900 && info.getFrequency() < 5900;
    }

    public static boolean isFiveGWifi(Context context) {
        // Alias of isWifi5G.
        return isWifi5G(context);
    }

    /**
     * Sends this process's traffic over Wi-Fi, even when that network has no internet access.
     */
    public static void bindToWifiNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first network with a Wi-Fi transport in getAllNetworks order is used; with none, the
        // method returns and the current binding stays.
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                // The binding holds for the whole process until bindProcessToNetwork is called
                // with null.
                bindProcessToNetwork(context, network);
                return;
            }
        }
    }

    /**
     * A null network undoes the binding.
     */
    public static void bindProcessToNetwork(Context context, Network network) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.bindProcessToNetwork(network);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    private static WifiInfo getWifiInfo(Context context) {
        // The service is taken from the application context so the manager does not hold on to an
        // activity.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager != null ? manager.getConnectionInfo() : null;
    }

    // ---------------------------------------------------------------- system settings

    public static void openWifiSettings(Context context) {
        startSettings(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void openAppSettings(Context context) {
        // The package URI makes the settings screen open this app's own details page.
        startSettings(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    public static void showPermissionSettings(Context context) {
        // Alias of openAppSettings.
        openAppSettings(context);
    }

    public static void showGpsSettings(Activity activity) {
        startSettings(activity, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private static void startSettings(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity needs a new task, or
        // startActivity throws; from an activity the screen joins that activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- soft keyboard

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            // The view only supplies the window token; a null view or missing service does
            // nothing.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(View view, Context context) {
        hideSoftInput(context, view);
    }

    /**
     * Hides the keyboard of the activity's window; a context that is not an activity has none.
     */
    public static void hideSoftInput(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View view = activity.getCurrentFocus();
            // When nothing has focus, the decor view still supplies the window's token so the
            // keyboard can be hidden.
            hideSoftInput(context, view != null ? view : activity.getWindow().getDecorView());
        }
    }

    public static void hideSoftInputFrom(View view, Context context) {
        hideSoftInput(context, view);
    }

    public static void hideKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    public static void hideKeyboard(View view, Context context) {
        hideSoftInput(context, view);
    }

    public static void hideKeyboard(Context context) {
        hideSoftInput(context);
    }

    public static void hideSoftKeyboard(Context context) {
        hideSoftInput(context);
    }

    public static void dismissKeyboard(Context context) {
        hideSoftInput(context);
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            // Focus is requested first because the input method shows the keyboard only for the
            // focused view.
            view.requestFocus();
            // An implicit request: the system may hide the keyboard again on its own, unlike a
            // forced show.
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shows the keyboard for the view that has the focus in the activity.
     */
    public static void showSoftInput(Context context) {
        if (context instanceof Activity) {
            // With no focused view, this passes null and nothing is shown.
            showSoftInput(context, ((Activity) context).getCurrentFocus());
        }
    }

    public static void showKeyboard(Context context, View view) {
        showSoftInput(context, view);
    }

    public static void showKeyboard(Context context) {
        showSoftInput(context);
    }

    // ---------------------------------------------------------------- text

    public static boolean isNumeric(String text) {
        // isDigitsOnly gives true for "", so the empty check is needed; null also gives false, and
        // "-1" or "1.5" give false.
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    public static boolean isNumber(String text) {
        // Alias of isNumeric.
        return isNumeric(text);
    }

    /**
     * Colours the first occurrence of the keyword string inside the text string. When base is given,
     * it is the same text already marked (by an earlier call), and the colour is added to it.
     */
    public static SpannableString getHighlightText(int textRes, int keywordRes, Context context, int colorRes,
                                                   SpannableString base) {
        return markKeyword(null, textRes, keywordRes, context, colorRes, base);
    }

    /**
     * Same as getHighlightText.
     */
    public static SpannableString getHighlightSpannableString(int textRes, int keywordRes, Context context,
                                                              int colorRes, SpannableString base) {
        return markKeyword(null, textRes, keywordRes, context, colorRes, base);
    }

    public static SpannableString formatHighlightText(int textRes, int keywordRes, Context context, int colorRes,
                                                      SpannableString base) {
        // Same as getHighlightText.
        return markKeyword(null, textRes, keywordRes, context, colorRes, base);
    }

    /**
     * As getHighlightText, and the keyword also takes the clicks of span.
     */
    public static SpannableString getClickableString(ClickableSpan span, int textRes, int keywordRes, Context context,
                                                     int colorRes, SpannableString base) {
        return markKeyword(span, textRes, keywordRes, context, colorRes, base);
    }

    public static SpannableString createClickableSpanText(ClickableSpan span, int textRes, int keywordRes,
                                                          Context context, int colorRes, SpannableString base) {
        // Same as getClickableString.
        return markKeyword(span, textRes, keywordRes, context, colorRes, base);
    }

    private static SpannableString markKeyword(ClickableSpan span, int textRes, int keywordRes, Context context,
                                               int colorRes, SpannableString base) {
        // With a base, textRes is not read and the base object itself gets the spans and is
        // returned.
        SpannableString text = base != null ? base : new SpannableString(context.getString(textRes));
        String keyword = context.getString(keywordRes);
        // indexOf("") would give 0 and zero-length spans, so an empty keyword leaves the text as
        // it is.
        if (keyword.isEmpty()) {
            return text;
        }
        // Only the first occurrence is marked: in "Read the terms" the keyword "terms" starts at 9
        // and ends at 14.
        int start = text.toString().indexOf(keyword);
        if (start >= 0) {
            int end = start + keyword.length();
            if (span != null) {
                // The click reaches span only when the TextView showing the text has a movement
                // method such as LinkMovementMethod.
                text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Exclusive-exclusive spans do not grow over text inserted at either edge; when the
            // keyword is not found the text is returned unmarked.
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
