/*
 * Keeps the input method's language registry in static state: initialize builds, once, a 49-slot
 * table of LangData entries, each with an id, an engine id, a dictionary tag, a package name, a
 * label and an installed flag, plus two parallel lists of installed labels and ids sorted by
 * label. Package add and remove intents go through updateLanguage, which flips the flags, inserts
 * or removes entries in both lists at the same position and notifies registered LanguageUpdate
 * listeners. Lookups turn ids, tags and package names into one another, and several of them also
 * store the current package and slot in shared fields that getLanguageContext and the resource
 * getters read right after. The resource getters load xml, drawables, bitmaps and colors from a
 * language package, and prepareDict copies a language's dictionary asset into the host's files
 * directory. initialize must run before every other method, since they read the context, files
 * path and table it sets.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Multilanguage processing class
 */
public class LanguageManage {
    /**
     * Package names the language packs are installed under; updateLanguage and
     * getLangIndexFromPackName match incoming package names against these, and the three
     * handwriting names all map to the same table slot.
     */
    public static final String LANG_ENGLISH_NAME = "";
    public static final String LANG_ARABIAN_NAME = "com.huawei.inputmethod.language.arabian";
    public static final String LANG_PINYIN_NAME = "com.huawei.inputmethod.language.pinyin";
    public static final String LANG_HW_NAME = "com.huawei.inputmethod.language.handwriting";
    public static final String LANG_HWTW_NAME = "com.huawei.inputmethod.language.handwritingtw";
    public static final String LANG_HWHK_NAME = "com.huawei.inputmethod.language.handwritinghk";
    public static final String LANG_ZHUYIN_NAME = "com.huawei.inputmethod.language.zhuyin";
    public static final String LANG_CANGJIE_NAME = "com.huawei.inputmethod.language.cangjie";
    public static final String LANG_FRENCH_NAME = "com.huawei.inputmethod.language.french";
    public static final String LANG_FRENCH_CANADA_NAME = "com.huawei.inputmethod.language.french-ca";
    public static final String LANG_SPANISH_NAME = "com.huawei.inputmethod.language.spanish";
    public static final String LANG_SPANISH_SouthAM_NAME = "com.huawei.inputmethod.language.spanish-la";
    public static final String LANG_GREEK_NAME = "com.huawei.inputmethod.language.greek";
    public static final String LANG_GERMAN_NAME = "com.huawei.inputmethod.language.german";
    public static final String LANG_ITALIAN_NAME = "com.huawei.inputmethod.language.italian";
    public static final String LANG_RUSSIAN_NAME = "com.huawei.inputmethod.language.russian";
    public static final String LANG_PORT_EU_NAME = "com.huawei.inputmethod.language.portuguese";
    public static final String LANG_PORT_BR_NAME = "com.huawei.inputmethod.language.portuguese-br";
    public static final String LANG_TURKISH_NAME = "com.huawei.inputmethod.language.turkish";
    public static final String LANG_JAPANESE_NAME = "com.huawei.inputmethod.language.japanese";
    public static final String LANG_KOREAN_NAME = "com.huawei.inputmethod.language.korean";
    public static final String LANG_SWEDISH_NAME = "com.huawei.inputmethod.language.swedish";
    public static final String LANG_NORWEGIAN_NAME = "com.huawei.inputmethod.language.norwegian";
    public static final String LANG_FINNISH_NAME = "com.huawei.inputmethod.language.finnish";
    public static final String LANG_DANISH_NAME = "com.huawei.inputmethod.language.danish";
    public static final String LANG_POLISH_NAME = "com.huawei.inputmethod.language.polish";
    public static final String LANG_LITHUANIAN_NAME = "com.huawei.inputmethod.language.lithuanian";
    public static final String LANG_ESTONIAN_NAME = "com.huawei.inputmethod.language.estonian";
    public static final String LANG_LATVIAN_NAME = "com.huawei.inputmethod.language.latvian";
    public static final String LANG_ROMANIAN_NAME = "com.huawei.inputmethod.language.romanian";
    public static final String LANG_BULGARIAN_NAME = "com.huawei.inputmethod.language.bulgarian";
    public static final String LANG_DUTCH_NAME = "com.huawei.inputmethod.language.dutch";
    public static final String LANG_FARSI_NAME = "com.huawei.inputmethod.language.farsi";
    public static final String LANG_Hungarian_NAME = "com.huawei.inputmethod.language.hungarian";
    public static final String LANG_ICELANDIC_NAME = "com.huawei.inputmethod.language.icelandic";
    public static final String LANG_SLOVENIAN_NAME = "com.huawei.inputmethod.language.slovenian";
    public static final String LANG_UKRAINIAN_NAME = "com.huawei.inputmethod.language.ukrainian";
    public static final String LANG_CROATIAN_NAME = "com.huawei.inputmethod.language.croatian";
    public static final String LANG_CZECH_NAME = "com.huawei.inputmethod.language.czech";
    public static final String LANG_SERBIAN_NAME = "com.huawei.inputmethod.language.serbian";
    public static final String LANG_SLOVAK_NAME = "com.huawei.inputmethod.language.slovak";
    public static final String LANG_MACEDONIAN_NAME = "com.huawei.inputmethod.language.macedonian";
    public static final String LANG_BOSNIAN_NAME = "com.huawei.inputmethod.language.bosnian";
    public static final String LANG_VIETNAMESE_NAME = "com.huawei.inputmethod.language.vietnamese";
    public static final String LANG_INDONESIAN_NAME = "com.huawei.inputmethod.language.indonesian";
    public static final String LANG_CATALAN_NAME = "com.huawei.inputmethod.language.catalan";
    public static final String LANG_THAI_NAME = "com.huawei.inputmethod.language.thai";
    public static final String LANG_MALAY_NAME = "com.huawei.inputmethod.language.malay";
    public static final String LANG_HINDI_NAME = "com.huawei.inputmethod.language.hindi";

    /**
     * Two-letter tags name each language's dictionary files (tag plus a postfix below) and are
     * matched case-insensitively by getLangIdFromTag and isLangInstallFromTag. Some tags repeat,
     * such as FR and ES, so the paired languages share one dictionary file name and tag lookups
     * return whichever slot comes first in table order.
     */
    public static final String LANG_HW_TAG = "HW";
    public static final String LANG_CHINESE_TAG = "ZH";
    public static final String LANG_ENGLISH_TAG = "EN";
    public static final String LANG_PINYIN_TAG = "PY";
    public static final String LANG_ZHUYIN_TAG = "ZY";
    public static final String LANG_CANGJIE_TAG = "CJ";
    public static final String LANG_FRENCH_TAG = "FR";
    public static final String LANG_FRENCH_CANADA_TAG = "FR";
    public static final String LANG_SPANISH_TAG = "ES";
    public static final String LANG_SPANISH_SouthAM_TAG = "ES";
    public static final String LANG_GREEK_TAG = "EL";
    public static final String LANG_GERMAN_TAG = "DE";
    public static final String LANG_ITALIAN_TAG = "IT";
    public static final String LANG_RUSSIAN_TAG = "RU";
    public static final String LANG_PORT_EU_TAG = "PT";
    public static final String LANG_PORT_BR_TAG = "BR";
    public static final String LANG_TURKISH_TAG = "TR";
    public static final String LANG_JAPANESE_TAG = "JA";
    public static final String LANG_KOREAN_TAG = "KO";
    public static final String LANG_SWEDISH_TAG = "SV";
    public static final String LANG_NORWEGIAN_TAG = "NO";
    public static final String LANG_FINNISH_TAG = "FI";
    public static final String LANG_DANISH_TAG = "DA";
    public static final String LANG_POLISH_TAG = "PL";
    public static final String LANG_LITHUANIAN_TAG = "LT";
    public static final String LANG_LATVIAN_TAG = "LV";
    public static final String LANG_ESTONIAN_TAG = "ET";
    public static final String LANG_ROMANIAN_TAG = "RO";
    public static final String LANG_BULGARIAN_TAG = "BG";
    public static final String LANG_DUTCH_TAG = "NL";
    public static final String LANG_ARABIAN_TAG = "AR";
    public static final String LANG_FARSI_TAG = "FA";
    public static final String LANG_THAI_TAG = "TH";
    public static final String LANG_MALAY_TAG = "MS";
    public static final String LANG_HINDI_TAG = "HI";
    public static final String LANG_VIETTAGSE_TAG = "VI";
    public static final String LANG_INDONESIAN_TAG = "IN";
    public static final String LANG_Hungarian_TAG = "HU";
    public static final String LANG_MACEDONIAN_TAG = "MK";
    public static final String LANG_CATALAN_TAG = "CA";
    public static final String LANG_BOSNIAN_TAG = "BS";
    public static final String LANG_ICELANDIC_TAG = "IS";
    public static final String LANG_SLOVENIAN_TAG = "SL";
    public static final String LANG_UKRAINIAN_TAG = "UK";
    public static final String LANG_CROATIAN_TAG = "HR";
    public static final String LANG_CZECH_TAG = "CS";
    public static final String LANG_SERBIAN_TAG = "SR";
    public static final String LANG_SLOVAK_TAG = "SK";

