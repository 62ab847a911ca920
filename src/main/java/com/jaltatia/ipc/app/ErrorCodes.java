/*
 * Holds only int constants, shared by name so that code comparing status values, result codes and
 * positions uses one spelling. Most names carry their own value: STATUS_n, TYPE_n, STATE_n,
 * STEP_n, INDEX_n, LEVEL_n, FLAG_n and RESULT_n all equal n. Each ERROR_CODE_ number is the
 * negative of its digits, and ERROR_CODE_MINUS_n equals -n. Every field is a static final
 * primitive set from a constant expression, so its value is inlined into callers at compile time
 * and changing it needs those callers recompiled.
 */
package com.jaltatia.ipc.app;

public class ErrorCodes {
    public static final int STATUS_0 = 0;
    /**
     * TYPE_0 is defined through STATUS_0, so the two stay equal if STATUS_0 changes. Because they
     * hold the same value, they cannot both label cases in one switch, which would be a duplicate
     * case label; the same holds for TYPE_1 and TYPE_2.
     */
    public static final int TYPE_0 = STATUS_0;
    /**
     * Error constants are negative, so a comparison must use the constant rather than the positive
     * digits in its name: ERROR_CODE_40404 is -40404, not 40404.
     */
    public static final int ERROR_CODE_40404 = -40404;
    public static final int ERROR_CODE_51280 = -51280;
    public static final int ERROR_CODE_64321 = -64321;

    public static final int STATUS_1 = 1;
    public static final int TYPE_1 = STATUS_1;
    public static final int ERROR_CODE_40405 = -40405;
    public static final int ERROR_CODE_51281 = -51281;
    public static final int ERROR_CODE_20530 = -20530;
    public static final int ERROR_CODE_64306 = -64306;

    public static final int STATUS_2 = 2;
    public static final int TYPE_2 = STATUS_2;
    public static final int ERROR_CODE_40406 = -40406;
    public static final int ERROR_CODE_51282 = -51282;
    public static final int ERROR_CODE_82118 = -82118;
    public static final int ERROR_CODE_64304 = -64304;
    public static final int ERROR_CODE_81202 = -81202;

    /**
     * STATUS_3 and STATUS_4 have no TYPE_ alias, unlike values 0, 1 and 2.
     */
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;

    public static final int ERROR_CODE_40407 = -40407;
    public static final int ERROR_CODE_51283 = -51283;
    public static final int ERROR_CODE_51284 = -51284;
    public static final int ERROR_CODE_20506 = -20506;
    public static final int ERROR_CODE_64303 = -64303;
    public static final int ERROR_CODE_81205 = -81205;

    /**
     * The MINUS series runs from -1 to -12 with -8 absent, so a result of -8 matches none of these
     * constants.
     */
    public static final int ERROR_CODE_MINUS_1 = -1;
    public static final int ERROR_CODE_MINUS_2 = -2;
    public static final int ERROR_CODE_MINUS_3 = -3;
    public static final int ERROR_CODE_MINUS_4 = -4;
    public static final int ERROR_CODE_MINUS_5 = -5;
    public static final int ERROR_CODE_MINUS_6 = -6;
    public static final int ERROR_CODE_MINUS_7 = -7;
    public static final int ERROR_CODE_MINUS_9 = -9;
    public static final int ERROR_CODE_MINUS_10 = -10;
    public static final int ERROR_CODE_MINUS_11 = -11;
    public static final int ERROR_CODE_MINUS_12 = -12;
    public static final int ERROR_CODE_40401 = -40401;
    public static final int ERROR_CODE_20002 = -20002;
    public static final int ERROR_CODE_20571 = -20571;
    public static final int ERROR_CODE_66802 = -66802;
    public static final int ERROR_CODE_64101 = -64101;

    public static final int ERROR_CODE_40402 = -40402;
    public static final int ERROR_CODE_64102 = -64102;
    public static final int ERROR_CODE_27001 = -27001;
    public static final int ERROR_CODE_66801 = -66801;

    public static final int ERROR_CODE_40403 = -40403;

    public static final int ERROR_CODE_40408 = -40408;

    /**
     * Many names here share a value. RESULT_2, STATE_2, STEP_2, INDEX_2 and LEVEL_2 are all 2, so
     * an int alone cannot tell which family it came from; the caller's context decides.
     */
    public static final int RESULT_2 = 2;

    public static final int RESULT_5 = 5;
    public static final int RESULT_3 = 3;
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int FLAG_1 = 1;
    public static final int STEP_0 = 0;
    /**
     * PERCENT_MAX is the one constant in this group whose value, 100, is not spelled out in its
     * name.
     */
    public static final int PERCENT_MAX = 100;

    public static final int STEP_1 = 1;
    /**
     * The INDEX_ constants are listed out of order but cover every value from 0 to 18 with no
     * gaps.
     */
    public static final int INDEX_0 = 0;
    public static final int LEVEL_5 = 5;
    public static final int STEP_2 = 2;
    public static final int FLAG_0 = 0;
    public static final int STEP_3 = 3;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_17 = 17;
    public static final int LEVEL_2 = 2;
    public static final int STEP_4 = 4;
    public static final int LEVEL_1 = 1;
    public static final int STEP_5 = 5;
    public static final int INDEX_7 = 7;
    public static final int INDEX_9 = 9;
    public static final int INDEX_8 = 8;
    public static final int INDEX_3 = 3;
    public static final int LEVEL_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int LEVEL_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int INDEX_16 = 16;
    public static final int INDEX_15 = 15;
    public static final int INDEX_14 = 14;
    public static final int INDEX_11 = 11;
    public static final int INDEX_12 = 12;
    public static final int INDEX_13 = 13;
    public static final int INDEX_10 = 10;
    public static final int INDEX_18 = 18;
}
