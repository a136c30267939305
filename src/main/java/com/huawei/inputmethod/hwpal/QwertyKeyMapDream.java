package com.huawei.inputmethod.hwpal;

public class QwertyKeyMapDream {
    /**
     * Each table entry packs a character above bit 8 and the key code in the low 8 bits.
     */
    private static final int SHIFT_FWCH = 8; // 字符存放在按键码之上的位移

    /**
     * 返回按键码对应的英文字符，无对应时返回0。
     */
    public static char getLatinLabel(int keyCode) {
        // Key code 0, negative codes and codes past the last entry (84) return 0. Entries holding
        // only a key code also give 0 after the shift.
        if (keyCode > 0 && keyCode < mLatinKeyMap.length) {
            // Each entry's low byte must equal its index. This holds only because every key code
            // in the table is below 256, and it is checked only when assertions are enabled.
            assert ((mLatinKeyMap[keyCode] & 0xff) == keyCode);
            // For example, the KEYCODE_A entry is 65 << 8 | 29 = 16669. Masking with 0xff gives
            // 29, and shifting right by 8 gives 65.
            return (char) (mLatinKeyMap[keyCode] >> SHIFT_FWCH);
        }
        return 0;
    }

    /**
     * Indexed by key code. Entries must stay in key-code order with no gaps, or the assert and the
     * lookup go wrong. Every shifted value stays below 65536 << 8, so it fits in an int and the
     * char cast keeps it exactly.
     */
    private static final int[] mLatinKeyMap = {
    // Nonfunction Keycode Range
    /* 000 KEYCODE_UNKNOWN */0,
            /* 001 KEYCODE_SOFT_LEFT */1, /* 002 KEYCODE_SOFT_RIGHT */2, /* 003 KEYCODE_HOME */3,
            /* 004 KEYCODE_BACK */4, /* 005 KEYCODE_CALL */5, /* 006 KEYCODE_ENDCALL */6,
            /* 007 KEYCODE_0 */41 << SHIFT_FWCH | 7,
            /* 008 KEYCODE_1 */33 << SHIFT_FWCH | 8,
            /* 009 KEYCODE_2 */64 << SHIFT_FWCH | 9,
            /* 010 KEYCODE_3 */35 << SHIFT_FWCH | 10,
            /* 011 KEYCODE_4 */36 << SHIFT_FWCH | 11,
            /* 012 KEYCODE_5 */37 << SHIFT_FWCH | 12,
            /* 013 KEYCODE_6 */94 << SHIFT_FWCH | 13,
            /* 014 KEYCODE_7 */38 << SHIFT_FWCH | 14,
            /* 015 KEYCODE_8 */42 << SHIFT_FWCH | 15,
            /* 016 KEYCODE_9 */40 << SHIFT_FWCH | 16,
            /* 017 KEYCODE_STAR */17,
            /* 018 KEYCODE_POUND */18,
            /* 019 KEYCODE_DPAD_UP */19,
            /* 020 KEYCODE_DPAD_DOWN */20,
            /* 021 KEYCODE_DPAD_LEFT */21,
            /* 022 KEYCODE_DPAD_RIGHT */22,
            /* 023 KEYCODE_DPAD_CENTER */23,
            /* 024 KEYCODE_VOLUME_UP */24,
            /* 025 KEYCODE_VOLUME_DOWN */25,
            /* 026 KEYCODE_POWER */26,
            /* 027 KEYCODE_CAMERA */27,
            /* 028 KEYCODE_CLEAR */28,

            // Alphabet Key Range
            /* 029 KEYCODE_A */65 << SHIFT_FWCH | 29,
            /* 030 KEYCODE_B */66 << SHIFT_FWCH | 30,
            /* 031 KEYCODE_C */67 << SHIFT_FWCH | 31,
            /* 032 KEYCODE_D */68 << SHIFT_FWCH | 32,
            /* 033 KEYCODE_E */69 << SHIFT_FWCH | 33,
            /* 034 KEYCODE_F */70 << SHIFT_FWCH | 34,
            /* 035 KEYCODE_G */71 << SHIFT_FWCH | 35,
            /* 036 KEYCODE_H */72 << SHIFT_FWCH | 36,
            /* 037 KEYCODE_I */73 << SHIFT_FWCH | 37,
            /* 038 KEYCODE_J */74 << SHIFT_FWCH | 38,
            /* 039 KEYCODE_K */75 << SHIFT_FWCH | 39,
            /* 040 KEYCODE_L */76 << SHIFT_FWCH | 40,
            /* 041 KEYCODE_M */77 << SHIFT_FWCH | 41,
            /* 042 KEYCODE_N */78 << SHIFT_FWCH | 42,
            /* 043 KEYCODE_O */79 << SHIFT_FWCH | 43,
            /* 044 KEYCODE_P */80 << SHIFT_FWCH | 44,
            /* 045 KEYCODE_Q */81 << SHIFT_FWCH | 45,
            /* 046 KEYCODE_R */82 << SHIFT_FWCH | 46,
            /* 047 KEYCODE_S */83 << SHIFT_FWCH | 47,
            /* 048 KEYCODE_T */84 << SHIFT_FWCH | 48,
            /* 049 KEYCODE_U */85 << SHIFT_FWCH | 49,
            /* 050 KEYCODE_V */86 << SHIFT_FWCH | 50,
            /* 051 KEYCODE_W */87 << SHIFT_FWCH | 51,
            /* 052 KEYCODE_X */88 << SHIFT_FWCH | 52,
            /* 053 KEYCODE_Y */89 << SHIFT_FWCH | 53,
            /* 054 KEYCODE_Z */90 << SHIFT_FWCH | 54,
            /* 055 KEYCODE_COMMA */60 << SHIFT_FWCH | 55,
            /* 056 KEYCODE_PERIOD */62 << SHIFT_FWCH | 56,
            /* 057 KEYCODE_ALT_LEFT */57,
            /* 058 KEYCODE_ALT_RIGHT */58,
            /* 059 KEYCODE_SHIFT_LEFT */59,
            /* 060 KEYCODE_SHIFT_RIGHT */60,
            /* 061 KEYCODE_TAB */61,
            /* 062 KEYCODE_SPACE */62,
            /* 063 KEYCODE_SYM */63,
            /* 064 KEYCODE_EXPLORER */64,
            /* 065 KEYCODE_ENVELOPE */65,
            /* 066 KEYCODE_ENTER */66,
            /* 067 KEYCODE_DEL */67,
            /* 068 KEYCODE_GRAVE */68,
            /* 069 KEYCODE_MINUS */69,
            /* 070 KEYCODE_EQUALS */70,
            /* 071 KEYCODE_LEFT_BRACKET */123 << SHIFT_FWCH | 71,
            /* 072 KEYCODE_RIGHT_BRACKET */125 << SHIFT_FWCH | 72,
            /* 073 KEYCODE_BACKSLASH */73,
            /* 074 KEYCODE_SEMICOLON */74,
            /* 075 KEYCODE_APOSTROPHE */8220 << SHIFT_FWCH | 75,
            /* 076 KEYCODE_SLASH */76,
            /* 077 KEYCODE_AT */65374 << SHIFT_FWCH | 77,
            /* 078 KEYCODE_NUM */78,
            /* 079 KEYCODE_HEADSETHOOK */79,
            /* 080 KEYCODE_FOCUS */80,
            /* 081 KEYCODE_PLUS */81,
            /* 082 KEYCODE_MENU */82,
            /* 083 KEYCODE_NOTIFICATION */83,
            /* 084 KEYCODE_SEARCH */84 };