    /**
     * Suffixes appended to a tag to form a dictionary file name in the files directory; for
     * example "FR" plus LDB_POSTFIX gives "FR_L.ldb".
     */
    public static final String LDB_POSTFIX = "_L.ldb";
    public static final String UDB_POSTFIX = "_U.udb";
    public static final String CDB_POSTFIX = "_C.cdb";
    public static final String KDB_POSTFIX = "_K.kdb";
    public static final String ASDB_POSTFIX = "_A.asdb";
    public static final String TAG = "LanguageManage";

    //For Chinese and Chinese region list
    public static final String CHINA_MAINLAND_TAG = "CN";
    /**
     * These region codes and CHINA_MAINLAND_TAG above are compared, ignoring case, with the
     * default locale's country to resolve the tag ZH to pinyin (CN), cangjie (HK) or zhuyin (TW).
     */
    public static final String CHINA_HONGKONG_TAG = "HK";
    /**
     * Table slot reserved for handwriting; which of the three handwriting packages fills it is
     * decided in initialize and again by reloadAllLanguage4HW.
     */
    private static final int HANDWRITING_INDEX = 2;
    public static final String CHINA_TAIWAN_TAG = "TW";

    //JNI  Hand writing and Japanese
    public static final String HW_JNI = "/data/data/com.huawei.inputmethod.hwpal/files/HW_L.ldb";
    public static final String JAPA_JNI = "/data/data/com.huawei.inputmethod.hwpal/files/JA_L.ldb";
    /**
     * Returned by getLangIndexFromPackName for a package name that no slot carries; updateLanguage
     * ignores intents that produce it.
     */
    public static final int NOT_EXIST = -1;

    /**
     * Prefix of a string resource looked up inside a language pack by getXmlResId, with the
     * current theme from Settings appended.
     */
    public static final String XML_SKB_PREFIX_FOR_LANG_PACK = "xml_skb_theme_";
    /**
     * The QWERTY and 9-key prefixes are joined with "_" and the lower-case tag by
     * getLocalXmlResId, giving names such as skb_qwerty_fr.
     */
    public static final String XML_QWERTY_SKB_PREFIX="skb_qwerty";
    public static final String XML_9KEY_SKB_PREFIX="skb_9key";

    //language pack
    public static final int TOTAL_LANGUAGES = 49;
    /**
     * Shared lookup cache. getPackNameFormLangId and getLangIndexFromPackName set mPackageName and
     * mCurLanguageIndex as a side effect, and CreateLanguageResource loads mRes from mPackageName;
     * the resource getters depend on that order within each call. mContext is the host context
     * stored by initialize.
     */
    private static Resources mRes = null;
    private static Context mContext = null;
    private static String mPackageName = null;
    private static int mCurLanguageIndex = 0;
    //storage
    static Vector<String> mVecLangLab = new Vector<String>();
    /**
     * Together with mVecLangLab above, this is a pair of parallel lists: entry i of mVecLangLab is
     * the label and entry i of mVecLangId the id of the same installed language, both kept in
     * label order. initialize fills them and updateLanguage inserts and removes in step;
     * mLangUpdatelist holds the listeners told of each change.
     */
    static Vector<Integer> mVecLangId = new Vector<Integer>();
    static List<LanguageListener.LanguageUpdate> mLangUpdatelist = new ArrayList<LanguageListener.LanguageUpdate>();

    public static final boolean USE_CDB = false;
    public static final boolean USE_UDB = false;
    public static final boolean USE_ASDB = false;
    public static final boolean USE_KDB = false;

    /**
     * Set by the first initialize call, so later calls leave the table and lists as they are.
     */
    private static boolean mIsInit = false;

