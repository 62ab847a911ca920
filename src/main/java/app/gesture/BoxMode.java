/*
 * Lists four modes: NONE, BOX_NONE, BOX_ONLY and AUTO.
 */
package app.gesture;

public enum BoxMode {
    NONE,
    BOX_NONE,
    BOX_ONLY,
    AUTO;
}
