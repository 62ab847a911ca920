/*
 * Holds the integer, long, float and string constants shared by the IPC app code, along with two
 * plain data holders and three shared lock objects; apart from field initializers, one constructor
 * and toString methods, nothing here runs logic. Most int constants sit in numbered groups, one
 * declaration per group, and the same numbers recur across groups, so a value alone does not tell
 * which group it came from. Several nested tables build each entry from the previous one, so
 * inserting or editing one entry moves every later value in that chain. FinishReason and
 * PlayerAllStatus carry public mutable fields that callers fill and read directly, and their
 * toString methods render them as text. The three lock objects are single shared monitors for any
 * code that synchronizes on them.
 */
package com.jaltatia.ipc.app;

import com.jaltatia.applibs.util.TPByteArrayJNI;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Every constant here is a static final set from a constant expression, and Java copies such
 * values into the classes that read them at compile time. Changing a value therefore needs those
 * classes recompiled too. This includes the chained entries further down, because a sum of
 * constants is still a constant expression.
 */
public class IPCAppBaseConstants {

    public static final int VALUE_64 = 0x40, VALUE_4000 = 4000;

    /**
     * Groups reuse numbers: 0 is GROUP_1_0, GROUP_3_0, GROUP_7_0 and many more. Constants from two
     * such groups cannot both be case labels in one switch, because Java rejects duplicate case
     * values.
     */
    public static final int GROUP_1_MINUS_1 = -1, GROUP_1_0 = 0, GROUP_1_1 = 1;

    /**
     * RESULT_CODE_OK is 0, and every other result code on this line and the next two is negative.
     * They run from -1 to -26 without a gap, then jump to -120, -125, -128 and -82423.
     */
    public static final int RESULT_CODE_OK = 0, RESULT_CODE_MINUS_1 = -1, RESULT_CODE_MINUS_2 = -2, RESULT_CODE_MINUS_3 = -3, RESULT_CODE_MINUS_4 = -4, RESULT_CODE_MINUS_5 = -5, RESULT_CODE_MINUS_6 = -6, RESULT_CODE_MINUS_7 = -7, RESULT_CODE_MINUS_8 = -8, RESULT_CODE_MINUS_9 = -9, RESULT_CODE_MINUS_10 = -10, RESULT_CODE_MINUS_11 = -11;

    public static final int RESULT_CODE_MINUS_12 = -12, RESULT_CODE_MINUS_13 = -13, RESULT_CODE_MINUS_14 = -14, RESULT_CODE_MINUS_15 = -15, RESULT_CODE_MINUS_16 = -16, RESULT_CODE_MINUS_17 = -17, RESULT_CODE_MINUS_18 = -18, RESULT_CODE_MINUS_19 = -19, RESULT_CODE_MINUS_20 = -20, RESULT_CODE_MINUS_21 = -21, RESULT_CODE_MINUS_22 = -22, RESULT_CODE_MINUS_23 = -23, RESULT_CODE_MINUS_24 = -24, RESULT_CODE_MINUS_25 = -25, RESULT_CODE_MINUS_26 = -26, RESULT_CODE_MINUS_120 = -120;

    public static final int RESULT_CODE_MINUS_125 = -125, RESULT_CODE_MINUS_128 = -128, RESULT_CODE_MINUS_82423 = -82423;

    public static final int VALUE_100 = 100;

    public static final int GROUP_2_100 = 100, GROUP_2_101 = 101, GROUP_2_102 = 102, GROUP_2_103 = 103;

    public static final int GROUP_3_0 = 0, GROUP_3_1 = 1, GROUP_3_2 = 2;

    public static final int GROUP_4_111 = 111, GROUP_4_112 = 112, GROUP_4_113 = 113, GROUP_4_118 = 118;

    public static final int GROUP_5_MINUS_110 = -110, GROUP_5_MINUS_111 = -111;

    public static final int GROUP_6_120 = 120, GROUP_6_141 = 141, GROUP_6_142 = 142, GROUP_6_143 = 143;

    public static final int GROUP_7_0 = 0, GROUP_7_1 = 1, GROUP_7_2 = 2;

    public static final int GROUP_8_161 = 161, GROUP_8_162 = 162, GROUP_8_163 = 163;

    /**
     * The four GROUP_9 values (16000, 16, 1, 100) do not form a sequence, so none of them can be
     * derived from another.
     */
    public static final int GROUP_9_16000 = 16000, GROUP_9_16 = 16, GROUP_9_1 = 1, GROUP_9_100 = 100;

    public static final int GROUP_10_MINUS_1 = -1, GROUP_10_0 = 0, GROUP_10_1 = 1, GROUP_10_2 = 2;

    /**
     * GROUP_11 covers 0 to 9 with no gaps, so each of its values can index a ten-entry table
     * directly.
     */
    public static final int GROUP_11_0 = 0, GROUP_11_1 = 1, GROUP_11_2 = 2, GROUP_11_3 = 3, GROUP_11_4 = 4, GROUP_11_5 = 5, GROUP_11_6 = 6, GROUP_11_7 = 7, GROUP_11_8 = 8, GROUP_11_9 = 9;

    public static final int VALUE_6 = 6;

    public static final int GROUP_12_100 = 100, GROUP_12_101 = 101;

    public static final int GROUP_13_0 = 0, GROUP_13_1 = 1;

    /**
     * Across this line and the next two, GROUP_14 runs from 0 to 34 with no gaps, which is 35
     * values in all.
     */
    public static final int GROUP_14_0 = 0, GROUP_14_1 = 1, GROUP_14_2 = 2, GROUP_14_3 = 3, GROUP_14_4 = 4, GROUP_14_5 = 5, GROUP_14_6 = 6, GROUP_14_7 = 7, GROUP_14_8 = 8, GROUP_14_9 = 9, GROUP_14_10 = 10, GROUP_14_11 = 11;

