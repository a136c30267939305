/*
 * Mutable description of one language. It holds an app-side id, an engine id, a tag, a package
 * name, a display label and an installed flag. The constructor copies each argument into the field
 * of the same role.
 */
package com.huawei.inputmethod.hwpal;

class LangData {
    public int langId;
    public int engineLangId;
    public String tag;
    public String packName;
    public String langLabel;
    public boolean isInstall;

    public LangData(int lang_id, int engine_lang_id, String tag, String pack_name,
            String lang_label, boolean isInstall) {
        this.langId = lang_id;
        this.engineLangId = engine_lang_id;
        this.tag = tag;
        this.packName = pack_name;
        this.langLabel = lang_label;
        this.isInstall = isInstall;
    }
}
