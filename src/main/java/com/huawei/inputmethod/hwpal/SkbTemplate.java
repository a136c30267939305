package com.huawei.inputmethod.hwpal;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard template (R.xml.skb_template1, R.xml.miniskb_template): the keyboard and balloon
 * backgrounds, the key margins, the key types, default icons per key code and predefined keys that
 * keyboards take by id. Loaded by {@link XmlKeyboardLoader}, shared through {@link SkbPool}.
 */
public class SkbTemplate {
    public Drawable mSkbBg;
    public Drawable mBalloonBg;
    /** Gaps drawn around each key, as fractions of the keyboard width and height. */
    public float mXMargin;
    public float mYMargin;

    private List<SoftKeyType> mKeyTypes = new ArrayList<SoftKeyType>();
    private List<KeyIconRecord> mKeyIconRecords = new ArrayList<KeyIconRecord>();
    private List<KeyRecord> mKeyRecords = new ArrayList<KeyRecord>();

    public void addKeyType(SoftKeyType keyType) {
        mKeyTypes.add(keyType);
    }

    public SoftKeyType getKeyType(int typeId) {
        for (SoftKeyType keyType : mKeyTypes) {
            if (keyType.mKeyTypeId == typeId) {
                return keyType;
            }
        }
        return null;
    }

    public void addDefaultKeyIcons(int keyCode, Drawable icon, Drawable iconPopup) {
        KeyIconRecord record = new KeyIconRecord();
        record.keyCode = keyCode;
        record.icon = icon;
        record.iconPopup = iconPopup;
        mKeyIconRecords.add(record);
    }

    public KeyIconRecord getDefaultKeyIcons(int keyCode) {
        for (KeyIconRecord record : mKeyIconRecords) {
            if (record.keyCode == keyCode) {
                return record;
            }
        }
        return null;
    }

    public void addDefaultKey(int keyId, SoftKey softKey) {
        KeyRecord record = new KeyRecord();
        record.keyId = keyId;
        record.softKey = softKey;
        mKeyRecords.add(record);
    }

    public SoftKey getDefaultKey(int keyId) {
        for (KeyRecord record : mKeyRecords) {
            if (record.keyId == keyId) {
                return record.softKey;
            }
        }
        return null;
    }
}