    public static final int GROUP_14_12 = 12, GROUP_14_13 = 13, GROUP_14_14 = 14, GROUP_14_15 = 15, GROUP_14_16 = 16, GROUP_14_17 = 17, GROUP_14_18 = 18, GROUP_14_19 = 19, GROUP_14_20 = 20, GROUP_14_21 = 21, GROUP_14_22 = 22, GROUP_14_23 = 23;

    public static final int GROUP_14_24 = 24, GROUP_14_25 = 25, GROUP_14_26 = 26, GROUP_14_27 = 27, GROUP_14_28 = 28, GROUP_14_29 = 29, GROUP_14_30 = 30, GROUP_14_31 = 31, GROUP_14_32 = 32, GROUP_14_33 = 33, GROUP_14_34 = 34;

    public static final int GROUP_15_0 = 0, GROUP_15_1 = 1, GROUP_15_2 = 2, GROUP_15_3 = 3, GROUP_15_4 = 4, GROUP_15_5 = 5;

    public static final int GROUP_16_0 = 0, GROUP_16_1 = 1, GROUP_16_2 = 2, GROUP_16_3 = 3;

    public static final int GROUP_17_0 = 0, GROUP_17_1 = 1, GROUP_17_2 = 2;

    public static final int GROUP_18_0 = 0, GROUP_18_1 = 1;

    public static final int GROUP_19_1 = 1, GROUP_19_2 = 2, GROUP_19_3 = 3;

    public static final int GROUP_20_1 = 1, GROUP_20_2 = 2, GROUP_20_3 = 3;

    // 0x2000 .. 0x2FFF
    public static final int RANGE_START = 8 * 1024, RANGE_END = 12287;

    public static final int GROUP_21_0 = 0, GROUP_21_1 = 1;

    public static final int GROUP_22_0 = 0, GROUP_22_1 = 1, GROUP_22_2 = 2;

    public static final int GROUP_23_0 = 0, GROUP_23_1 = 1, GROUP_23_2 = 2;

    public static final int GROUP_24_0 = 0, GROUP_24_1 = 1, GROUP_24_2 = 2;

    public static final int GROUP_25_0 = 0, GROUP_25_1 = 1;

    public static final int GROUP_26_0 = 0, GROUP_26_1 = 1;

    public static final int GROUP_27_0 = 0, GROUP_27_1 = 1, GROUP_27_2 = 2, GROUP_27_3 = 3;

    public static final int GROUP_28_0 = 0, GROUP_28_1 = 1;

    public static final int GROUP_29_1 = 1, GROUP_29_2 = 2;

    /**
     * GROUP_30 counts downward from 0 to -3, so any entry other than GROUP_30_0 tests true for <
     * 0.
     */
    public static final int GROUP_30_0 = 0, GROUP_30_MINUS_1 = -1, GROUP_30_MINUS_2 = -2, GROUP_30_MINUS_3 = -3;

    public static final int GROUP_31_1 = 1, GROUP_31_2 = 2, GROUP_31_3 = 3;

    public static final int GROUP_32_0 = 0, GROUP_32_1 = 1, GROUP_32_2 = 2, GROUP_32_3 = 3;

    public static final int VALUE_3 = 3;

    public static final int GROUP_33_MINUS_1 = -1, GROUP_33_0 = 0, GROUP_33_1 = 1, GROUP_33_2 = 2;

    public static final int GROUP_34_MINUS_1 = -1, GROUP_34_0 = 0, GROUP_34_1 = 1, GROUP_34_2 = 2, GROUP_34_3 = 3;

    /**
     * Every DEFAULT_INVALID_n is -1 and both DEFAULT_ZERO_n are 0. Code comparing against one of
     * the -1 entries also matches all the others.
     */
    public static final int DEFAULT_INVALID_1 = -1, DEFAULT_INVALID_2 = -1, DEFAULT_ZERO_1 = 0, DEFAULT_INVALID_3 = -1, DEFAULT_INVALID_4 = -1, DEFAULT_INVALID_5 = -1, DEFAULT_ZERO_2 = 0;

    /**
     * DEFAULT_INVALID_STRING is the text form of -1, so Integer.parseInt on it returns -1, the
     * same as the DEFAULT_INVALID_n ints.
     */
    public static final String DEFAULT_INVALID_STRING = "-1", DEFAULT_USERNAME = "admin", EMPTY_STRING = "";

    public static final int DEFAULT_HTTP_PORT = 80;

    public static final String DATA_RECORD_NAME = "DataRecord";

    public static final int GROUP_35_4 = 4, GROUP_35_8 = 8, GROUP_35_16 = 16;

    public static final int GROUP_36_0 = 0, GROUP_36_1 = 1, GROUP_36_2 = 2;

    public static final int GROUP_37_1 = 1, GROUP_37_2 = 2, GROUP_37_3 = 3;

    /**
     * GROUP_38 runs from 5 to 16 but has no entry for 11, so a loop over 5..16 reaches one value
     * with no constant.
     */
    public static final int GROUP_38_5 = 5, GROUP_38_6 = 6, GROUP_38_7 = 7, GROUP_38_8 = 8, GROUP_38_9 = 9, GROUP_38_10 = 10, GROUP_38_12 = 12, GROUP_38_13 = 13, GROUP_38_14 = 14, GROUP_38_15 = 15, GROUP_38_16 = 16;

    public static final int GROUP_39_0 = 0, GROUP_39_1 = 1, GROUP_39_2 = 2, GROUP_39_3 = 3, GROUP_39_4 = 4;

    public static final int DEFAULT_INVALID_6 = -1, DEFAULT_INVALID_7 = -1;

    public static final String CONTENT_TYPE_TEXT = "text", CONTENT_TYPE_WEB_PAGE = "webPage", CONTENT_TYPE_APP_INLINE = "appInline";

    public static final int VALUE_20 = 20;

    public static final int GROUP_40_0 = 0, GROUP_40_1 = 1, GROUP_40_2 = 2;

