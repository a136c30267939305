package com.huawei.inputmethod.hwpal;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A soft keyboard: rows of {@link SoftKey}s placed by fractions of the keyboard size, with the
 * template they take their key types and backgrounds from. Built by {@link XmlKeyboardLoader};
 * mini keyboards are filled in code (reset, beginNewRow, addSoftKey).
 */
public class SoftKeyboard {
    /** One row of keys; mRowId is the id the XML gives the row. */
    static class KeyRow {
        int mRowId;
        float mTopF;
        List<SoftKey> mSoftKeys = new ArrayList<SoftKey>();
    }

    private int mSkbXmlId;
    private SkbTemplate mSkbTemplate;
    private List<KeyRow> mKeyRows = new ArrayList<KeyRow>();
    private int mSkbCoreWidth;
    private int mSkbCoreHeight;
    private boolean mIsStickyFlag = true;
    private boolean mQwertyUpperCase;

    public SoftKeyboard(int skbXmlId, SkbTemplate skbTemplate, int skbWidth, int skbHeight) {
        mSkbXmlId = skbXmlId;
        mSkbTemplate = skbTemplate;
        mSkbCoreWidth = skbWidth;
        mSkbCoreHeight = skbHeight;
    }

    public int getSkbXmlId() {
        return mSkbXmlId;
    }

    public boolean getStickyFlag() {
        return mIsStickyFlag;
    }

    public void setStickyFlag(boolean sticky) {
        mIsStickyFlag = sticky;
    }

    /** Resizes the keyboard: every key gets its pixel rectangle again. */
    public void setSkbCoreSize(int skbWidth, int skbHeight) {
        if (skbWidth == mSkbCoreWidth && skbHeight == mSkbCoreHeight) {
            return;
        }
        mSkbCoreWidth = skbWidth;
        mSkbCoreHeight = skbHeight;
        for (KeyRow row : mKeyRows) {
            for (SoftKey key : row.mSoftKeys) {
                key.setSkbCoreSize(skbWidth, skbHeight);
            }
        }
    }

    public int getSkbCoreWidth() {
        return mSkbCoreWidth;
    }

    public int getSkbCoreHeight() {
        return mSkbCoreHeight;
    }

    public Drawable getSkbBackground() {
        return mSkbTemplate.mSkbBg;
    }

    public Drawable getBalloonBackground() {
        return mSkbTemplate.mBalloonBg;
    }

    /** Gap in pixels drawn on each side of a key. */
    public int getKeyXMargin() {
        return (int) (mSkbTemplate.mXMargin * mSkbCoreWidth
                * Environment.getInstance().getKeyXMarginFactor());
    }

    public int getKeyYMargin() {
        return (int) (mSkbTemplate.mYMargin * mSkbCoreHeight
                * Environment.getInstance().getKeyYMarginFactor());
    }

    public SoftKeyType getTemplateKeyType(int typeId) {
        return mSkbTemplate.getKeyType(typeId);
    }

    /** Removes every key, e.g. before a mini keyboard is filled. */
    public void reset() {
        mKeyRows.clear();
    }

    public void beginNewRow(int rowId, float yStart) {
        KeyRow row = new KeyRow();
        row.mRowId = rowId;
        row.mTopF = yStart;
        mKeyRows.add(row);
    }

    /** Adds the key to the last row (a first row is begun if there is none). */
    public boolean addSoftKey(SoftKey softKey) {
        if (mKeyRows.isEmpty()) {
            beginNewRow(0, 0);
        }
        softKey.setSkbCoreSize(mSkbCoreWidth, mSkbCoreHeight);
        mKeyRows.get(mKeyRows.size() - 1).mSoftKeys.add(softKey);
        return true;
    }

    public int getRowNum() {
        return mKeyRows.size();
    }

    public int getKeyNum(int row) {
        return row < mKeyRows.size() ? mKeyRows.get(row).mSoftKeys.size() : 0;
    }

    /** The key at index col of the row at index row (rows and keys in XML order), or null. */
    public SoftKey getKey(int row, int col) {
        if (row >= 0 && row < mKeyRows.size()) {
            List<SoftKey> keys = mKeyRows.get(row).mSoftKeys;
            if (col >= 0 && col < keys.size()) {
                return keys.get(col);
            }
        }
        return null;
    }

    /** The key whose rectangle holds the point (keyboard pixels), or null. */
    public SoftKey mapToKey(int x, int y) {
        for (KeyRow row : mKeyRows) {
            for (SoftKey key : row.mSoftKeys) {
                if (key.mLeft <= x && x < key.mRight && key.mTop <= y && y < key.mBottom) {
                    return key;
                }
            }
        }
        return null;
    }

    /** The first key of each row (the 9-key pinyin keyboard draws its candidates over them). */
    public List<SoftKey> getLeftKeys() {
        List<SoftKey> leftKeys = new ArrayList<SoftKey>();
        for (KeyRow row : mKeyRows) {
            if (!row.mSoftKeys.isEmpty()) {
                leftKeys.add(row.mSoftKeys.get(0));
            }
        }
        return leftKeys;
    }

    /**
     * Puts every key having a toggle state stateId into it; with resetIfNotFound the other toggle
     * keys go back to their defaults.
     */
    public void enableToggleState(int stateId, boolean resetIfNotFound) {
        for (KeyRow row : mKeyRows) {
            for (SoftKey key : row.mSoftKeys) {
                if (key.hasToggleStates() && !key.enableToggleState(stateId) && resetIfNotFound) {
                    key.resetToggleState();
                }
            }
        }
        applyLetterCase();
    }

    /**
     * Puts the keys that are in toggle state stateId back to their defaults; with resetIfNotFound
     * every other toggle key too.
     */
    public void disableToggleState(int stateId, boolean resetIfNotFound) {
        for (KeyRow row : mKeyRows) {
            for (SoftKey key : row.mSoftKeys) {
                if (key.getToggleStateId() == stateId || resetIfNotFound) {
                    key.resetToggleState();
                }
            }
        }
        applyLetterCase();
    }

    /**
     * Resets all toggle keys, then enables the states listed in toggleStates and takes its letter
     * case: letter labels are upper case while mQwertyUpperCase is set.
     */
    public void enableToggleStates(InputModeSwitcher.ToggleStates toggleStates) {
        if (toggleStates == null) {
            return;
        }
        for (KeyRow row : mKeyRows) {
            for (SoftKey key : row.mSoftKeys) {
                key.resetToggleState();
            }
        }
        for (int i = 0; i < toggleStates.mKeyStatesNum; i++) {
            enableToggleState(toggleStates.mKeyStates[i], false);
        }
        setQwertyUpperCase(toggleStates.mQwertyUpperCase);
    }

    /** Sets the letter case and relabels the letter keys accordingly. */
    public void setQwertyUpperCase(boolean upperCase) {
        mQwertyUpperCase = upperCase;
        applyLetterCase();
    }

    private void applyLetterCase() {
        for (KeyRow row : mKeyRows) {
            for (SoftKey key : row.mSoftKeys) {
                String label = key.mKeyLabel;
                if (label != null && label.length() == 1 && Character.isLetter(label.charAt(0))) {
                    // From the letter the key was loaded with while it shows that one: ς, ı keep
                    // their own lower case.
                    char c = label.equalsIgnoreCase(key.mDefaultLabel) ? key.mDefaultLabel.charAt(0)
                            : label.charAt(0);
                    key.mKeyLabel = String.valueOf(mQwertyUpperCase
                            ? Character.toUpperCase(c) : Character.toLowerCase(c));
                }
            }
        }
    }
}
