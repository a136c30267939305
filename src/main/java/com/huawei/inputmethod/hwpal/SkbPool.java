package com.huawei.inputmethod.hwpal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the keyboard templates and the keyboards loaded from XML. A keyboard without keys (a mini
 * keyboard that its caller fills) is loaded anew on every request, so one popup never overwrites
 * another's keys.
 */
public class SkbPool {
    private static SkbPool mInstance;

    private Map<Integer, SkbTemplate> mSkbTemplates = new HashMap<Integer, SkbTemplate>();
    private Map<Integer, SoftKeyboard> mSoftKeyboards = new HashMap<Integer, SoftKeyboard>();

    private SkbPool() {
    }

    public static SkbPool getInstance() {
        if (null == mInstance) {
            mInstance = new SkbPool();
        }
        return mInstance;
    }

    /** Drops everything cached, e.g. when the locale changes. */
    public void resetCachedSkb() {
        mSkbTemplates.clear();
        mSoftKeyboards.clear();
    }

    public SkbTemplate getSkbTemplate(int templateId, Context context) {
        SkbTemplate template = mSkbTemplates.get(templateId);
        if (template == null && templateId != 0) {
            template = new XmlKeyboardLoader(context).loadSkbTemplate(templateId);
            if (template != null) {
                mSkbTemplates.put(templateId, template);
            }
        }
        return template;
    }

    /**
     * The keyboard of xmlId sized width x height pixels, cached under cacheId; null if it cannot
     * be loaded.
     */
    public SoftKeyboard getSoftKeyboard(int cacheId, int xmlId, int width, int height,
            Context context) {
        SoftKeyboard skb = mSoftKeyboards.get(cacheId);
        if (skb != null && skb.getSkbXmlId() == xmlId) {
            skb.setSkbCoreSize(width, height);
            return skb;
        }
        skb = new XmlKeyboardLoader(context).loadKeyboard(xmlId, width, height);
        if (skb != null && skb.getRowNum() > 0) {
            mSoftKeyboards.put(cacheId, skb);
        }
        return skb;
    }
}