    /**
     * GROUP_41 spans this line and the next: -1 followed by 0 through 22.
     */
    public static final int GROUP_41_MINUS_1 = -1, GROUP_41_0 = 0, GROUP_41_1 = 1, GROUP_41_2 = 2, GROUP_41_3 = 3, GROUP_41_4 = 4, GROUP_41_5 = 5, GROUP_41_6 = 6, GROUP_41_7 = 7, GROUP_41_8 = 8, GROUP_41_9 = 9, GROUP_41_10 = 10, GROUP_41_11 = 11;
    public static final int GROUP_41_12 = 12, GROUP_41_13 = 13, GROUP_41_14 = 14, GROUP_41_15 = 15, GROUP_41_16 = 16, GROUP_41_17 = 17, GROUP_41_18 = 18, GROUP_41_19 = 19, GROUP_41_20 = 20, GROUP_41_21 = 21, GROUP_41_22 = 22;

    /**
     * GROUP_42 holds -1 and then 1 through 12, with no entry for 0.
     */
    public static final int GROUP_42_MINUS_1 = -1, GROUP_42_1 = 1, GROUP_42_2 = 2, GROUP_42_3 = 3, GROUP_42_4 = 4, GROUP_42_5 = 5, GROUP_42_6 = 6, GROUP_42_7 = 7, GROUP_42_8 = 8, GROUP_42_9 = 9, GROUP_42_10 = 10, GROUP_42_11 = 11, GROUP_42_12 = 12;

    public static final int GROUP_43_2 = 2, GROUP_43_3 = 3, GROUP_43_4 = 4, GROUP_43_5 = 5, GROUP_43_6 = 6, GROUP_43_7 = 7, GROUP_43_8 = 8, GROUP_43_9 = 9, GROUP_43_10 = 10, GROUP_43_11 = 11, GROUP_43_12 = 12, GROUP_43_13 = 13, GROUP_43_14 = 14, GROUP_43_15 = 15;

    public static final int GROUP_44_1 = 1, GROUP_44_2 = 2;

    public static final int GROUP_45_MINUS_1 = -1, GROUP_45_1 = 1;

    /**
     * These four values equal RESULT_CODE_MINUS_7, _8, _13 and _19, so an int from either set
     * compares equal to the matching entry in the other.
     */
    public static final int GROUP_46_MINUS_7 = -7, GROUP_46_MINUS_8 = -8, GROUP_46_MINUS_13 = -13, GROUP_46_MINUS_19 = -19;

    public static final int GROUP_47_0 = 0, GROUP_47_1 = 1, GROUP_47_2 = 2, GROUP_47_3 = 3, GROUP_47_4 = 4, GROUP_47_5 = 5, GROUP_47_6 = 6, GROUP_47_7 = 7, GROUP_47_8 = 8;

    public static final int GROUP_48_0 = 0, GROUP_48_1 = 1, GROUP_48_2 = 2, GROUP_48_3 = 3;

    public static final int GROUP_49_MINUS_1 = -1, GROUP_49_0 = 0;

    public static final int GROUP_50_0 = 0, GROUP_50_32 = 32;

    /**
     * Each GROUP_51 value is a single bit, so OR combines them without collision: GROUP_51_1 |
     * GROUP_51_4 = 5. A test such as (x & GROUP_51_4) != 0 checks one flag.
     */
    public static final int GROUP_51_1 = 1, GROUP_51_2 = 2, GROUP_51_4 = 4, GROUP_51_8 = 8, GROUP_51_16 = 16;

    public static final int GROUP_52_0 = 0, GROUP_52_1 = 1, GROUP_52_2 = 2;

    public static final int GROUP_53_0 = 0, GROUP_53_1 = 1;

    public static final int VALUE_0 = 0;

    public static final int GROUP_54_0 = 0, GROUP_54_1 = 1;

    public static final int GROUP_55_1 = 1, GROUP_55_16 = 16;

    /**
     * GROUP_56 uses the same single-bit pattern as GROUP_51 and adds 0, the value with no bit set.
     */
    public static final int GROUP_56_0 = 0, GROUP_56_1 = 1, GROUP_56_2 = 2, GROUP_56_4 = 4, GROUP_56_8 = 8;

    public static final int GROUP_57_100 = 100, GROUP_57_4 = 4;

    public static final int GROUP_58_100 = 100, GROUP_58_9 = 9;

    public static final int GROUP_59_1 = 1, GROUP_59_0 = 0, GROUP_59_MINUS_1 = -1;

    public static final int GROUP_60_1 = 1, GROUP_60_0 = 0;

    public static final int GROUP_61_0 = 0, GROUP_61_1 = 1, GROUP_61_2 = 2;

    public static final int GROUP_62_0 = 0, GROUP_62_1 = 1;

    public static final int GROUP_63_MINUS_1 = -1, GROUP_63_0 = 0, GROUP_63_1 = 1, GROUP_63_2 = 2;

    public static final int GROUP_64_0 = 0, GROUP_64_1 = 1, GROUP_64_2 = 2, GROUP_64_3 = 3;

    /**
     * 3,000,000,000 is larger than Integer.MAX_VALUE (2,147,483,647), so it must be a long.
     * Without the L suffix the literal would not compile.
     */
    public static final long VALUE_3000000000 = 3000000000L;

    /**
     * 300,000,000 would fit in an int, but as a long it turns any int arithmetic it takes part in
     * into long arithmetic. For example, VALUE_300000000 * 10 gives 3,000,000,000 without
     * overflow.
     */
    public static final long VALUE_300000000 = 300000000L;

    public static final int GROUP_65_1 = 1, GROUP_65_2 = 2;

    public static final int VALUE_39 = 39;

    public static final int GROUP_66_0 = 0, GROUP_66_1 = 1, GROUP_66_2 = 2, GROUP_66_3 = 3;

    public static final int GROUP_67_0 = 0, GROUP_67_1 = 1, GROUP_67_2 = 2, GROUP_67_3 = 3, GROUP_67_4 = 4, GROUP_67_5 = 5;

    public static final int VALUE_256 = 256;

    public static final int GROUP_68_1 = 1, GROUP_68_2 = 2;

    /**
     * 1, 2 and 4 are distinct bits, so all three ORed together give 7 and every combination is
     * unique.
     */
    public static final int GROUP_69_1 = 1, GROUP_69_2 = 2, GROUP_69_4 = 4;

