/*
 * Fixed build constants for the date picker library: a release build of the home flavor, with
 * version code 1 and version name 1.0.
 */
package app.datepicker;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.datepickerlibrary";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "home";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    @Deprecated
    public static final String LIBRARY_PACKAGE = "com.example.datepickerlibrary";
}
