/*
 * Maps a key code to a label char through a packed int table. In each entry the low 8 bits repeat
 * the table index, and the bits above them hold the label.
 */
package com.huawei.inputmethod.hwpal;

public class KeyMapDream {

    private static final int SHIFT_FWCH = 8;

    private static final int[] mKeyMap = {
            0x000000, 0x000001, 0x000002, 0x000003,
            0x000004, 0x000005, 0x000006, 0xFF0907,
            0xFF0108, 0xFF2009, 0xFF030A, 0xFFE50B,
            0xFF050C, 0x20260D, 0xFF060E, 0xFF0A0F,
            0xFF0810, 0x000011, 0x000012, 0x000013,
            0x000014, 0x000015, 0x000016, 0x000017,
            0x000018, 0x000019, 0x00001A, 0x00001B,
            0x00001C, 0x002A1D, 0x00211E, 0x00391F,
            0x003520, 0x003221, 0x003622, 0x002F23,
            0x003A24, 0x002D25, 0x003B26, 0x002727,
            0x002228, 0x002C29, 0x00252A, 0x002B2B,
            0x00402C, 0x00232D, 0x00332E, 0x00342F,
            0x002830, 0x005F31, 0x003F32, 0x003133,
            0x003834, 0x002935, 0x003736, 0xFF1F37,
            0x000038, 0x000039, 0x00003A, 0x00003B,
            0x00003C, 0x00003D, 0x00003E, 0x00003F,
            0x000040, 0x000041, 0x000042, 0x000043,
            0x000044, 0x000045, 0x000046, 0x000047,
            0x000048, 0x000049, 0x00004A, 0x00004B,
            0x00004C, 0xFF5E4D, 0x00004E, 0x00004F,
            0x000050, 0x000051, 0x000052, 0x000053,
            0x000054
    };

    public static char getChineseLabel(int keycode) {
        int label = 0;
        // Key code 0, negative codes and codes at or past the table length all yield char 0, as do
        // entries whose upper bits are zero.
        if (keycode > 0 && keycode < mKeyMap.length) {
            // Checked only when the JVM runs with assertions enabled.
            assert ((mKeyMap[keycode] & 0xFF) == keycode);
            // Shifting right by 8 drops the index byte. For a made-up entry 0xABCD12 at index
            // 0x12, the result is 0xABCD.
            label = (mKeyMap[keycode] >> SHIFT_FWCH);
        }
        return (char) label;
    }

}