    public static final int VALUE_2000 = 2000, VALUE_1000 = 1000;

    public static final int GROUP_70_0 = 0, GROUP_70_1 = 1, GROUP_70_2 = 2;

    public static final int GROUP_71_0 = 0, GROUP_71_1 = 1;

    public static final int GROUP_72_8 = 8, GROUP_72_300 = 300, GROUP_72_24 = 24, GROUP_72_3 = 3;

    /**
     * 9 / 16 = 0.5625 is exact in binary, so this float holds the ratio with no rounding.
     */
    public static final float RATIO_9_TO_16 = 0.5625F;

    /**
     * 16 / 9 = 1.777... repeats forever, so this float holds a rounded value. A ratio computed at
     * run time should be compared with it using a tolerance, not ==.
     */
    public static final float RATIO_16_TO_9 = 1.7777778F;

    public static final String ASPECT_RATIO_16_9 = "16:9";

    public static final String ASPECT_RATIO_1_1 = "1:1";

    public static final float FLOAT_0_5 = 0.5F;

    public static final float FLOAT_4_5 = 4.5F;

    public static final int GROUP_73_0 = 0, GROUP_73_1 = 1;

    public static final int VALUE_1 = 1;

    public static final int GROUP_74_0 = 0, GROUP_74_1 = 1, GROUP_74_2 = 2;

    public static final int VALUE_300000 = 300000;

    public static final int GROUP_75_0 = 0, GROUP_75_1 = 1, GROUP_75_2 = 2;

    /**
     * "GMT+8" is in the custom ID form that java.util.TimeZone.getTimeZone reads as a fixed +08:00
     * offset with no daylight saving. "GMT" on the next line is the zero offset.
     */
    public static final String TIME_ZONE_GMT_PLUS_8 = "GMT+8";

    public static final String TIME_ZONE_GMT = "GMT";

    public static final float FLOAT_2_0 = 2.0F;

    public static final int GROUP_76_1 = 1, GROUP_76_MINUS_1 = -1;

    /**
     * GROUP_77 repeats GROUP_51's single-bit values 1 to 16, so masks from the two groups are
     * interchangeable as numbers.
     */
    public static final int GROUP_77_1 = 1, GROUP_77_2 = 2, GROUP_77_4 = 4, GROUP_77_8 = 8, GROUP_77_16 = 16;

    public static final int GROUP_78_0 = 0, GROUP_78_1 = 1, GROUP_78_2 = 2;

    public static final int GROUP_79_0 = 0, GROUP_79_1 = 1, GROUP_79_2 = 2, GROUP_79_3 = 3;

    public static final int GROUP_80_0 = 0, GROUP_80_1 = 1, GROUP_80_2 = 2, GROUP_80_3 = 3;

    public static final int VALUE_7 = 7;

    /**
     * GROUP_81 holds two runs of six, 57 to 62 and 69 to 74. The values 63 to 68 between them are
     * the ones GROUP_87 declares.
     */
    public static final int GROUP_81_57 = 57, GROUP_81_58 = 58, GROUP_81_59 = 59, GROUP_81_60 = 60, GROUP_81_61 = 61, GROUP_81_62 = 62, GROUP_81_69 = 69, GROUP_81_70 = 70, GROUP_81_71 = 71, GROUP_81_72 = 72, GROUP_81_73 = 73, GROUP_81_74 = 74;

    public static final int VALUE_MINUS_601 = -601;

    public static final int GROUP_82_7 = 7, GROUP_82_0 = 0, GROUP_82_1 = 1;

    public static final int GROUP_83_20 = 20, GROUP_83_0 = 0;

    public static final int GROUP_84_8 = 8, GROUP_84_0 = 0;

    public static final int GROUP_85_MINUS_1 = -1, GROUP_85_0 = 0, GROUP_85_1 = 1, GROUP_85_2 = 2;

    public static final int GROUP_86_100 = 100, GROUP_86_5 = 5;

    /**
     * GROUP_87 is written in descending order from 68 to 63. The order of declaration has no
     * effect on the values.
     */
    public static final int GROUP_87_68 = 68, GROUP_87_67 = 67, GROUP_87_66 = 66, GROUP_87_65 = 65, GROUP_87_64 = 64, GROUP_87_63 = 63;

    public static final int GROUP_88_0 = 0, GROUP_88_1 = 1, GROUP_88_2 = 2, GROUP_88_3 = 3;

    public static final String ROUTER_NAME = "router", ROUTER_CONFIG_FILE_NAME = "router_config.json";

    /**
     * Both constants hold the text "message". As string literals they are interned, so they are
     * equal under equals and are also the same String instance.
     */
    public static final String MESSAGE_KEY = "message", MESSAGE_NAME = "message";

    public static final int GROUP_89_0 = 0, GROUP_89_1 = 1, GROUP_89_2 = 2, GROUP_89_3 = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface IpcAppSettings {
    }

    /**
     * After the first entry, each code is the previous one plus a step. ERROR_CODE_40401 is 0x21 =
     * 33, and the next three are 34, 35 and 36. The digits in a name are not its value.
     */
    public static class ErrorCodes {

        public static final int ERROR_CODE_40401 = 0x21;
        public static final int ERROR_CODE_40402 = ERROR_CODE_40401 + 1;
        public static final int ERROR_CODE_40403 = ERROR_CODE_40402 + 1;
        public static final int ERROR_CODE_40404 = ERROR_CODE_40403 + 1;
        /**
         * The step here is 3: 36 + 3 = 39, and the next line gives 39 + 3 = 42. So 37, 38, 40 and
         * 41 get no constant.
         */
        public static final int ERROR_CODE_40405 = ERROR_CODE_40404 + 3;
        public static final int ERROR_CODE_40406 = ERROR_CODE_40405 + 3;
        public static final int ERROR_CODE_40407 = ERROR_CODE_40406 + 1;
        public static final int ERROR_CODE_40408 = ERROR_CODE_40407 + 1;
        /**
         * The chain goes on by ones: ERROR_CODE_51280 is 45 and ERROR_CODE_20002 ends at 53.
         * Inserting a line in the middle shifts every later code by one.
         */
        public static final int ERROR_CODE_51280 = ERROR_CODE_40408 + 1;
        public static final int ERROR_CODE_51281 = ERROR_CODE_51280 + 1;
        public static final int ERROR_CODE_51282 = ERROR_CODE_51281 + 1;
        public static final int ERROR_CODE_51283 = ERROR_CODE_51282 + 1;
        public static final int ERROR_CODE_51284 = ERROR_CODE_51283 + 1;
        public static final int ERROR_CODE_20530 = ERROR_CODE_51284 + 1;
        public static final int ERROR_CODE_20506 = ERROR_CODE_20530 + 1;
        public static final int ERROR_CODE_20571 = ERROR_CODE_20506 + 1;

