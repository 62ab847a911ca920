/*
 * Lists four policy values, NONE, BOX_NONE, BOX_ONLY and AUTO, as used by BoxProvider.
 */
package app.gesture;

public enum BoxPolicy {
    NONE,
    BOX_NONE,
    BOX_ONLY,
    AUTO;
}