    /**
     * Engine language ids stored in each table entry and returned by getEngineLangIdFormLangId and
     * getEngineLangIdFromPackName. XT9_LANG_NONE is given to slots that carry no id of their own
     * here, such as handwriting, Canadian French, Latin American Spanish, Brazilian Portuguese and
     * the second Serbian slot.
     */
    public static final int XT9_LANG_NONE = 0;
    public static final int XT9_LANG_Arabian = 1;
    public static final int XT9_LANG_Bulgarian = 2;
    public static final int XT9_LANG_Catalan = 3;
    public static final int XT9_LANG_Chinese = 4;
    public static final int XT9_LANG_Czech = 5;
    public static final int XT9_LANG_Danish = 6;
    public static final int XT9_LANG_German = 7;
    public static final int XT9_LANG_Greek = 8;
    public static final int XT9_LANG_English = 9;
    public static final int XT9_LANG_Spanish = 10;
    public static final int XT9_LANG_Finnish = 11;
    public static final int XT9_LANG_French = 12;
    public static final int XT9_LANG_Hebrew = 13;
    public static final int XT9_LANG_Hungarian = 14;
    public static final int XT9_LANG_Icelandic = 15;
    public static final int XT9_LANG_Italian = 16;
    public static final int XT9_LANG_Japanese = 17;
    public static final int XT9_LANG_Korean = 18;
    public static final int XT9_LANG_Dutch = 19;
    public static final int XT9_LANG_Norwegian = 20;
    public static final int XT9_LANG_Polish = 21;
    public static final int XT9_LANG_Portuguese = 22;
    public static final int XT9_LANG_RhaetoRomance = 23;
    public static final int XT9_LANG_Romanian = 24;
    public static final int XT9_LANG_Russian = 25;
    public static final int XT9_LANG_SerboCroatian = 26;
    public static final int XT9_LANG_Slovak = 27;
    public static final int XT9_LANG_Albanian = 28;
    public static final int XT9_LANG_Swedish = 29;
    public static final int XT9_LANG_Thai = 30;
    public static final int XT9_LANG_Turkish = 31;
    public static final int XT9_LANG_Urdu = 32;
    public static final int XT9_LANG_Indonesian = 33;
    public static final int XT9_LANG_Ukrainian = 34;
    public static final int XT9_LANG_Belarusian = 35;
    public static final int XT9_LANG_Slovenian = 36;
    public static final int XT9_LANG_Estonian = 37;
    public static final int XT9_LANG_Latvian = 38;
    public static final int XT9_LANG_Lithuanian = 39;
    public static final int XT9_LANG_Maori = 40;
    public static final int XT9_LANG_Farsi = 41;
    public static final int XT9_LANG_Vietnamese = 42;
    public static final int XT9_LANG_Lao = 43;
    public static final int XT9_LANG_Khmer = 44;
    public static final int XT9_LANG_Basque = 45;
    public static final int XT9_LANG_Sorbian = 46;
    public static final int XT9_LANG_Macedonian = 47;
    public static final int XT9_LANG_Sutu = 48;
    public static final int XT9_LANG_Tsonga = 49;
    public static final int XT9_LANG_Tswana = 50;
    public static final int XT9_LANG_Venda = 51;
    public static final int XT9_LANG_Xhosa = 52;
    public static final int XT9_LANG_Zulu = 53;
    public static final int XT9_LANG_Afrikaans = 54;
    public static final int XT9_LANG_Faeroese = 56;
    public static final int XT9_LANG_Hindi = 57;
    public static final int XT9_LANG_Maltese = 58;
    public static final int XT9_LANG_Sami = 59;
    public static final int XT9_LANG_ScotsGaelic = 60;
    public static final int XT9_LANG_Malay = 62;
    public static final int XT9_LANG_Swahili = 65;
    public static final int XT9_LANG_Afar = 66;
    public static final int XT9_LANG_Abkhazian = 67;
    public static final int XT9_LANG_Amharic = 68;
    public static final int XT9_LANG_Assamese = 69;
    public static final int XT9_LANG_Aymara = 70;
    public static final int XT9_LANG_Azerbaijani = 71;
    public static final int XT9_LANG_Bashkir = 72;
    public static final int XT9_LANG_Bihari = 73;
    public static final int XT9_LANG_Bislama = 74;
    public static final int XT9_LANG_Bengali = 75;
    public static final int XT9_LANG_Tibetan = 76;
    public static final int XT9_LANG_Breton = 77;
    public static final int XT9_LANG_Corsican = 78;
    public static final int XT9_LANG_Welsh = 79;
    public static final int XT9_LANG_Bhutani = 80;
    public static final int XT9_LANG_Esperanto = 81;
    public static final int XT9_LANG_Fiji = 82;
    public static final int XT9_LANG_Frisian = 83;
    public static final int XT9_LANG_Irish = 84;
    public static final int XT9_LANG_Galician = 85;
    public static final int XT9_LANG_Guarani = 86;
    public static final int XT9_LANG_Gujarati = 87;
    public static final int XT9_LANG_Hausa = 88;
    public static final int XT9_LANG_Croatian = 89;
    public static final int XT9_LANG_Armenian = 90;
    public static final int XT9_LANG_Interlingua = 91;
    public static final int XT9_LANG_Interlingue = 92;
    public static final int XT9_LANG_Inupiak = 93;
    public static final int XT9_LANG_Inuktitut = 94;
    public static final int XT9_LANG_Javanese = 95;
    public static final int XT9_LANG_Georgian = 96;
    public static final int XT9_LANG_Kazakh = 97;
    public static final int XT9_LANG_Greenlandic = 98;
    public static final int XT9_LANG_Kannada = 99;
    public static final int XT9_LANG_Kashmiri = 100;
    public static final int XT9_LANG_Kurdish = 101;
    public static final int XT9_LANG_Kirghiz = 102;
    public static final int XT9_LANG_Latin = 103;
    public static final int XT9_LANG_Lingala = 104;
    public static final int XT9_LANG_Malagasy = 105;
    public static final int XT9_LANG_Malayalam = 106;
    public static final int XT9_LANG_Mongolian = 107;
    public static final int XT9_LANG_Moldavian = 108;
    public static final int XT9_LANG_Marathi = 109;
    public static final int XT9_LANG_Burmese = 110;
    public static final int XT9_LANG_Nauru = 111;
    public static final int XT9_LANG_Nepali = 112;
    public static final int XT9_LANG_Occitan = 113;
    public static final int XT9_LANG_Oromo = 114;
    public static final int XT9_LANG_Oriya = 115;
    public static final int XT9_LANG_Punjabi = 116;
    public static final int XT9_LANG_Pashto = 117;
    public static final int XT9_LANG_Quechua = 118;
    public static final int XT9_LANG_Kirundi = 119;
    public static final int XT9_LANG_Kiyarwanda = 120;
    public static final int XT9_LANG_Sanskrit = 121;
    public static final int XT9_LANG_Sindhi = 122;
    public static final int XT9_LANG_Sangho = 123;
    public static final int XT9_LANG_Sinhala = 124;
    public static final int XT9_LANG_Samoan = 125;
    public static final int XT9_LANG_Shona = 126;
    public static final int XT9_LANG_Somali = 127;
    public static final int XT9_LANG_Serbian = 128;
    public static final int XT9_LANG_Siswati = 129;
    public static final int XT9_LANG_Sesotho = 130;
    public static final int XT9_LANG_Sudanese = 131;
    public static final int XT9_LANG_Tamil = 132;
    public static final int XT9_LANG_Telugu = 133;
    public static final int XT9_LANG_Tajik = 134;
    public static final int XT9_LANG_Tigrinya = 135;
    public static final int XT9_LANG_Turkmen = 136;
    public static final int XT9_LANG_Tagalog = 137;
    public static final int XT9_LANG_Setswana = 138;
    public static final int XT9_LANG_Tonga = 139;
    public static final int XT9_LANG_Tatar = 140;
    public static final int XT9_LANG_Twi = 141;
    public static final int XT9_LANG_Uyghur = 142;
    public static final int XT9_LANG_Uzbek = 143;
    public static final int XT9_LANG_Volapuk = 144;
    public static final int XT9_LANG_Wolof = 145;
    public static final int XT9_LANG_Yiddish = 146;
    public static final int XT9_LANG_Yoruba = 147;
    public static final int XT9_LANG_Zhuang = 148;
    public static final int XT9_LANG_Igbo = 149;
    public static final int XT9_LANG_Tamazight = 150;
    public static final int XT9_LANG_Bosnian = 151;
    public static final int XT9_LANG_Dari = 152;
    public static final int XT9_LANG_Sundanese = 153;
    public static final int XT9_LANG_Cebuano = 154;
    public static final int XT9_LANG_Navajo = 155;
    public static final int XT9_LANG_Hawaiian = 156;

//for cangjie simp or tw, zhuyin tw
    public static final int XT9_LANG_ChineseTraditional = 224;
    /**
     * initialize gives pinyin XT9_LANG_ChineseSimplified, zhuyin XT9_LANG_ChineseTraditional and
     * cangjie XT9_LANG_ChineseHongkong.
     */
    public static final int XT9_LANG_ChineseSimplified = 225;
    public static final int XT9_LANG_ChineseHongkong = 226;
    public static final int XT9_LANG_ChineseSingapore = 227;

    /**
     * Handles package added and removed intents for language packs. The package name comes from
     * the data URI's scheme-specific part in lower case and is mapped to a table slot; names
     * matching no slot, and actions other than these two, change nothing. Requires initialize to
     * have run, since the slot table and mContext are read.
     */
    public static void updateLanguage(Intent data) {
        //get uri
        Uri uri = data.getData();
        String pkgName = uri.getEncodedSchemeSpecificPart().toLowerCase();//"com.huawei.inputmethod.language.xxx"
        //get language index
        int lanIdx = getLangIndexFromPackName(pkgName);
        // Unknown packages give NOT_EXIST and the whole intent is ignored.
        if (NOT_EXIST != lanIdx) {
            String action = data.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // An already installed handwriting slot means one handwriting package already
                // fills it, so a second one added alongside changes nothing.
                if (HANDWRITING_INDEX == lanIdx) {
                    if (allLanguage[HANDWRITING_INDEX].isInstall) {
                        return;
                    }
                    // Rebuild slot 2 from whichever handwriting package is now installed, then
                    // copy its dictionary.
                    reloadAllLanguage4HW();
                    prepareDict(InputModeSwitcher.LANG_HANDWRITING);
                }
                // The label check keeps a language from being listed twice when an add intent
                // repeats.
                if (!mVecLangLab.contains(allLanguage[lanIdx].langLabel)) {
                    allLanguage[lanIdx].isInstall = true;
                    //sort insert
                    String newLab = allLanguage[lanIdx].langLabel;
                    // Finds the first label not less than the new one by String.compareTo, which
                    // keeps the list in the same order Arrays.sort gave it in initialize. With
                    // labels A and C and new label B, the loop stops at i = 1 and B lands between
                    // them; if every label is smaller, i ends at count and the label is appended.
                    int i = 0;
                    int count = mVecLangLab.size();
                    for (i = 0; i < count; ++i) {
                        if (mVecLangLab.get(i).compareTo(newLab) < 0) {
                            continue;
                        } else {
                            break;
                        }
                    }
                    mVecLangLab.insertElementAt(newLab, i);
                    // The id goes in at the same index so the two lists stay parallel.
                    mVecLangId.insertElementAt(allLanguage[lanIdx].langId, i);
                    //update ui
                    for (LanguageListener.LanguageUpdate lc : mLangUpdatelist) {
                        lc.onLanguageAdd(allLanguage[lanIdx]);
                    }
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // The three handwriting names all map to slot 2, so the removed name is compared
                // with the package the slot actually holds.
                if (HANDWRITING_INDEX == lanIdx) {
                    // Only the handwriting package that fills the slot takes handwriting with it.
                    if (!pkgName.equals(allLanguage[HANDWRITING_INDEX].packName)) {
                        return;
                    }
                    // The copied handwriting dictionary goes with its package; a failed delete is
                    // only logged and removal carries on.
                    File ldbFile = new File(LanguageManage.HW_JNI);
                    if (ldbFile.exists()) {
                        boolean isDelete = ldbFile.delete();
                        if (!isDelete) {
                            Log.i(TAG, "Delete the handwriting library failed");
                        }
                    }
                }
                // The flag is cleared only when the label was listed, which also makes a repeated
                // remove intent a no-op.
                if (mVecLangLab.contains(allLanguage[lanIdx].langLabel)) {
                    allLanguage[lanIdx].isInstall = false;
                    //remove from vector
                    boolean isRemoved = mVecLangLab.remove(allLanguage[lanIdx].langLabel);
                    if (!isRemoved) {
                        Log.e(TAG, "receiverUnInstall remove language label failed.");
                    }
                    // remLangId is an Integer, so the remove below resolves to
                    // Vector.remove(Object) and drops that id rather than the element at position
                    // langId. The index is read first so listeners get the position the language
                    // held before it was removed.
                    Integer remLangId = allLanguage[lanIdx].langId;
                    Log.i(TAG, "receiverUnInstall remLangId:" + remLangId);
                    int index = mVecLangId.indexOf(remLangId);
                    isRemoved = mVecLangId.remove(remLangId);
                    if (!isRemoved) {
                        Log.e(TAG, "receiverUnInstall remove language id failed.");
                    }
                    //update ui
                    for (LanguageListener.LanguageUpdate lu : mLangUpdatelist) {
                        lu.onLanguageRemove(allLanguage[lanIdx], index);
                    }
                }
                // Another handwriting package still installed fills the slot, as when it is added.
                if (HANDWRITING_INDEX == lanIdx && (isLanguageInstall(LANG_HW_NAME)
                        || isLanguageInstall(LANG_HWTW_NAME) || isLanguageInstall(LANG_HWHK_NAME))) {
                    // The re-sent add intent carries the removed package's URI, which still maps
                    // to slot 2. Because the removal above marked slot 2 not installed, that call
                    // passes its early return, rebuilds the slot from the remaining package,
                    // copies its dictionary and lists it again.
                    updateLanguage(new Intent(Intent.ACTION_PACKAGE_ADDED, uri));
                }
            }
        }
    }

