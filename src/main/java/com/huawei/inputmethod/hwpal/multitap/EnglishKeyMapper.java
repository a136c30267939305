/*
 * Maps a digit character to the ordered characters that repeated multi-tap presses of that key
 * cycle through, upper-cased on request; any key other than '0' to '9' yields null.
 */
package com.huawei.inputmethod.hwpal.multitap;

/**
 * Generate candidates for release time multi-tap designating.
 */
public class EnglishKeyMapper implements MultitapProcessor.MultitapKeyMapper {
    @Override
    public String[] generateKeyCandidates(int key, boolean uppercase) {
        String cands;
        switch (key) {
            case '1':
                cands = "1-@-/-.";
                break;
                
            case '2':
                cands = "a-b-c-2";
                break;
                
            case '3':
                cands = "d-e-f-3";
                break;
                
            case '4':
                cands = "g-h-i-4";
                break;
                
            case '5':
                cands = "j-k-l-5";
                break;
                
            case '6':
                cands = "m-n-o-6";
                break;
                
            case '7':
                cands = "p-q-r-s-7";
                break;
                
            case '8':
                cands = "t-u-v-8";
                break;
                
            case '9':
                cands = "w-x-y-z-9";
                break;
                
            case '0':
                cands = " -0";
                break;
                
            default:
                return null;
        }
        
        // Upper-casing changes only letters, so the digits, the space and the symbols on '1' stay
        // as they are.
        if (uppercase) {
            cands = cands.toUpperCase();
        }
        
        // Splitting on '-' gives one string per tap, for example p, q, r, s and 7 for '7' and a
        // space then 0 for '0'.
        return cands.split("-");
    }
}