    /**
     * 返回按键码对应的中文字符，无对应时返回0。
     */
    public static char getChineseLabel(int keyCode) {
        // Same range rule as getLatinLabel(): out-of-range codes, code 0 and code-only entries
        // return 0.
        if (keyCode > 0 && keyCode < mChineseKeyMap.length) {
            assert ((mChineseKeyMap[keyCode] & 0xff) == keyCode);
            return (char) (mChineseKeyMap[keyCode] >> SHIFT_FWCH);
        }
        return 0;
    }

    /**
     * Same packing and ordering rule as mLatinKeyMap: the index must equal the low byte.
     */
    private static final int[] mChineseKeyMap = {
    // Nonfunction Keycode Range
    /* 000 KEYCODE_UNKNOWN */0,
            /* 001 KEYCODE_SOFT_LEFT */1, /* 002 KEYCODE_SOFT_RIGHT */2, /* 003 KEYCODE_HOME */3,
            /* 004 KEYCODE_BACK */4, /* 005 KEYCODE_CALL */5, /* 006 KEYCODE_ENDCALL */6,
            /* 007 KEYCODE_0 */65289 << SHIFT_FWCH | 7,
            /* 008 KEYCODE_1 */65281 << SHIFT_FWCH | 8,
            /* 009 KEYCODE_2 */65312 << SHIFT_FWCH | 9,
            /* 010 KEYCODE_3 */65283 << SHIFT_FWCH | 10,
            /* 011 KEYCODE_4 */65509 << SHIFT_FWCH | 11,
            /* 012 KEYCODE_5 */65285 << SHIFT_FWCH | 12,
            /* 013 KEYCODE_6 */8230 << SHIFT_FWCH | 13,
            /* 014 KEYCODE_7 */65286 << SHIFT_FWCH | 14,
            /* 015 KEYCODE_8 */215 << SHIFT_FWCH | 15,
            /* 016 KEYCODE_9 */65288 << SHIFT_FWCH | 16,
            /* 017 KEYCODE_STAR */17,
            /* 018 KEYCODE_POUND */18,
            /* 019 KEYCODE_DPAD_UP */19,
            /* 020 KEYCODE_DPAD_DOWN */20,
            /* 021 KEYCODE_DPAD_LEFT */21,
            /* 022 KEYCODE_DPAD_RIGHT */22,
            /* 023 KEYCODE_DPAD_CENTER */23,
            /* 024 KEYCODE_VOLUME_UP */24,
            /* 025 KEYCODE_VOLUME_DOWN */25,
            /* 026 KEYCODE_POWER */26,
            /* 027 KEYCODE_CAMERA */27,
            /* 028 KEYCODE_CLEAR */28,

            // Alphabet Key Range
            /* 029 KEYCODE_A */65 << SHIFT_FWCH | 29,
            /* 030 KEYCODE_B */66 << SHIFT_FWCH | 30,
            /* 031 KEYCODE_C */67 << SHIFT_FWCH | 31,
            /* 032 KEYCODE_D */68 << SHIFT_FWCH | 32,
            /* 033 KEYCODE_E */69 << SHIFT_FWCH | 33,
            /* 034 KEYCODE_F */70 << SHIFT_FWCH | 34,
            /* 035 KEYCODE_G */71 << SHIFT_FWCH | 35,
            /* 036 KEYCODE_H */72 << SHIFT_FWCH | 36,
            /* 037 KEYCODE_I */73 << SHIFT_FWCH | 37,
            /* 038 KEYCODE_J */74 << SHIFT_FWCH | 38,
            /* 039 KEYCODE_K */75 << SHIFT_FWCH | 39,
            /* 040 KEYCODE_L */76 << SHIFT_FWCH | 40,
            /* 041 KEYCODE_M */77 << SHIFT_FWCH | 41,
            /* 042 KEYCODE_N */78 << SHIFT_FWCH | 42,
            /* 043 KEYCODE_O */79 << SHIFT_FWCH | 43,
            /* 044 KEYCODE_P */80 << SHIFT_FWCH | 44,
            /* 045 KEYCODE_Q */81 << SHIFT_FWCH | 45,
            /* 046 KEYCODE_R */82 << SHIFT_FWCH | 46,
            /* 047 KEYCODE_S */83 << SHIFT_FWCH | 47,
            /* 048 KEYCODE_T */84 << SHIFT_FWCH | 48,
            /* 049 KEYCODE_U */85 << SHIFT_FWCH | 49,
            /* 050 KEYCODE_V */86 << SHIFT_FWCH | 50,
            /* 051 KEYCODE_W */87 << SHIFT_FWCH | 51,
            /* 052 KEYCODE_X */88 << SHIFT_FWCH | 52,
            /* 053 KEYCODE_Y */89 << SHIFT_FWCH | 53,
            /* 054 KEYCODE_Z */90 << SHIFT_FWCH | 54,
            /* 055 KEYCODE_COMMA */12298 << SHIFT_FWCH | 55,
            /* 056 KEYCODE_PERIOD */12299 << SHIFT_FWCH | 56,
            /* 057 KEYCODE_ALT_LEFT */57,
            /* 058 KEYCODE_ALT_RIGHT */58,
            /* 059 KEYCODE_SHIFT_LEFT */59,
            /* 060 KEYCODE_SHIFT_RIGHT */60,
            /* 061 KEYCODE_TAB */61,
            /* 062 KEYCODE_SPACE */62,
            /* 063 KEYCODE_SYM */63,
            /* 064 KEYCODE_EXPLORER */64,
            /* 065 KEYCODE_ENVELOPE */65,
            /* 066 KEYCODE_ENTER */66,
            /* 067 KEYCODE_DEL */67,
            /* 068 KEYCODE_GRAVE */68,
            /* 069 KEYCODE_MINUS */69,
            /* 070 KEYCODE_EQUALS */70,
            /* 071 KEYCODE_LEFT_BRACKET */65371 << SHIFT_FWCH | 71,
            /* 072 KEYCODE_RIGHT_BRACKET */65373 << SHIFT_FWCH | 72,
            /* 073 KEYCODE_BACKSLASH */73,
            /* 074 KEYCODE_SEMICOLON */74,
            /* 075 KEYCODE_APOSTROPHE */8220 << SHIFT_FWCH | 75,
            /* 076 KEYCODE_SLASH */76,
            /* 077 KEYCODE_AT */65374 << SHIFT_FWCH | 77,
            /* 078 KEYCODE_NUM */78,
            /* 079 KEYCODE_HEADSETHOOK */79,
            /* 080 KEYCODE_FOCUS */80,
            /* 081 KEYCODE_PLUS */81,
            /* 082 KEYCODE_MENU */82,
            /* 083 KEYCODE_NOTIFICATION */83,
            /* 084 KEYCODE_SEARCH */84 };
}