    /**
     * Null and already registered listeners are ignored, so each listener is notified once per
     * change.
     */
    public static void registerLanguageUpdate(LanguageListener.LanguageUpdate lu) {
        synchronized (LanguageManage.class) {
            if (lu != null && !mLangUpdatelist.contains(lu)) {
                mLangUpdatelist.add(lu);
            }
        }
    }

    /**
     * Removing a listener that was never registered leaves the list unchanged.
     */
    public static void unregisterLanguageUpdate(LanguageListener.LanguageUpdate lu) {
        synchronized (LanguageManage.class) {
            if (lu != null) {
                mLangUpdatelist.remove(lu);
            }
        }
    }

    /**
     * Reads the installed flag of every slot in table order, so a tag appears once per installed
     * slot; with French and Canadian French both installed, FR appears twice.
     */
    public static List<String> getAllInstallLangTags() {
        List<String> tags = new ArrayList<String>();
        for (LangData data : LanguageManage.getAllLanguage()) {
            if (data.isInstall) {
                tags.add(data.tag);
            }
        }

        return tags;
    }

    /**
     * Copies the sorted labels into a new array, so later changes to the list don't show in it.
     */
    public static String[] getAllInstallLangLables() {
        int count = mVecLangLab.size();
        String[] retStrArray = new String[count];
        for (int i = 0; i < count; i++) {
            retStrArray[i] = mVecLangLab.get(i);
        }
        return retStrArray;
    }

    /**
     * Returns the shared list itself; changes made through it alter the state updateLanguage keeps
     * parallel with mVecLangId.
     */
    public static Vector<String> getAllInstallLangLablesForVector() {
        return mVecLangLab;
    }

    /**
     * Copies the ids into a new array in label order, matching getAllInstallLangLables index for
     * index.
     */
    public static int[] getAllInstallLangId() {
        int count = mVecLangId.size();
        int[] retIntArray = new int[count];
        for (int i = 0; i < count; i++) {
            retIntArray[i] = mVecLangId.get(i);
        }
        return retIntArray;
    }

    /**
     * Returns the shared id list itself, the same object updateLanguage edits.
     */
    public static Vector<Integer> getAllInstallLangIdForVector() {
        return mVecLangId;
    }