        public static final int ERROR_CODE_20002 = ERROR_CODE_20571 + 1;

        /**
         * OPTION_A stands alone at 0x80 = 128, and OPTION_B restarts the chain at 0. That gives
         * OPTION_C = 1, OPTION_D = 2, OPTION_E = 3, ERROR_CODE_MINUS_2 = 4 and ERROR_CODE_MINUS_3
         * = 5, all positive whatever the names say.
         */
        public static final int OPTION_A = 0x80, OPTION_B = 0, OPTION_C = OPTION_B + 1, OPTION_D = OPTION_C + 1, OPTION_E = OPTION_D + 1, ERROR_CODE_MINUS_2 = OPTION_E + 1, ERROR_CODE_MINUS_3 = ERROR_CODE_MINUS_2 + 1;

        /**
         * The chain continues with ERROR_CODE_MINUS_4 to _6 as 6, 7 and 8. ERROR_CODE_MINUS_7
         * restarts at 0x89 = 137, and _9 through _12 follow as 138 to 141.
         */
        public static final int ERROR_CODE_MINUS_4 = ERROR_CODE_MINUS_3 + 1, ERROR_CODE_MINUS_5 = ERROR_CODE_MINUS_4 + 1, ERROR_CODE_MINUS_6 = ERROR_CODE_MINUS_5 + 1, ERROR_CODE_MINUS_7 = 0x89, ERROR_CODE_MINUS_9 = ERROR_CODE_MINUS_7 + 1, ERROR_CODE_MINUS_10 = ERROR_CODE_MINUS_9 + 1, ERROR_CODE_MINUS_11 = ERROR_CODE_MINUS_10 + 1, ERROR_CODE_MINUS_12 = ERROR_CODE_MINUS_11 + 1;

        /**
         * OPTION_P (0x8e = 142) and OPTION_Q (0x8f = 143) pick up after 141. OPTION_R restarts at
         * 0x11 = 17, then S = 18, T = 22 (step 4), U through X = 23 to 26, Y = 31 (step 5) and Z =
         * 32.
         */
        public static final int OPTION_P = 0x8e, OPTION_Q = 0x8f, OPTION_R = 0x11, OPTION_S = OPTION_R + 1, OPTION_T = OPTION_S + 4, OPTION_U = OPTION_T + 1, OPTION_V = OPTION_U + 1, OPTION_W = OPTION_V + 1, OPTION_X = OPTION_W + 1, OPTION_Y = OPTION_X + 5, OPTION_Z = OPTION_Y + 1;
    }

    /**
     * Combines a numeric table of finish codes with a small mutable holder describing how one
     * finish is presented; the constants and the instance fields do not refer to each other.
     */
    public static class FinishReason {

        /**
         * The entries are declared out of numeric order: TIME_OUT is 0, AUTH_FAILED is 1 and ERROR
         * is 2. The chain continues from ERROR, so DEVICE_INTER_ERROR is 3 and so on up to PAUSED
         * at 7.
         */
        public static final int IPCMP_FINISH_REASON_TIME_OUT = 0, IPCMP_FINISH_REASON_ERROR = 2, IPCMP_FINISH_REASON_AUTH_FAILED = 1, IPCMP_FINISH_REASON_DEVICE_INTER_ERROR = IPCMP_FINISH_REASON_ERROR + 1, IPCMP_FINISH_REASON_UNSUPPORT_FORMAT = IPCMP_FINISH_REASON_DEVICE_INTER_ERROR + 1, IPCMP_FINISH_REASON_TOO_MANY_REQUESTS = IPCMP_FINISH_REASON_UNSUPPORT_FORMAT + 1, IPCMP_FINISH_REASON_SERVICE_UNAVAILABLE = IPCMP_FINISH_REASON_TOO_MANY_REQUESTS + 1, IPCMP_FINISH_REASON_PAUSED = IPCMP_FINISH_REASON_SERVICE_UNAVAILABLE + 1;
        /**
         * TOO_MANY_CLIENTS (8) and INSUFFICIENT_BANDWIDTH (9) are literals. The chain then gives
         * 10 and 11, and NORMAL is set directly to 12.
         */
        public static final int IPCMP_FINISH_REASON_TOO_MANY_CLIENTS = 8, IPCMP_FINISH_REASON_INSUFFICIENT_BANDWIDTH = 9, IPCMP_FINISH_REASON_STORAGE_ERRORS = IPCMP_FINISH_REASON_INSUFFICIENT_BANDWIDTH + 1, IPCMP_FINISH_REASON_RANGE_EXCEEDED = IPCMP_FINISH_REASON_STORAGE_ERRORS + 1, IPCMP_FINISH_REASON_NORMAL = 12;
        /**
         * SEARCHVIDEO_STORAGEERROR chains to 13 and DEVICE_OFFLINE is the literal 14. The chain
         * then runs 15 to 20, ending at SYSLOCKED.
         */
        public static final int IPCMP_FINISH_REASON_SEARCHVIDEO_STORAGEERROR = IPCMP_FINISH_REASON_NORMAL + 1, IPCMP_FINISH_REASON_DEVICE_OFFLINE = 14, IPCMP_FINISH_REASON_DEVICE_UNBIND = IPCMP_FINISH_REASON_DEVICE_OFFLINE + 1, IPCMP_FINISH_REASON_NO_INTERNET_CONNECTION = IPCMP_FINISH_REASON_DEVICE_UNBIND + 1, IPCMP_FINISH_REASON_NOT_ALLOW_CELLUAR = IPCMP_FINISH_REASON_NO_INTERNET_CONNECTION + 1, IPCMP_FINISH_REASON_CELLULAR_USAGE_REMIND = IPCMP_FINISH_REASON_NOT_ALLOW_CELLUAR + 1, IPCMP_FINISH_REASON_OVER_TIME_LIMIT = IPCMP_FINISH_REASON_CELLULAR_USAGE_REMIND + 1, IPCMP_FINISH_REASON_SYSLOCKED = IPCMP_FINISH_REASON_OVER_TIME_LIMIT + 1;
        /**
         * These are literals 21 to 28, which continue the run from SYSLOCKED with no gap.
         */
        public static final int IPCMP_FINISH_REASON_INVALID_CHANNEL = 21, IPCMP_FINISH_REASON_UNSUPPORT_VIDEO_CODEC_TYPE = 22, IPCMP_FINISH_REASON_PARAMETER_ERROR = 23, IPCMP_FINISH_REASON_FREQUENT_REQUEST = 24, IPCMP_FINISH_REASON_SERVER_INTERNAL_ERROR = 25, IPCMP_FINISH_REASON_SERVER_PERMISSION_DENIED = 26, IPCMP_FINISH_REASON_REQUEST_TIMEOUT = 27, IPCMP_FINISH_REASON_DEVICE_PERMISSION_DENIED = 28;
        public static final int IPCMP_FINISH_REASON_TOKEN_EXPIRED = 29, IPCMP_FINISH_REASON_DEVICE_ID_NOT_EXIST = 30, IPCMP_FINISH_REASON_SHARE_EXPIRED = 31, IPCMP_FINISH_REASON_DEIVCE_EXCEPTION = 32, IPCMP_FINISH_REASON_SESSION_UNAVAILABLE = 33, IPCMP_FINISH_REASON_GREETER_FILE_ID_FULL = 34;
        /**
         * Codes 0 through 35 are contiguous, and CS_NO_STREAM then jumps to 42. So 36 to 41 have
         * no constant in this table.
         */
        public static final int IPCMP_FINISH_REASON_AUTHENTICATION = 35, IPCMP_FINISH_REASON_CS_NO_STREAM = 42;

