/*
 * Read-only holder for one key's code and its four chars. Each char array passed in contributes
 * only its first element, and an empty array makes construction throw
 * ArrayIndexOutOfBoundsException.
 */
package com.huawei.inputmethod.hwpal;

class KeyData {
    private char mCapsChar;
    private char mKeyShiftChar;
    private char mKeyChar;
    private char mAltChar;
    private int mKeyCode;

    public KeyData(char[] keyCapChar, char[] keyShiftChar, char[] keyChar, int keyCode,
            char[] altChar) {
        mCapsChar = keyCapChar[0];
        mKeyShiftChar = keyShiftChar[0];
        mKeyChar = keyChar[0];
        mKeyCode = keyCode;
        mAltChar = altChar[0];
    }

    public char getCapsChar() {
        return mCapsChar;
    }

    public char getKeyShiftChar() {
        return mKeyShiftChar;
    }

    public char getKeyChar() {
        return mKeyChar;
    }

    public int getKeyCode() {
        return mKeyCode;
    }

    public char getAltChar() {
        return mAltChar;
    }

}