    /**
     * Asks the package manager on each call rather than reading the table flags, so mContext must
     * already be set by initialize. A missing package surfaces as NameNotFoundException and gives
     * false.
     */
    public static boolean isLanguageInstall(String packName) {
        boolean installed = false;
        PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packName, 0);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Resolves the language's package through getPackNameFormLangId, which also stores it in
     * mPackageName, then builds a context for that package so its assets and resources can be
     * read. If no name is cached or the package cannot be found, the host context is returned, so
     * prepareDict then reads the host's own assets.
     */
    public static Context getLanguageContext(int id) {
        Context res;
        getPackNameFormLangId(id);
        if (mPackageName != null) {
            try {
                //host's context,use for other APPs to creat APP's Context
                res = mContext.createPackageContext(mPackageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                res = mContext;
            }
        } else {
            res = mContext;
        }
        return res;
    }

    /**
     * Host files directory with a trailing slash, set once in initialize; every dictionary path
     * below starts with it.
     */
    private static String mFilePath;

    /**
     * Full path of a language's main dictionary, ending with a NUL character, so the string is one
     * char longer than the visible path. For French (langId 393216, slot 6) it is mFilePath +
     * "FR_L.ldb" + '\0'.
     */
    public static String getLdbName(int _langId) {
        return mFilePath + LanguageManage.getLangTagFormLangId(_langId) + LDB_POSTFIX + '\0';
    }

    /**
     * Same pattern as getLdbName with the K suffix; the U, C and AS variants below differ only in
     * suffix, and ids past the table end fall back to the EN tag.
     */
    public static String getKdbName(int _langId) {
        return mFilePath + LanguageManage.getLangTagFormLangId(_langId) + KDB_POSTFIX + '\0';
    }

    public static String getUdbName(int _langId) {
        return mFilePath + LanguageManage.getLangTagFormLangId(_langId) + UDB_POSTFIX + '\0';
    }

    public static String getCdbName(int _langId) {
        return mFilePath + LanguageManage.getLangTagFormLangId(_langId) + CDB_POSTFIX + '\0';
    }

    public static String getASdbName(int _langId) {
        return mFilePath + LanguageManage.getLangTagFormLangId(_langId) + ASDB_POSTFIX + '\0';
    }

    /**
     * Copies asset ldbName into dstParentPath unless a file of that name already exists with the
     * asset's length. The length check uses host.getFileStreamPath, the host's files directory,
     * while the copy writes to dstParentPath + ldbName; prepareDict passes mFilePath, which is
     * that same directory. Failures are logged and never thrown.
     */
    public static void copyFile(AssetManager asset, Context host, String dstParentPath, String ldbName) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = asset.open(ldbName);
            //If is can not be opened there will be an IO exception
            long assetFileLength = is.available();
            //find the asset file length
            try {
                // The stream was opened only to read its length as reported by available();
                // closing it here means the loop reopens a fresh stream for each attempt.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            File ldbFile = host.getFileStreamPath(ldbName);
            long internalFileLength = ldbFile.length();

            // At most two copy attempts: retryCnt 0 and 1 pass the bound, 2 does not. Example:
            // with a 120-byte asset and an existing 100-byte file, the file is deleted and
            // rewritten; if its length is still not 120, one more attempt runs and then the loop
            // stops whatever the result.
            int retryCnt = 0;
            while ((!ldbFile.exists() || (assetFileLength != internalFileLength))
                    && (retryCnt <= 1)) {
                retryCnt++;
                try {
                    // The stale or partial file is removed before writing.
                    if (ldbFile.exists()) {
                        boolean isDelete = ldbFile.delete();
                        if (!isDelete) {
                            Log.e(TAG, "delete file failed, ldbFile=" + ldbName);
                        }
                    }
                    is = asset.open(ldbName);
                    os = new FileOutputStream(new File(dstParentPath + ldbName));
                    FileUtils.copyFile(is, os);
                    // The length is read again so the loop condition judges this attempt's result.
                    internalFileLength = ldbFile.length();
                } catch (IOException e) {
                    Log.e(TAG, "File copy failed");
                    e.printStackTrace();
                } finally {
                    // Both streams are closed after every attempt, whether it succeeded or threw.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Reached when the asset cannot be opened at all; nothing is copied.
            Log.e(TAG, "Open file failed! fileName = " + ldbName);
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the language's main dictionary from its package's assets, or the host's when
     * getLanguageContext falls back, into the files directory. The list holds only the tag plus
     * LDB_POSTFIX, e.g. FR_L.ldb for French. Returns true in every case, including failed copies,
     * which copyFile only logs.
     */
    public static boolean prepareDict(int languageID) {
        Context apkCtx = getLanguageContext(languageID);
        AssetManager assetsManager = apkCtx.getAssets();
        String[] dictFileList = new String[1];
        dictFileList[0] = LanguageManage.getLangTagFormLangId(languageID)
                + LanguageManage.LDB_POSTFIX;
        String dstFilesPath = mFilePath;
        Context hostCtx = mContext;
        for (String dictFileName : dictFileList) {
            File tmpFile = new File(dstFilesPath);
            // getFreeSpace gives bytes and the shift by 20 gives whole MiB, so 8,388,608 free
            // bytes become 8. Below 10 MiB, the files directory and a pattern that names such as
            // FR_L.ldb fit are passed to FileUtils.deleteFiles before the copy.
            long freeSpaceSize = tmpFile.getFreeSpace() >> 20;
            if (freeSpaceSize < 10) {
                FileUtils.deleteFiles(dstFilesPath, "[A-Z]{2}" + LanguageManage.LDB_POSTFIX);
            }
            copyFile(assetsManager, hostCtx, dstFilesPath, dictFileName);
        }
        return true;
    }

    /**
     * The table slot is the id's upper bits, langId >> 16; for example 393216 >> 16 = 6, giving
     * FR. 0x310000 is 49 << 16, the first id past the last slot 48, so such ids fall back to slot
     * 0's tag, EN.
     */
    public static String getLangTagFormLangId(int langId) {
        String langTag;
        if (langId >= 0x310000) {
            Log.d(TAG, "This language does not exist.");
            langTag = allLanguage[0].tag;
        } else {
            langTag = allLanguage[langId >> 16].tag;
        }
        return langTag;
    }

    //How region can be realized neatly
    public static int getLangIdFromTag(String tag) {
        // English's langId is returned for unknown tags and for "ZH" outside CN, HK and TW.
        int langId = InputModeSwitcher.LANG_ENGLISH;
        // ZH is resolved by the default locale's country rather than the table, since no slot
        // carries that tag. Other tags take the first slot in table order whose tag is equal
        // ignoring case, so EN gives slot 0 (196608) and FR gives French in slot 6, never Canadian
        // French.
        if (!LANG_CHINESE_TAG.equalsIgnoreCase(tag)) {
            for (LangData lang : allLanguage) {
                if (tag.equalsIgnoreCase(lang.tag)) {
                    langId = lang.langId;
                    break;
                }
            }
        } else {
            if (CHINA_MAINLAND_TAG.equalsIgnoreCase(Locale.getDefault().getCountry())) {
                langId = InputModeSwitcher.LANG_PINYIN;
            } else if (CHINA_HONGKONG_TAG.equalsIgnoreCase(Locale.getDefault().getCountry())) {
                langId = InputModeSwitcher.LANG_CANGJIE;
            } else if (CHINA_TAIWAN_TAG.equalsIgnoreCase(Locale.getDefault().getCountry())) {
                langId = InputModeSwitcher.LANG_ZHUYIN;
            }
        }
        return langId;
    }

    /**
     * Reads the cached flag, not the package manager; ids whose slot lies past the table end count
     * as not installed. Example: 0x310000 >> 16 = 49, equal to allLanguage.length, so the result
     * is false.
     */
    public static boolean isLangInstallFromId(int langId) {
        boolean isInstall = true;
        if ((langId >> 16) >= allLanguage.length) {
            isInstall = false;
        } else {
            isInstall = allLanguage[langId >> 16].isInstall;
        }
        return isInstall;
    }

    /**
     * Unlike isLangInstallFromId, this asks the package manager on each call through
     * isLanguageInstall, so it reflects packages the cached flags may not yet show. EN always
     * counts as installed.
     */
    public static boolean isLangInstallFromTag(String tag) {
        boolean isInstall = true;
        if (tag.equalsIgnoreCase(LANG_ENGLISH_TAG)) {
            //english is default so not remove
            isInstall = true;
        } else {
            String packName = "";
            if (!LANG_CHINESE_TAG.equalsIgnoreCase(tag)) {
                for (LangData lang : allLanguage) {
                    if (tag.equalsIgnoreCase(lang.tag)) {
                        packName = lang.packName;
                        break;
                    }
                }
            } else {
                // ZH is mapped to a package by country, as in getLangIdFromTag.
                String country = Locale.getDefault().getCountry();
                if (CHINA_MAINLAND_TAG.equalsIgnoreCase(country)) {
                    packName = LanguageManage.LANG_PINYIN_NAME;
                } else if (CHINA_HONGKONG_TAG.equalsIgnoreCase(country)) {
                    packName = LanguageManage.LANG_CANGJIE_NAME;
                } else if (CHINA_TAIWAN_TAG.equalsIgnoreCase(country)) {
                    packName = LanguageManage.LANG_ZHUYIN_NAME;
                }
            }
            isInstall = LanguageManage.isLanguageInstall(packName);
        }
        return isInstall;
    }

    /**
     * Same slot rule and out-of-range fallback as getLangTagFormLangId, returning the entry's
     * engine id; ids from 0x310000 up get slot 0's.
     */
    public static int getEngineLangIdFormLangId(int langId) {
        int engineLangId;
        if (langId >= 0x310000) {
            Log.d(TAG, "This language does not exist.");
            engineLangId = allLanguage[0].engineLangId;
        } else {
            engineLangId = allLanguage[langId >> 16].engineLangId;
        }
        return engineLangId;
    }

    /**
     * Relies on getLangIndexFromPackName storing the found slot in mCurLanguageIndex; its return
     * value is not used. For a name that no slot has, the cache is left as it was, so the result
     * is the id of whichever language was looked up last.
     */
    public static int getLangIdFormPackName(String packName) {
        getLangIndexFromPackName(packName);
        return allLanguage[mCurLanguageIndex].langId;
    }

    /**
     * Same cache use as getLangIdFormPackName, returning the engine id of the cached slot.
     */
    public static int getEngineLangIdFromPackName(String packName) {
        getLangIndexFromPackName(packName);
        return allLanguage[mCurLanguageIndex].engineLangId;
    }

    /**
     * Maps a package name to a table slot and caches the pair in mPackageName and
     * mCurLanguageIndex. The three handwriting names all give slot 2 without checking which
     * package fills it. A repeat of the last name is answered from the cache; otherwise slots are
     * scanned in order and the first equal package name wins, so the Serbian name finds slot 33,
     * never 34.
     */
    private static int getLangIndexFromPackName(String packName) {
        int lanIdx = 0;
        if (LANG_HW_NAME.equals(packName)|| LANG_HWTW_NAME.equals(packName) || LANG_HWHK_NAME.equals(packName)) {
            lanIdx = HANDWRITING_INDEX;
            mPackageName = packName;
            mCurLanguageIndex = lanIdx;
        } else {
            if ((null != mPackageName) && mPackageName.equals(packName)) {
                //using last pack's data for performance
                lanIdx = mCurLanguageIndex;
            } else {
                // When nothing matches, the loop leaves lanIdx at TOTAL_LANGUAGES, which is how
                // the miss is detected below.
                for (lanIdx = 0; lanIdx < TOTAL_LANGUAGES; ++lanIdx) {
                    if (allLanguage[lanIdx].packName.equals(packName)) {
                        break;
                    } else {
                        continue;
                    }
                }
                if (TOTAL_LANGUAGES == lanIdx) {
                    Log.i(TAG, packName + ":This packageName does not exist.");
                    return NOT_EXIST;
                } else {
                    mPackageName = packName;
                    mCurLanguageIndex = lanIdx;
                    lanIdx = mCurLanguageIndex;
                }
            }
        }
        return lanIdx;
    }

    /**
     * Besides returning the name, this stores the slot and name in the shared cache, which
     * getLanguageContext and CreateLanguageResource read right after calling it. Ids from 0x310000
     * up return slot 0's name and leave the cache unchanged.
     */
    public static String getPackNameFormLangId(int langId) {
        String packName;
        if (langId >= 0x310000) {
            Log.d(TAG, "This language does not exist.");
            packName = allLanguage[0].packName;
        } else {
            mCurLanguageIndex = langId >> 16;
            mPackageName = allLanguage[mCurLanguageIndex].packName;
            packName = mPackageName;
        }
        return packName;
    }

    /**
     * Table of every supported language, TOTAL_LANGUAGES slots filled by initialize. For slots 1
     * to 48 the id is the slot number shifted left by 16 (6 << 16 = 393216 for French), which is
     * what lets id lookups use langId >> 16; slot 0 carries 196608, the id of slot 3, so that id
     * resolves to slot 3.
     */
    private static LangData[] allLanguage;

    /**
     * Returns the live array, so callers see the flag and entry changes that updateLanguage and
     * reloadAllLanguage4HW make.
     */
    public static LangData[] getAllLanguage() {
        return allLanguage;
    }

    /**
     * True for the four code points treated as zhuyin tone keys; isValidKey accepts them as well.
     */
    public static boolean isZhuyinToneKey(int charValue) {
        return (charValue == 711
                || charValue == 714
                || charValue == 715
                || charValue == 729);
    }

    /**
     * True when the key code lies in one of the listed inclusive ranges; the Greek range leaves
     * out the single value 0x03c2.
     */
    public static boolean isNeedChangeCase(int  key) {
        return ((key >= 29) && (key <= 54)) //english
                || ((key >= 1024) && (key <= 1169))// russian
                || ((key >= 902) && (key <= 974) && (key != 0x03c2))//greek
                || ((key >= 256) && (key <= 539))//Latin
                || ((key >= 2305) && (key <= 2399))//hindi
                || ((key >= 7840) && (key <= 7961))//vietnam
                || ((key >= 192) && (key <= 255));//additional & Spanish & Portuguese
    }

    /**
     * Accepts a key code that lies in any listed inclusive range or is one of the zhuyin extras;
     * the tests run in the order written and the first hit ends the check.
     */
    public static boolean isValidKey(int key) {
        return ((key >= 0x400) && (key <= 0x0491)) //russian
                || ((key >= 0x3105) && (key <= 0x3129)) //zhuyin
                || ((key >= 0x0100) && (key <= 0x021B)) //Latin
                || ((key >= 0x386) && (key <= 0x03ce))  //greek
                || ((key >= 0x60c) && (key <= 0x6d3))   //arabic
                || ((key >= 0x0901) && (key <= 0x095f)) //hindi
                || ((key >= 0x0E01) && (key <= 0x0E60)) //thai
                || ((key >= 0x1EA0) && (key <= 0x1f19)) //vietnamese
                || ((key >= 0x00C0) && (key <= 0x00FF))  //additional & Spanish & Portuguese
                || (key >= 0x1100 && key <= 0x11A2) //korean
                || (key == 0x00A7)//ZY
                || isZhuyinToneKey(key);//ZY
    }

    /**
     * Compares against XT9_LANG_ constants, so it expects an engine id such as
     * getEngineLangIdFormLangId returns, not a table id.
     */
    public static boolean useRussianCharacter(int langId) {
        return (langId == XT9_LANG_Russian)
                || (langId == XT9_LANG_Bulgarian)
                || (langId == XT9_LANG_Ukrainian);
    }

    /**
     * Points the cache at the language's package, then loads that package's Resources into mRes.
     * mRes is only assigned on success, so after a failed lookup it still holds the last
     * successful result, or null if there was none, and callers test it as it stands.
     */
    private static Resources CreateLanguageResource(int langId) {
        getPackNameFormLangId(langId);
        PackageManager pm = mContext.getPackageManager();
        try {
            mRes = pm.getResourcesForApplication(mPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG,"create language resource failed.");
        }
        return mRes;
    }

    public static int getLocalXmlResId(int langId, int layoutType){
        int id = -1;
        String resName = "@xml/";
        Resources localRes = mContext.getResources();
        if (null != localRes)
        {
            String langName = getLangTagFormLangId(langId).toLowerCase();
            switch(layoutType){
            case InputModeSwitcher.MASK_SKB_LAYOUT_QWERTY: //qwerty layout
                resName += XML_QWERTY_SKB_PREFIX + "_" + langName;
                break;
            case InputModeSwitcher.MASK_SKB_LAYOUT_9KEY: //9-key layout
                resName += XML_9KEY_SKB_PREFIX + "_" + langName;
                break;
            }
            id = localRes.getIdentifier(resName, "xml", mContext.getPackageName());
            if (0 == id) {
                Log.d(TAG, "The String does not exist!");
                return -1;
            }
        }
        return id;
    }

    public static int getXmlResId(int langId) {
        int id = -1;
        String resName = "@string/" + XML_SKB_PREFIX_FOR_LANG_PACK + Settings.getTheme();
        Resources res = CreateLanguageResource(langId);
        if (null != res) {
            String resString = null;
            // mPackageName was set by CreateLanguageResource just above, so it names the same
            // package as res.
            id = res.getIdentifier(resName, "string", mPackageName);
            if (0 != id) {
                resString = res.getString(id);
                resName = "@xml/" + resString;
                id = res.getIdentifier(resName, "xml", mPackageName);
                if (0 != id) {
                    return id;
                }
            }
            Log.d(TAG, "The String does not exist!");
            id = -1;
        }
        return id;
    }

    //get image from language pack
    public static Drawable getDrawable(int langId, String picName) {
        // Resolves picName among the language pack's drawables through the cached mRes and
        // mPackageName; returns null when the name is absent or no Resources are held.
        Drawable d = null;
        String resName = "@drawable/" + picName;
        CreateLanguageResource(langId);
        if (null != mRes) {
            int id = mRes.getIdentifier(resName, "drawable", mPackageName);
            if (0 != id) {
                d = mRes.getDrawable(id);
            } else {
                Log.d(TAG, "getDrawable return null!");
            }
        }
        return d;
    }

    /**
     * Takes the Bitmap held by the pack's drawable. The resource must be a bitmap drawable, since
     * any other kind fails the cast with ClassCastException. Returns null when the name is missing
     * or no Resources are held.
     */
    public static Bitmap getBitmap(int langId, String picName) {
        Bitmap ret = null;
        String resName = "@drawable/" + picName;
        CreateLanguageResource(langId);
        if (null == mRes) {
            return ret;
        }
        int id = mRes.getIdentifier(resName, "drawable", mPackageName);
        if (0 != id) {
            BitmapDrawable d = (BitmapDrawable) mRes.getDrawable(id);
            ret = d.getBitmap();
        } else {
            Log.d(TAG, "getBitmap return null!");
        }
        return ret;
    }

    /**
     * Decodes the pack's drawable afresh with BitmapFactory, applying opts, instead of taking the
     * Bitmap a Drawable holds as getBitmap does. Returns null when the name is missing, no
     * Resources are held or decoding fails.
     */
    public static Bitmap getRealBitmap(int langId, String picName, BitmapFactory.Options opts) {
        Bitmap ret = null;
        String resName = "@drawable/" + picName;
        CreateLanguageResource(langId);
        if (null == mRes) {
            return ret;
        }
        int id = mRes.getIdentifier(resName, "drawable", mPackageName);
        if (0 != id) {
            ret = BitmapFactory.decodeResource(mRes, id, opts);
        } else {
            Log.d(TAG, "getRealBitmap return null!");
        }
        return ret;
    }

    /**
     * Loads a ColorStateList from the language pack, with the same cache use and null results as
     * getDrawable.
     */
    public static ColorStateList getColor(int langId, String colorName) {
        ColorStateList clr = null;
        String resName = "@color/" + colorName;
        CreateLanguageResource(langId);
        if (null != mRes) {
            int id = mRes.getIdentifier(resName, "color", mPackageName);
            if (0 != id) {
                clr = mRes.getColorStateList(id);
            } else {
                Log.d(TAG, "getColor return null!");
            }
        }
        return clr;
    }

    //Rebuilds the handwriting entry from whichever handwriting package
    //(simplified or traditional) is currently installed
    public static void reloadAllLanguage4HW() {
        // Checks LANG_HW_NAME first, then LANG_HWTW_NAME, then LANG_HWHK_NAME, so if several are
        // installed the first in that order fills the slot. When none is installed, the slot keeps
        // LANG_HW_NAME and its label but is marked not installed. 131072 is 2 << 16, matching
        // HANDWRITING_INDEX. Only the array element is replaced; mVecLangLab and mVecLangId are
        // adjusted by updateLanguage.
        Context hostCtx = mContext;
        if (isLanguageInstall(LanguageManage.LANG_HW_NAME)) {
            allLanguage[HANDWRITING_INDEX] = new LangData(131072, XT9_LANG_NONE,
                    LanguageManage.LANG_HW_TAG, LanguageManage.LANG_HW_NAME,
                    hostCtx.getString(R.string.lang_lb_handwriting), true);
        } else if (isLanguageInstall(LanguageManage.LANG_HWTW_NAME)) {
            allLanguage[HANDWRITING_INDEX] = new LangData(131072, XT9_LANG_NONE,
                    LanguageManage.LANG_HW_TAG, LanguageManage.LANG_HWTW_NAME,
                    hostCtx.getString(R.string.lang_lb_handwriting_tradtw), true);
        } else if (isLanguageInstall(LanguageManage.LANG_HWHK_NAME)) {
            allLanguage[HANDWRITING_INDEX] = new LangData(131072, XT9_LANG_NONE,
                    LanguageManage.LANG_HW_TAG, LanguageManage.LANG_HWHK_NAME,
                    hostCtx.getString(R.string.lang_lb_handwriting_tradhk), true);
        } else {
            allLanguage[HANDWRITING_INDEX] = new LangData(131072, XT9_LANG_NONE,
                    LanguageManage.LANG_HW_TAG, LanguageManage.LANG_HW_NAME,
                    hostCtx.getString(R.string.lang_lb_handwriting), false);
        }
    }

    /**
     * Builds the table and the sorted installed lists once; later calls return at once, even with
     * another context. It must run before any other method, since they read mContext, mFilePath
     * and allLanguage.
     */
    public static void initialize(Context hostCtx) {
        if (!mIsInit) {
            mIsInit = true;
            // mContext is stored before the isLanguageInstall calls below, which read it.
            mContext = hostCtx;
            mFilePath = hostCtx.getFilesDir().getPath() + "/";
            allLanguage = new LangData[TOTAL_LANGUAGES];
            // Slot 0 is English and always marked installed; slot 3 holds a second English entry
            // with the same label that is never installed.
            allLanguage[0] = new LangData(196608, XT9_LANG_English, LANG_ENGLISH_TAG, LANG_ENGLISH_NAME,
                    hostCtx.getString(R.string.lang_lb_english), true);
            allLanguage[1] = new LangData(65536, XT9_LANG_ChineseSimplified, LANG_PINYIN_TAG, LANG_PINYIN_NAME,
                    hostCtx.getString(R.string.lang_lb_pinyin), LanguageManage.isLanguageInstall(LANG_PINYIN_NAME));
            // Same package order and fallback as reloadAllLanguage4HW, so both paths build slot 2
            // alike.
            if (LanguageManage.isLanguageInstall(LANG_HW_NAME)) {
                allLanguage[2] = new LangData(131072, XT9_LANG_NONE,
                        LANG_HW_TAG, LANG_HW_NAME,
                        hostCtx.getString(R.string.lang_lb_handwriting), true);
            } else if (isLanguageInstall(LANG_HWTW_NAME)) {
                allLanguage[2] = new LangData(131072, XT9_LANG_NONE,
                        LANG_HW_TAG, LANG_HWTW_NAME,
                        hostCtx.getString(R.string.lang_lb_handwriting_tradtw), true);
            } else if (isLanguageInstall(LANG_HWHK_NAME)) {
                allLanguage[2] = new LangData(131072, XT9_LANG_NONE,
                        LANG_HW_TAG, LANG_HWHK_NAME,
                        hostCtx.getString(R.string.lang_lb_handwriting_tradhk), true);
            } else { //now this is simp
                allLanguage[2] = new LangData(131072, XT9_LANG_NONE,
                        LANG_HW_TAG, LANG_HW_NAME,
                        hostCtx.getString(R.string.lang_lb_handwriting), false);
            }
            allLanguage[3] = new LangData(196608, XT9_LANG_English, LANG_ENGLISH_TAG, LANG_ENGLISH_NAME,
                    hostCtx.getString(R.string.lang_lb_english), false);
            allLanguage[4] = new LangData(262144, XT9_LANG_ChineseTraditional, LANG_ZHUYIN_TAG, LANG_ZHUYIN_NAME,
                    hostCtx.getString(R.string.lang_lb_zhuyin), LanguageManage.isLanguageInstall(LANG_ZHUYIN_NAME));
            allLanguage[5] = new LangData(327680, XT9_LANG_ChineseHongkong, LANG_CANGJIE_TAG, LANG_CANGJIE_NAME,
                    hostCtx.getString(R.string.lang_lb_cangjie), LanguageManage.isLanguageInstall(LANG_CANGJIE_NAME));
            allLanguage[6] = new LangData(393216, XT9_LANG_French, LANG_FRENCH_TAG, LANG_FRENCH_NAME,
                    hostCtx.getString(R.string.lang_lb_french), LanguageManage.isLanguageInstall(LANG_FRENCH_NAME));
            // Canadian French shares tag FR with slot 6, so both use FR_L.ldb; the Spanish pair
            // below shares ES the same way.
            allLanguage[7] = new LangData(458752, XT9_LANG_NONE, LANG_FRENCH_CANADA_TAG, LANG_FRENCH_CANADA_NAME,
                    hostCtx.getString(R.string.lang_lb_french_ca), LanguageManage.isLanguageInstall(LANG_FRENCH_CANADA_NAME));
            allLanguage[8] = new LangData(524288, XT9_LANG_Spanish, LANG_SPANISH_TAG, LANG_SPANISH_NAME,
                    hostCtx.getString(R.string.lang_lb_spanish), LanguageManage.isLanguageInstall(LANG_SPANISH_NAME));
            allLanguage[9] = new LangData(589824, XT9_LANG_NONE, LANG_SPANISH_SouthAM_TAG, LANG_SPANISH_SouthAM_NAME,
                    hostCtx.getString(R.string.lang_lb_spanish_la), LanguageManage.isLanguageInstall(LANG_SPANISH_SouthAM_NAME));
            allLanguage[10] = new LangData(655360, XT9_LANG_German, LANG_GERMAN_TAG, LANG_GERMAN_NAME,
                    hostCtx.getString(R.string.lang_lb_german), LanguageManage.isLanguageInstall(LANG_GERMAN_NAME));
            allLanguage[11] = new LangData(720896, XT9_LANG_Italian, LANG_ITALIAN_TAG, LANG_ITALIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_italian), LanguageManage.isLanguageInstall(LANG_ITALIAN_NAME));
            allLanguage[12] = new LangData(786432, XT9_LANG_Russian, LANG_RUSSIAN_TAG, LANG_RUSSIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_russian), LanguageManage.isLanguageInstall(LANG_RUSSIAN_NAME));
            allLanguage[13] = new LangData(851968, XT9_LANG_Portuguese, LANG_PORT_EU_TAG, LANG_PORT_EU_NAME,
                    hostCtx.getString(R.string.lang_lb_portuguese_eu), LanguageManage.isLanguageInstall(LANG_PORT_EU_NAME));
            allLanguage[14] = new LangData(917504, XT9_LANG_NONE, LANG_PORT_BR_TAG, LANG_PORT_BR_NAME,
                    hostCtx.getString(R.string.lang_lb_portuguese_br), LanguageManage.isLanguageInstall(LANG_PORT_BR_NAME));
            allLanguage[15] = new LangData(983040, XT9_LANG_Turkish, LANG_TURKISH_TAG, LANG_TURKISH_NAME,
                    hostCtx.getString(R.string.lang_lb_turkish), LanguageManage.isLanguageInstall(LANG_TURKISH_NAME));
            allLanguage[16] = new LangData(1048576, XT9_LANG_Japanese, LANG_JAPANESE_TAG, LANG_JAPANESE_NAME,
                    hostCtx.getString(R.string.lang_lb_japanese), LanguageManage.isLanguageInstall(LANG_JAPANESE_NAME));
            allLanguage[17] = new LangData(1114112, XT9_LANG_Swedish, LANG_SWEDISH_TAG, LANG_SWEDISH_NAME,
                    hostCtx.getString(R.string.lang_lb_swedish), LanguageManage.isLanguageInstall(LANG_SWEDISH_NAME));
            allLanguage[18] = new LangData(1179648, XT9_LANG_Norwegian, LANG_NORWEGIAN_TAG, LANG_NORWEGIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_norwegian), LanguageManage.isLanguageInstall(LANG_NORWEGIAN_NAME));
            allLanguage[19] = new LangData(1245184, XT9_LANG_Finnish, LANG_FINNISH_TAG, LANG_FINNISH_NAME,
                    hostCtx.getString(R.string.lang_lb_finnish), LanguageManage.isLanguageInstall(LANG_FINNISH_NAME));
            allLanguage[20] = new LangData(1310720, XT9_LANG_Danish, LANG_DANISH_TAG, LANG_DANISH_NAME,
                    hostCtx.getString(R.string.lang_lb_danish), LanguageManage.isLanguageInstall(LANG_DANISH_NAME));
            allLanguage[21] = new LangData(1376256, XT9_LANG_Polish, LANG_POLISH_TAG, LANG_POLISH_NAME,
                    hostCtx.getString(R.string.lang_lb_polish), LanguageManage.isLanguageInstall(LANG_POLISH_NAME));
            allLanguage[22] = new LangData(1441792, XT9_LANG_Lithuanian, LANG_LITHUANIAN_TAG, LANG_LITHUANIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_lithuanian), LanguageManage.isLanguageInstall(LANG_LITHUANIAN_NAME));
            allLanguage[23] = new LangData(1507328, XT9_LANG_Estonian, LANG_ESTONIAN_TAG, LANG_ESTONIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_estonian), LanguageManage.isLanguageInstall(LANG_ESTONIAN_NAME));
            allLanguage[24] = new LangData(1572864, XT9_LANG_Latvian, LANG_LATVIAN_TAG, LANG_LATVIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_latvian), LanguageManage.isLanguageInstall(LANG_LATVIAN_NAME));
            allLanguage[25] = new LangData(1638400, XT9_LANG_Romanian, LANG_ROMANIAN_TAG, LANG_ROMANIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_romanian), LanguageManage.isLanguageInstall(LANG_ROMANIAN_NAME));
            allLanguage[26] = new LangData(1703936, XT9_LANG_Greek, LANG_GREEK_TAG, LANG_GREEK_NAME,
                    hostCtx.getString(R.string.lang_lb_greek), LanguageManage.isLanguageInstall(LANG_GREEK_NAME));
            allLanguage[27] = new LangData(1769472, XT9_LANG_Icelandic, LANG_ICELANDIC_TAG, LANG_ICELANDIC_NAME,
                    hostCtx.getString(R.string.lang_lb_icelandic), LanguageManage.isLanguageInstall(LANG_ICELANDIC_NAME));
            allLanguage[28] = new LangData(1835008, XT9_LANG_Hungarian, LANG_Hungarian_TAG, LANG_Hungarian_NAME,
                    hostCtx.getString(R.string.lang_lb_hungarian), LanguageManage.isLanguageInstall(LANG_Hungarian_NAME));
            allLanguage[29] = new LangData(1900544, XT9_LANG_Slovenian, LANG_SLOVENIAN_TAG, LANG_SLOVENIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_slovenian), LanguageManage.isLanguageInstall(LANG_SLOVENIAN_NAME));
            allLanguage[30] = new LangData(1966080, XT9_LANG_Croatian, LANG_CROATIAN_TAG, LANG_CROATIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_croatian), LanguageManage.isLanguageInstall(LANG_CROATIAN_NAME));
            allLanguage[31] = new LangData(2031616, XT9_LANG_Czech, LANG_CZECH_TAG, LANG_CZECH_NAME,
                    hostCtx.getString(R.string.lang_lb_czech), LanguageManage.isLanguageInstall(LANG_CZECH_NAME));
            allLanguage[32] = new LangData(2097152, XT9_LANG_Slovak, LANG_SLOVAK_TAG, LANG_SLOVAK_NAME,
                    hostCtx.getString(R.string.lang_lb_slovak), LanguageManage.isLanguageInstall(LANG_SLOVAK_NAME));
            allLanguage[33] = new LangData(2162688, XT9_LANG_Serbian, LANG_SERBIAN_TAG, LANG_SERBIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_serbian), LanguageManage.isLanguageInstall(LANG_SERBIAN_NAME));
            // Slot 34 repeats Serbian's tag, package and label but is fixed as not installed, so
            // package lookups stop at slot 33 and the label is listed once.
            allLanguage[34] = new LangData(2228224, XT9_LANG_NONE, LANG_SERBIAN_TAG, LANG_SERBIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_serbian), false);
            allLanguage[35] = new LangData(2293760, XT9_LANG_Bulgarian, LANG_BULGARIAN_TAG, LANG_BULGARIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_bulgarian), LanguageManage.isLanguageInstall(LANG_BULGARIAN_NAME));
            allLanguage[36] = new LangData(2359296, XT9_LANG_Macedonian, LANG_MACEDONIAN_TAG, LANG_MACEDONIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_macedonian), LanguageManage.isLanguageInstall(LANG_MACEDONIAN_NAME));
            allLanguage[37] = new LangData(2424832, XT9_LANG_Bosnian, LANG_BOSNIAN_TAG, LANG_BOSNIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_bosnian), LanguageManage.isLanguageInstall(LANG_BOSNIAN_NAME));
            allLanguage[38] = new LangData(2490368, XT9_LANG_Ukrainian, LANG_UKRAINIAN_TAG, LANG_UKRAINIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_ukrainian), LanguageManage.isLanguageInstall(LANG_UKRAINIAN_NAME));
            allLanguage[39] = new LangData(2555904, XT9_LANG_Vietnamese, LANG_VIETTAGSE_TAG, LANG_VIETNAMESE_NAME,
                    hostCtx.getString(R.string.lang_lb_vietnamese), LanguageManage.isLanguageInstall(LANG_VIETNAMESE_NAME));
            allLanguage[40] = new LangData(2621440, XT9_LANG_Indonesian, LANG_INDONESIAN_TAG, LANG_INDONESIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_indonesian), LanguageManage.isLanguageInstall(LANG_INDONESIAN_NAME));
            allLanguage[41] = new LangData(2686976, XT9_LANG_Catalan, LANG_CATALAN_TAG, LANG_CATALAN_NAME,
                    hostCtx.getString(R.string.lang_lb_catalan), LanguageManage.isLanguageInstall(LANG_CATALAN_NAME));
            allLanguage[42] = new LangData(2752512, XT9_LANG_Korean, LANG_KOREAN_TAG, LANG_KOREAN_NAME,
                    hostCtx.getString(R.string.lang_lb_korea), LanguageManage.isLanguageInstall(LANG_KOREAN_NAME));
            allLanguage[43] = new LangData(2818048, XT9_LANG_Dutch, LANG_DUTCH_TAG, LANG_DUTCH_NAME,
                    hostCtx.getString(R.string.lang_lb_dutch), LanguageManage.isLanguageInstall(LANG_DUTCH_NAME));
            allLanguage[44] = new LangData(2883584, XT9_LANG_Arabian, LANG_ARABIAN_TAG, LANG_ARABIAN_NAME,
                    hostCtx.getString(R.string.lang_lb_arabian), LanguageManage.isLanguageInstall(LANG_ARABIAN_NAME));
            allLanguage[45] = new LangData(2949120, XT9_LANG_Farsi, LANG_FARSI_TAG, LANG_FARSI_NAME,
                    hostCtx.getString(R.string.lang_lb_farsi), LanguageManage.isLanguageInstall(LANG_FARSI_NAME));
            allLanguage[46] = new LangData(3014656, XT9_LANG_Thai, LANG_THAI_TAG, LANG_THAI_NAME,
                    hostCtx.getString(R.string.lang_lb_thai), LanguageManage.isLanguageInstall(LANG_THAI_NAME));
            allLanguage[47] = new LangData(3080192, XT9_LANG_Malay, LANG_MALAY_TAG, LANG_MALAY_NAME,
                    hostCtx.getString(R.string.lang_lb_malay), LanguageManage.isLanguageInstall(LANG_MALAY_NAME));
            allLanguage[48] = new LangData(3145728, XT9_LANG_Hindi, LANG_HINDI_TAG, LANG_HINDI_NAME,
                    hostCtx.getString(R.string.lang_lb_hindi), LanguageManage.isLanguageInstall(LANG_HINDI_NAME));
            //sort all language
            mVecLangLab.clear();
            // The lists are cleared first so they hold only what this pass finds.
            mVecLangId.clear();
            // Labels serve as keys: if two installed slots shared a label, the later slot's id
            // would replace the earlier one and the label would be listed once.
            HashMap<String, Integer> installedLangIds = new HashMap<String, Integer>();
            for (int i = 0; i < TOTAL_LANGUAGES; i++) {
                if (allLanguage[i].isInstall) {
                    installedLangIds.put(allLanguage[i].langLabel, allLanguage[i].langId);
                }
            }

            int count = installedLangIds.size();
            String[] installedLabels = installedLangIds.keySet().toArray(new String[count]);
            // Arrays.sort uses String's natural order, the same compareTo that updateLanguage uses
            // for its sorted insert, so both paths keep one ordering.
            Arrays.sort(installedLabels);
            for (int i = 0; i < count; i++) {
                String label = installedLabels[i];
                mVecLangLab.add(label);
                mVecLangId.add(installedLangIds.get(label));
            }
        }
    }
}