        public boolean showRetryImage;
        public boolean showErrorCode;
        public String reason;

        /**
         * Stores the three arguments exactly as given, without any checks. Every field stays
         * public and writable after construction.
         */
        public FinishReason(boolean showRetryImage, boolean showErrorCode, String reason) {
            this.showRetryImage = showRetryImage;
            this.reason = reason;
            this.showErrorCode = showErrorCode;
        }

        @Override
        public String toString() {
            // String concatenation turns a null reason into the text null, so it prints as
            // reason='null' and this method does not throw.
            return "FinishReason{" +
                    "showRetryImage=" + showRetryImage +
                    ", showErrorCode=" + showErrorCode +
                    ", reason='" + reason + '\'' +
                    '}';
        }
    }

    /**
     * Has no constructor, so a new instance starts with Java defaults: 0 for numbers, false for
     * booleans and null for the string, object and nested fields. Every field stays at that
     * default until a caller assigns it.
     */
    public static class PlayerAllStatus {

        /**
         * Holds three counters that default to 0 until set. Its toString prints all three in
         * declaration order.
         */
        public static class PlayerPassengerFlowInfo {
            public long in;
            public long out;
            public long timeStamp;

            @Override
            public String toString() {
                return "PlayerPassengerFlowInfo{" +
                        "in=" + in +
                        ", out=" + out +
                        ", timeStamp=" + timeStamp +
                        '}';
            }
        }

        public int statusChangeModule;
        public int playerStatus;
        public int channelStatus;
        public int channelFinishReason;
        public int channelFinishCode;
        public int snapshotStatus;
        public int snapshotFinishReason;
        public long snapshotExtraInfo;
        public int recordStatus;
        public int recordFinishReason;
        public int quality;// 当前码率
        public long playTime;
        public long recordDuration;// 录制时长
        public int searchVideoStatus;
        public int searchVideoFinishReason;
        public int playSpeed;
        public int playVolume;
        public int recordVolume;
        public int zoomStatus;
        public String snapshotUrl;
        public String recordUrl;
        public boolean isVoiceActive;
        public boolean isLowerSpeaker;
        public TPByteArrayJNI displayParams;
        public float loadingProgress;
        public boolean lensMaskEnabled;
        public long intervalDataReceived;
        public int fishEyeMode;
        public boolean isCruising;
        public int cruiseType;
        /**
         * Stays null until a PlayerPassengerFlowInfo is assigned. The outer toString then prints
         * null instead of calling the nested toString.
         */
        public PlayerPassengerFlowInfo passengerFlowInfo;
        public int greeterFileID;
        public int motorStatus;


