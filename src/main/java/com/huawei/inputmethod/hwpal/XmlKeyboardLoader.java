package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads keyboard templates and keyboards from XML resources.
 *
 * Format. Attributes have no namespace. Numbers and booleans are literal; x and width are
 * fractions of the keyboard width, y and height fractions of its height. Attributes marked @ take a
 * resource reference. label, cid and popup_chars are literal text (aapt wants a leading ?, @ or #
 * and any backslash escaped with a backslash); DiacriticalKeyMapDream reads label and popup_chars
 * of every key as well, so letters are written upper case (SoftKeyboard shows one-letter labels
 * in the case the toggle states ask for).
 *
 * Template (skb_template1, miniskb_template):
 *   skb_template     skb_bg@, balloon_bg@, key_xmargin, key_ymargin (gap drawn around each key)
 *     key_type       id, bg@, hlbg@ (pressed), color@, color_highlight@, color_balloon@
 *     key_icon       code, icon@, icon_popup@: default icons of keys with that code
 *     key/custom_key id plus the key attributes below: a key that keyboards place as key id="n"
 * Keyboard (skb_*, miniskb):
 *   keyboard         skb_template@, and defaults for its rows: width (0.1), height (0.25),
 *                    key_type (0), repeat (false), balloon (true)
 *     row            id, start_pos_x (0), start_pos_y (the previous row's bottom), and defaults
 *                    for its keys: width, height, key_type, repeat, balloon
 *       key          code, label, cid (slide-down character), icon@, icon_popup@, popup_chars,
 *                    key_type, width, start_pos_x (else right after the previous key), repeat,
 *                    balloon. code defaults to the KeyEvent code of a one-letter or one-digit
 *                    label, to the character of a letter of another alphabet, else 0 (the
 *                    label is committed). popup_chars gives the key the long press mini
 *                    keyboard R.xml.miniskb and turns repeat off. With id="n" the key
 *                    is a copy of the template's key n (width may be given again).
 *       custom_key   custom_id and the key attributes: a CustomSoftKey (the language key)
 *         toggle_state  child of a key: state_id, code (the key's), label, icon@, icon_popup@:
 *                       what the key becomes while that toggle state is on
 * A keyboard without rows (miniskb) is filled in code.
 */
public class XmlKeyboardLoader {
    private static final String TAG = "XmlKeyboardLoader";

    private static final String XMLTAG_TEMPLATE = "skb_template";
    private static final String XMLTAG_KEYTYPE = "key_type";
    private static final String XMLTAG_KEYICON = "key_icon";
    private static final String XMLTAG_KEYBOARD = "keyboard";
    private static final String XMLTAG_ROW = "row";
    private static final String XMLTAG_KEY = "key";
    private static final String XMLTAG_CUSTOM_KEY = "custom_key";
    private static final String XMLTAG_TOGGLE_STATE = "toggle_state";

    private Context mContext;
    private Resources mResources;

    /** Layout defaults handed down keyboard -> row -> key; each level may override them. */
    private static class Attrs {
        float mWidth = 0.1f;
        float mHeight = 0.25f;
        int mKeyType = 0;
        boolean mRepeat = false;
        boolean mBalloon = true;

        Attrs(Attrs parent, XmlResourceParser xrp) {
            if (parent != null) {
                mWidth = parent.mWidth;
                mHeight = parent.mHeight;
                mKeyType = parent.mKeyType;
                mRepeat = parent.mRepeat;
                mBalloon = parent.mBalloon;
            }
            mWidth = getFloat(xrp, "width", mWidth);
            mHeight = getFloat(xrp, "height", mHeight);
            mKeyType = getInt(xrp, "key_type", mKeyType);
            mRepeat = getBoolean(xrp, "repeat", mRepeat);
            mBalloon = getBoolean(xrp, "balloon", mBalloon);
        }
    }

    public XmlKeyboardLoader(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    public SkbTemplate loadSkbTemplate(int resTemplateId) {
        XmlResourceParser xrp = mResources.getXml(resTemplateId);
        SkbTemplate template = new SkbTemplate();
        SoftKey lastKey = null;
        try {
            int event = xrp.next();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = xrp.getName();
                    if (XMLTAG_TEMPLATE.equals(tag)) {
                        template.mSkbBg = getDrawable(xrp, "skb_bg");
                        template.mBalloonBg = getDrawable(xrp, "balloon_bg");
                        template.mXMargin = getFloat(xrp, "key_xmargin", 0);
                        template.mYMargin = getFloat(xrp, "key_ymargin", 0);
                    } else if (XMLTAG_KEYTYPE.equals(tag)) {
                        SoftKeyType keyType = new SoftKeyType(getInt(xrp, "id", 0),
                                getDrawable(xrp, "bg"), getDrawable(xrp, "hlbg"));
                        keyType.setColors(getColor(xrp, "color"), getColor(xrp, "color_highlight"),
                                getColor(xrp, "color_balloon"));
                        template.addKeyType(keyType);
                    } else if (XMLTAG_KEYICON.equals(tag)) {
                        template.addDefaultKeyIcons(getInt(xrp, "code", 0),
                                getDrawable(xrp, "icon"), getDrawable(xrp, "icon_popup"));
                    } else if (XMLTAG_KEY.equals(tag) || XMLTAG_CUSTOM_KEY.equals(tag)) {
                        lastKey = readKey(xrp, template, new Attrs(null, xrp), 0, 0);
                        template.addDefaultKey(getInt(xrp, "id", -1), lastKey);
                    } else if (XMLTAG_TOGGLE_STATE.equals(tag) && lastKey != null) {
                        lastKey.addToggleState(readToggleState(xrp, lastKey));
                    }
                }
                event = xrp.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Bad keyboard template " + resTemplateId, e);
            template = null;
        } catch (IOException e) {
            Log.e(TAG, "Bad keyboard template " + resTemplateId, e);
            template = null;
        } finally {
            xrp.close();
        }
        return template;
    }

    /** The keyboard of that XML resource sized skbWidth x skbHeight pixels, or null. */
    public SoftKeyboard loadKeyboard(int resKeyboardId, int skbWidth, int skbHeight) {
        XmlResourceParser xrp;
        try {
            xrp = mResources.getXml(resKeyboardId);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "No keyboard " + resKeyboardId);
            return null;
        }
        SoftKeyboard skb = null;
        SkbTemplate template = null;
        Attrs skbAttrs = null;
        Attrs rowAttrs = null;
        SoftKey lastKey = null;
        float x = 0;
        float y = 0;
        float nextRowY = 0;
        try {
            int event = xrp.next();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = xrp.getName();
                    if (XMLTAG_KEYBOARD.equals(tag)) {
                        int templateId = xrp.getAttributeResourceValue(null, "skb_template", 0);
                        template = SkbPool.getInstance().getSkbTemplate(templateId, mContext);
                        if (template == null) {
                            Log.e(TAG, "No template for keyboard " + resKeyboardId);
                            return null;
                        }
                        skb = new SoftKeyboard(resKeyboardId, template, skbWidth, skbHeight);
                        skbAttrs = new Attrs(null, xrp);
                    } else if (XMLTAG_ROW.equals(tag) && skb != null) {
                        rowAttrs = new Attrs(skbAttrs, xrp);
                        y = getFloat(xrp, "start_pos_y", nextRowY);
                        x = getFloat(xrp, "start_pos_x", 0);
                        nextRowY = y + rowAttrs.mHeight;
                        skb.beginNewRow(getInt(xrp, "id", skb.getRowNum()), y);
                    } else if ((XMLTAG_KEY.equals(tag) || XMLTAG_CUSTOM_KEY.equals(tag))
                            && rowAttrs != null) {
                        x = getFloat(xrp, "start_pos_x", x);
                        lastKey = readKey(xrp, template, new Attrs(rowAttrs, xrp), x, y);
                        x = lastKey.mRightF;
                        skb.addSoftKey(lastKey);
                    } else if (XMLTAG_TOGGLE_STATE.equals(tag) && lastKey != null) {
                        lastKey.addToggleState(readToggleState(xrp, lastKey));
                    }
                }
                event = xrp.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Bad keyboard " + resKeyboardId, e);
            skb = null;
        } catch (IOException e) {
            Log.e(TAG, "Bad keyboard " + resKeyboardId, e);
            skb = null;
        } finally {
            xrp.close();
        }
        return skb;
    }

    /** Reads a key (or places a copy of a template key) spanning x..x+width, y..y+height. */
    private SoftKey readKey(XmlResourceParser xrp, SkbTemplate template, Attrs attrs,
            float x, float y) {
        SoftKey key;
        float width = attrs.mWidth;
        int keyId = getInt(xrp, "id", -1);
        SoftKey templateKey = keyId < 0 ? null : template.getDefaultKey(keyId);
        if (templateKey != null) {
            if (templateKey instanceof CustomSoftKey) {
                key = new CustomSoftKey((CustomSoftKey) templateKey);
            } else {
                key = new SoftKey(templateKey);
            }
            if (null == xrp.getAttributeValue(null, "width")) {
                width = templateKey.mRightF - templateKey.mLeftF;
            }
        } else {
            if (XMLTAG_CUSTOM_KEY.equals(xrp.getName())) {
                key = new CustomSoftKey(xrp.getAttributeValue(null, "custom_id"));
            } else {
                key = new SoftKey();
            }
            String label = xrp.getAttributeValue(null, "label");
            int code = getInt(xrp, "code", defaultKeyCode(label));
            String popupChars = xrp.getAttributeValue(null, "popup_chars");
            key.setKeyAttribute(code, label, attrs.mRepeat && popupChars == null, attrs.mBalloon);
            if (popupChars != null) {
                key.setPopupChars(popupChars);
            }
            key.mKeyCid = xrp.getAttributeValue(null, "cid");
            Drawable icon = getDrawable(xrp, "icon");
            Drawable iconPopup = getDrawable(xrp, "icon_popup");
            KeyIconRecord iconRecord = template.getDefaultKeyIcons(code);
            if (icon == null && iconRecord != null) {
                icon = iconRecord.icon;
                iconPopup = iconRecord.iconPopup;
            }
            key.setDefaultIcons(icon, iconPopup);
            SoftKeyType keyType = template.getKeyType(attrs.mKeyType);
            if (keyType == null) {
                Log.w(TAG, "No key type " + attrs.mKeyType + ", type 0 used");
                keyType = template.getKeyType(0);
            }
            key.setKeyType(keyType, null, null);
        }
        key.setKeyDimensions(x, y, x + width, y + attrs.mHeight);
        return key;
    }

    private SoftKey.ToggleState readToggleState(XmlResourceParser xrp, SoftKey key) {
        SoftKey.ToggleState state = new SoftKey.ToggleState();
        state.mStateId = getInt(xrp, "state_id", 0);
        state.mKeyCode = getInt(xrp, "code", key.mKeyCode);
        state.mKeyLabel = xrp.getAttributeValue(null, "label");
        state.mKeyIcon = getDrawable(xrp, "icon");
        state.mKeyIconPopup = getDrawable(xrp, "icon_popup");
        return state;
    }

    /**
     * KeyEvent code of a one-letter or one-digit label (a..z 29..54, 0..9 7..16); a letter or
     * vowel sign of another alphabet that LanguageManage.isValidKey accepts is its own (lower
     * case) character, as the word engines take it; else 0.
     */
    private static int defaultKeyCode(String label) {
        if (label != null && label.length() == 1) {
            char c = Character.toLowerCase(label.charAt(0));
            if (c >= 'a' && c <= 'z') {
                return 29 + c - 'a';
            }
            if (c >= '0' && c <= '9') {
                return 7 + c - '0';
            }
            int type = Character.getType(c);
            boolean mark = type == Character.NON_SPACING_MARK
                    || type == Character.COMBINING_SPACING_MARK;
            if (LanguageManage.isValidKey(c) && (Character.isLetter(c) || mark)) {
                return c;
            }
        }
        return 0;
    }

    private Drawable getDrawable(XmlResourceParser xrp, String name) {
        int resId = xrp.getAttributeResourceValue(null, name, 0);
        return resId == 0 ? null : mResources.getDrawable(resId);
    }

    private int getColor(XmlResourceParser xrp, String name) {
        int resId = xrp.getAttributeResourceValue(null, name, 0);
        return resId == 0 ? 0xff000000 : mResources.getColor(resId);
    }

    private static float getFloat(XmlResourceParser xrp, String name, float def) {
        String value = xrp.getAttributeValue(null, name);
        return value == null ? def : Float.parseFloat(value);
    }

    private static int getInt(XmlResourceParser xrp, String name, int def) {
        String value = xrp.getAttributeValue(null, name);
        return value == null ? def : Integer.parseInt(value);
    }

    private static boolean getBoolean(XmlResourceParser xrp, String name, boolean def) {
        String value = xrp.getAttributeValue(null, name);
        return value == null ? def : Boolean.parseBoolean(value);
    }
}
