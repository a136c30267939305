/*
 * Two static maps from QWERTY letters to other scripts. mapRussianKey translates each of the 26
 * lowercase Latin letters to the Cyrillic letter noted beside it and passes every other code
 * through unchanged. mapCangjieKey maps 25 lowercase letters to fixed chars. Any char it does not
 * list, including 'z', uppercase letters and digits, returns 0. Callers must therefore treat 0
 * from the second method as "no mapping", while the first never signals failure.
 */
package com.huawei.inputmethod.hwpal;

public class LanguageKeyMap {

    public static int mapRussianKey(int keycode) {

        // Only lowercase code points match, so 'Q' (81) is returned as 81 rather than mapped.
        switch (keycode) {
            case 'q':
                return 0x0439; /* 'й' */
            case 'w':
                return 0x0446; /* 'ц' */
            case 'e':
                return 0x0443; /* 'у' */
            case 'r':
                return 0x043A; /* 'к' */
            case 't':
                return 0x0435; /* 'е' */
            case 'y':
                return 0x043D; /* 'н' */
            case 'u':
                return 0x0433; /* 'г' */
            case 'i':
                return 0x0448; /* 'ш' */
            case 'o':
                return 0x0449; /* 'щ' */
            case 'p':
                return 0x0437; /* 'з' */
            case 'a':
                return 0x0444; /* 'ф' */
            case 's':
                return 0x044B; /* 'ы' */
            case 'd':
                return 0x0432; /* 'в' */
            case 'f':
                return 0x0430; /* 'а' */
            case 'g':
                return 0x043F; /* 'п' */
            case 'h':
                return 0x0440; /* 'р' */
            case 'j':
                return 0x043E; /* 'о' */
            case 'k':
                return 0x043B; /* 'л' */
            case 'l':
                return 0x0434; /* 'д' */
            case 'z':
                return 0x044F; /* 'я' */
            case 'x':
                return 0x0447; /* 'ч' */
            case 'c':
                return 0x0441; /* 'с' */
            case 'v':
                return 0x043C; /* 'м' */
            case 'b':
                return 0x0438; /* 'и' */
            case 'n':
                return 0x0442; /* 'т' */
            case 'm':
                return 0x044C; /* 'ь' */

            default:
                // Unmapped input is returned unchanged, for example '1' stays 49.
                return keycode;
        }

    }
    
    public static char mapCangjieKey(char keycode) {

        // Covers every lowercase letter except 'z'.
        switch (keycode) {
            case 'q':
                return 0x624B;
            case 'w':
                return 0x7530;
            case 'e':
                return 0x6C34;
            case 'r':
                return 0x53E3;
            case 't':
                return 0x5EFF;
            case 'y':
                return 0x535C;
            case 'u':
                return 0x5C71;
            case 'i':
                return 0x6208;
            case 'o':
                return 0x4EBA;
            case 'p':
                return 0x5FC3;
            case 'a':
                return 0x65E5;
            case 's':
                return 0x5C38;
            case 'd':
                return 0x6728;
            case 'f':
                return 0x706B;
            case 'g':
                return 0x571F;
            case 'h':
                return 0x7AF9;
            case 'j':
                return 0x5341;
            case 'k':
                return 0x5927;
            case 'l':
                return 0x4E2D;
            case 'x':
                return 0x96E3;
            case 'c':
                return 0x91D1;
            case 'v':
                return 0x5973;
            case 'b':
                return 0x6708;
            case 'n':
                return 0x5F13;
            case 'm':
                return 0x4E00;

            default:
                // 0 marks an unmapped char, for example 'z', 'A' or '5'.
                return 0;
        }

    }

}