        @Override
        public String toString() {
            // Prints the fields in declaration order except displayParams and cruiseType, which it
            // does not include. A new field appears in this text only if it is also appended here.
            return "PlayerAllStatus{" +
                    "statusChangeModule=" + statusChangeModule +
                    ", playerStatus=" + playerStatus +
                    ", channelStatus=" + channelStatus +
                    ", channelFinishReason=" + channelFinishReason +
                    ", channelFinishCode=" + channelFinishCode +
                    ", snapshotStatus=" + snapshotStatus +
                    ", snapshotFinishReason=" + snapshotFinishReason +
                    ", snapshotExtraInfo=" + snapshotExtraInfo +
                    ", recordStatus=" + recordStatus +
                    ", recordFinishReason=" + recordFinishReason +
                    ", quality=" + quality +
                    ", playTime=" + playTime +
                    ", recordDuration=" + recordDuration +
                    ", searchVideoStatus=" + searchVideoStatus +
                    ", searchVideoFinishReason=" + searchVideoFinishReason +
                    ", playSpeed=" + playSpeed +
                    ", playVolume=" + playVolume +
                    ", recordVolume=" + recordVolume +
                    ", zoomStatus=" + zoomStatus +
                    ", snapshotUrl='" + snapshotUrl + '\'' +
                    ", recordUrl='" + recordUrl + '\'' +
                    ", isVoiceActive=" + isVoiceActive +
                    ", isLowerSpeaker=" + isLowerSpeaker +
                    ", loadingProgress=" + loadingProgress +
                    ", lensMaskEnabled=" + lensMaskEnabled +
                    ", intervalDataReceived=" + intervalDataReceived +
                    ", fishEyeMode=" + fishEyeMode +
                    ", isCruising=" + isCruising +
                    ", passengerFlowInfo=" + passengerFlowInfo +
                    ", greeterFileID=" + greeterFileID +
                    ", motorStatus=" + motorStatus +
                    '}';
        }
    }

    /**
     * Eight contiguous values from 0 to 7, so each one can index an eight-entry array.
     */
    public static class AppPreferences {
        public static final int PREFERENCE_0 = 0;
        public static final int PREFERENCE_1 = 1;
        public static final int PREFERENCE_2 = 2;
        public static final int PREFERENCE_3 = 3;
        public static final int PREFERENCE_4 = 4;
        public static final int PREFERENCE_5 = 5;
        public static final int PREFERENCE_6 = 6;
        public static final int PREFERENCE_7 = 7;
    }

    /**
     * Groups event names (EVENT_*), page names (PAGE_*), parameter keys (KEY_*) and fixed values
     * as plain strings. Most event names share the dotted Kernel. prefix.
     */
    public static class AppConstants {
        public static final String EVENT_CLOUD_STORAGE_PRODUCT = "Kernel.CloudStorageProduct";
        public static final String EVENT_SHARE_SERVICE_PRODUCT = "Kernel.ShareServiceProduct";
        public static final String EVENT_SHARE_UPGRADE_PRODUCT = "Kernel.ShareUpgradeProduct";
        public static final String KEY_FAILED_REASON = "failedReason";
        public static final String KEY_CLOUD_IP = "cloudIP";
        public static final String KEY_DEVICE_MODEL = "deviceModel";
        /**
         * One declaration defines eight strings. The trailing comments label single entries, and
         * the entries without one are the keys and values for the register event.
         */
        public static final String EVENT_REGISTER = "Kernel.Register",    //统计：注册
                PAGE_REGISTER_ACCOUNT_INFO = "RegisterAccountInfo",           //统计：注册-填写账号信息界面
                PAGE_REGISTER_VERIFY_CODE = "RegisterVerifyCode",                 //统计：注册-填写验证码界面
                PAGE_REGISTER_SETTING_PASSWORD = "RegisterSettingPassword",            //统计：注册-进入设置密码界面
                KEY_ACCOUNT_TYPE = "accountType",
                ACCOUNT_TYPE_PHONE = "phone",
                ACCOUNT_TYPE_EMAIL = "email",
                KEY_VERIFY_CODE_COUNT = "verifyCodeCount";

        public static final String EVENT_MOTOR = "Kernel.Motor",      //统计-电机旋转
                KEY_ROTATE_MODE = "rotateMode",
                KEY_START_ROTATE_TIME = "startRotateTime",
                KEY_ACTION_UP_TIME = "actionUpTime";

        /**
         * Each DEVICE_TYPE_* value has an EVENT_ID_* constant with the same suffix, IPC or NVR.
         */
        public static final String KEY_ENID = "enid",
                KEY_DETY = "dety",
                DEVICE_TYPE_IPC = "ipc",
                DEVICE_TYPE_NVR = "nvr",
                EVENT_ID_IPC = "YOUR_IPC_EVENT_ID",
                EVENT_ID_NVR = "YOUR_NVR_EVENT_ID";
        public static final String EVENT_EXCEPTION_JAVA = "Expection.Java";  //occur java crash
        public static final String EVENT_EXCEPTION_NATIVE = "Exception.Native"; //occur c crash
        public static final String KEY_EXTY = "exty";
        public static final String EXCEPTION_TYPE_UNCAUGHT = "uncaught exception";
        public static final String EXCEPTION_TYPE_NATIVE_CRASH = "native crash";

        /**
         * Collects page, step and key names for the device-add flow, together with the fixed text
         * values written into those keys.
         */
        public static class DeviceAddStatistics {
            public static final String EVENT_DEVICE_ADD = "Kernel.DeviceAdd";
            public static final String EVENT_DEVICE_ADD_REQUEST = "Kernel.DeviceAddRequest";
            public static final String PAGE_QR_CODE = "QRCode";
            public static final String PAGE_ID_INPUT = "IDInput";
            public static final String PAGE_ENTER_PASSWORD = "EnterPassword";
            public static final String PAGE_SELECT_NET_TYPE = "SelectNetType";
            public static final String PAGE_SMART_CONFIG_PREPARE = "SmartConfigPrepare";
            public static final String PAGE_SMART_CONFIG_SELECT_WIFI = "SmartConfigSelectWifi";
            public static final String PAGE_VOICE_CONFIG = "VoiceConfig";
            public static final String PAGE_DEVICE_ADD = "DeviceAdd";
            public static final String PAGE_ADD_SUCCESS = "AddSuccess";

            public static final String PAGE_SMART_CONFIG_TIP = "SmartConfigTip";
            public static final String PAGE_SMART_CONFIG_REST = "SmartConfigRest";
            public static final String PAGE_SMART_CONFIG_FAIL_TIP = "SmartConfigFailTip";

            public static final String PAGE_WIRED_ONE = "WiredOne";
            public static final String PAGE_WIRED_TWO = "WiredTwo";
            public static final String PAGE_WIRED_FAIL = "WiredFail";
            public static final String STEP_SEND_SMART_CONFIG = "SendSmartconfig"; //完成发送Smartconfig阶段
            public static final String KEY_IS_SUPPORT_CLOUD_STORAGE = "isSupportCloudStorage";
            public static final String KEY_CS_PROBATION_STATE = "csProbationState";
            public static final String KEY_IS_CS_UNPROBATION = "isCSUnprobation";
            public static final String KEY_IS_PROBATION_CLICKED = "isProbationClicked";
            public static final String KEY_IS_PROBATION_SUCCEEDED = "isProbationSucceeded";
            public static final String KEY_IS_ENTER_SMART_CONFIG = "isEnterSmartConfig";
            public static final String KEY_IS_NET_CONNECTED = "isNetConnected";
            public static final String KEY_IS_DEVICE_ADDED = "isDeviceAdded";
            public static final String KEY_NET_CONNECT_TIME = "netConnectTime";
            public static final String KEY_DEVICE_ADD_TIME = "deviceAddTime";
            /**
             * VALUE_TRUE and VALUE_FALSE are the same text that String.valueOf(boolean) produces.
             * VALUE_UNKNOWN is a third state, and Boolean.parseBoolean would read it as false.
             */
            public static final String VALUE_TRUE = "true";
            public static final String VALUE_FALSE = "false";
            public static final String VALUE_UNKNOWN = "unknown";
        }
    }

    /**
     * Each value is a single distinct bit, so any set of them ORed into one int can be taken apart
     * again with &.
     */
    public static class IpcApplication {
        /**
         * Each flag is FLAG_BIT_1 (2) times a power of two, so FLAG_BIT_n equals 1 << n:
         * FLAG_BIT_2 = 4, FLAG_BIT_20 = 2 * 524288 = 1 << 20, and FLAG_BIT_25 = 2 * 16777216 =
         * 33554432 = 1 << 25. Bits 0, 21 and 22 have no constant. The highest flag is bit 25, so
         * all of them fit in a positive int.
         */
        public static final int FLAG_BIT_1 = 2,
                FLAG_BIT_2 = FLAG_BIT_1 * 2,
                FLAG_BIT_3 = FLAG_BIT_1 * 4,
                FLAG_BIT_4 = FLAG_BIT_1 * 8,
                FLAG_BIT_5 = FLAG_BIT_1 * 16,
                FLAG_BIT_6 = FLAG_BIT_1 * 32,
                FLAG_BIT_7 = FLAG_BIT_1 * 64,
                FLAG_BIT_8 = FLAG_BIT_1 * 128,
                FLAG_BIT_9 = FLAG_BIT_1 * 256,
                FLAG_BIT_10 = FLAG_BIT_1 * 512,
                FLAG_BIT_11 = FLAG_BIT_1 * 1024,
                FLAG_BIT_12 = FLAG_BIT_1 * 2048,
                FLAG_BIT_13 = FLAG_BIT_1 * 4096,
                FLAG_BIT_14 = FLAG_BIT_1 * 8192,
                FLAG_BIT_15 = FLAG_BIT_1 * 16384,
                FLAG_BIT_16 = FLAG_BIT_1 * 32768,
                FLAG_BIT_17 = FLAG_BIT_1 * 65536,
                FLAG_BIT_18 = FLAG_BIT_1 * 131072,
                FLAG_BIT_19 = FLAG_BIT_1 * 262144,
                FLAG_BIT_20 = FLAG_BIT_1 * 524288,
                FLAG_BIT_23 = FLAG_BIT_1 * 4194304,
                FLAG_BIT_24 = FLAG_BIT_1 * 8388608,
                FLAG_BIT_25 = FLAG_BIT_1 * 16777216;
    }

    public static class AppExtraKeys {
        public static final int EXTRA_KEY_4 = 4;
        public static final int EXTRA_KEY_5 = 5;
    }

    /**
     * QuadState, TriState, FiveState and BinaryState all start at STATE_0 = 0, so STATE_1 is 1 in
     * each. The compiler cannot catch a value from one class being passed where another is
     * expected.
     */
    public static class QuadState {
        public static final int STATE_0 = 0;
        public static final int STATE_1 = 1;
        public static final int STATE_2 = 2;
        public static final int STATE_3 = 3;
    }

    public static class TriState {
        public static final int STATE_0 = 0;
        public static final int STATE_1 = 1;
        public static final int STATE_2 = 2;
    }

    /**
     * These levels start at 1, not 0, so using one as an array index needs 1 subtracted first:
     * LEVEL_3 maps to index 2. Each LEVEL_n equals FiveState's STATE_(n-1) plus 1.
     */
    public static class LevelOneToFive {
        public static final int LEVEL_1 = 1;
        public static final int LEVEL_2 = 2;
        public static final int LEVEL_3 = 3;
        public static final int LEVEL_4 = 4;
        public static final int LEVEL_5 = 5;
    }

    public static class FiveState {
        public static final int STATE_0 = 0;
        public static final int STATE_1 = 1;
        public static final int STATE_2 = 2;
        public static final int STATE_3 = 3;
        public static final int STATE_4 = 4;
    }

    public static class BinaryState {
        public static final int STATE_0 = 0;
        public static final int STATE_1 = 1;
    }

    /**
     * Indexes 0 to 3 fit an array of length 4. Reading index 4 would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static class QuadIndex {
        public static final int INDEX_0 = 0;
        public static final int INDEX_1 = 1;
        public static final int INDEX_2 = 2;
        public static final int INDEX_3 = 3;
    }

    /**
     * Each new Object() is a separate monitor, created once when the JVM initializes this class,
     * so every caller synchronizes on the same three instances. Because they are public, any code
     * can lock them. Threads that hold more than one at a time must take them in one fixed order,
     * or two threads can deadlock.
     */
    public static final Object LOCK_FIRST = new Object();
    public static final Object LOCK_SECOND = new Object();
    public static final Object LOCK_THIRD = new Object();

    /**
     * Indexes 0 to 2 match an array of length 3, just as QuadIndex matches length 4.
     */
    public static class TriIndex {
        public static final int INDEX_0 = 0;
        public static final int INDEX_1 = 1;
        public static final int INDEX_2 = 2;

    }


}
