/*
 * Bridges the keypad input method to a native T9 engine for English and German. The constructor
 * and setLanguage read three asset databases into fixed buffers and hand them, with the byte
 * counts read, to the native side. addKey maps a letter or digit to a keypad digit and feeds it to
 * the engine. It records the raw key in mInput and splits the engine's candidate string into at
 * most 32 words. narrowCandidates then filters those words against mInput. deleteKey steps the
 * engine back, and choose clears the input and passes the chosen index. Several interface methods
 * do nothing.
 */
package com.huawei.inputmethod.hwpal.t9latin;

import android.content.Context;
import android.util.Log;

import com.huawei.inputmethod.hwpal.LatinEngine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Latin T9 engine
 */
public class T9LatinEngine implements LatinEngine {
    
    private static final String TAG = "T9LatinEngine";
    
    /**
     * Engine language ids that mapLanguage produces. They select the database names and the
     * filtering rule in adjustFromInput.
     */
    private static final int T9_LANG_GERMAN = 7;
    
    private static final int T9_LANG_ENGLISH = 9;
    
    /**
     * Asset names that getLdbName, getUdbName and getCdbName pick per language for
     * readEngineDBData.
     */
    private static final String LDB_GERMAN = "Huawei_740_DElsUN.ldb";
    
    private static final String LDB_ENGLISH = "Huawei_740_ENlbUN.ldb";
    
    private static final String UDB_GERMAN = "de.udb";
    
    private static final String UDB_ENGLISH = "en.udb";
    
    private static final String CDB_GERMAN = "de.cdb";
    
    private static final String CDB_ENGLISH = "en.cdb";
    
    /* size of language database */
    private static final int LDB_SIZE = 65536;
    
    /**
     * The buffers are allocated once at these sizes and reused when the language changes, so a
     * single read fills at most this many bytes.
     */
    private static final int UDB_SIZE = 20480;
    
    private static final int CDB_SIZE = 46080;
    
    // The maximum number of candidates kept from the engine.
    private static final int MAX_CANDIDATES = 32;
    
    // language database buffer
    private byte[] mLdbData;
    
    private byte[] mUdbData;
    
    private byte[] mCdbData;
    
    /**
     * Counts returned by readEngineDBData for the current files, passed to native code with the
     * buffers.
     */
    private int mLdbSize;
    
    private int mUdbSize;
    
    private int mCdbSize;
    
    /**
     * Raw characters given to addKey and addChar since the last choose or reset.
     */
    private StringBuilder mInput;
    
    /**
     * The last parsed native candidate list. It is null when the engine returned a blank string.
     */
    private List<String> mCandidates;
    
    // current language
    private int mLanguage;
    
    private Context mContext;
    
    /**
     * Constructor
     * 
     * @param con Context
     * @param langId default language
     */
    public T9LatinEngine(Context con, int langId) {
        mLdbData = new byte[LDB_SIZE];
        mUdbData = new byte[UDB_SIZE];
        mCdbData = new byte[CDB_SIZE];
        
        mInput = new StringBuilder("");
        mCandidates = new ArrayList<String>();
        
        // Ids that mapLanguage does not recognise pass through unchanged, and the name getters
        // then return null for them.
        int lang = mapLanguage(langId);
        
        // mContext must be set before the reads, because readEngineDBData returns 0 without a
        // context.
        mContext = con;
        mLdbSize = readEngineDBData(mLdbData, getLdbName(lang));
        mUdbSize = readEngineDBData(mUdbData, getUdbName(lang));
        mCdbSize = readEngineDBData(mCdbData, getCdbName(lang));
        
        boolean ok = nativeInitializeExpensive(lang, mLdbData, mLdbSize, mUdbData
                , mUdbSize, mCdbData, mCdbSize);
        // A failed native initialisation is only logged, and the object is still built with
        // mLanguage set.
        if (!ok) {
            Log.e(TAG, "engine initialization failed!");
        }
        mLanguage = lang;
    }
    
    /**
     * Constructor, defaults to English
     * 
     * @param con Context
     */
    public T9LatinEngine(Context con) {
        // Passes the IME id that mapLanguage turns into T9_LANG_ENGLISH.
        this(con, 196608);
    }
    
    @Override
    public boolean setLanguage(int langId) {
        int lang = mapLanguage(langId);
        // Asking for the current language returns true without reloading anything.
        if (mLanguage != lang) {
            mLdbSize = readEngineDBData(mLdbData, getLdbName(lang));
            mUdbSize = readEngineDBData(mUdbData, getUdbName(lang));
            mCdbSize = readEngineDBData(mCdbData, getCdbName(lang));
            
            boolean ok = nativeSetLanguageExpensive(lang, mLdbData, mLdbSize, mUdbData
                    , mUdbSize, mCdbData, mCdbSize);
            
            if (!ok) {
                // On failure mLanguage keeps the previous language.
                return false;
            }
            mLanguage = lang;
        }
        return true;
    }
    
    @Override
    public int getLanguage() {
        return mLanguage;
    }

    @Override
    public List<String> addKey(int keychar) {
        boolean added = false;
        // A blocked '1' skips the engine, so added stays false and the current narrowed list is
        // returned.
        if (!block_key(keychar)) {
            int keycode = mapKey(keychar);
            // Only keypad digits reach the engine. For example, 'Q' lowers to 'q' and maps to 7,
            // while '#' stays 35 and is refused.
            if (keycode >= 0 && keycode <= 9) {
                if (nativeAddKey(keycode)) {
                    // mInput keeps the original character rather than the keypad digit, so
                    // adjustFromInput can compare letters.
                    mInput.append((char) keychar);
                    mCandidates = fetchCandidatesFromString(nativeGetCandidates());
                    added = true;
                }
            }
        }
        
        /* now try to narrow the candidates */
        List<String> candlist = narrowCandidates();
        if (added && (candlist == null || candlist.isEmpty())) {
            // If no candidate survives the key just added, deleteKey drops it again and returns
            // the narrowed list for what remains.
            candlist = deleteKey();
        }
        return candlist;
    }
    
    @Override
    public List<String> getCandidatesForInput(String input) {
        // Do nothing.
        return null;
    }

    @Override
    public List<String> getMoreCandidates(int fetchStart) {
        // Do nothing.
        return new ArrayList<String>();
    }

    @Override
    public List<String> addChar(int keychar) {
        // Only extends mInput. The engine and mCandidates are not updated.
        mInput.append((char) keychar);
        return null;
    }

    @Override
    public List<String> deleteKey() {
        if (mInput.length() > 0) {
            // The character is removed before the engine is told, so mInput is already shorter
            // when candidates are refetched.
            mInput.deleteCharAt(mInput.length() - 1);
            // Passes 20 to the engine. If the call returns false, mCandidates keeps its previous
            // list.
            if (nativeAddKey(20)) {
                mCandidates = fetchCandidatesFromString(nativeGetCandidates());
            }
            /*
             * it's wrong if this happened, reset engine and clear the input/output.
             */
            if (mCandidates == null) {
                // Clears mInput, the list and the native state. reset guards against the null list
                // it is called with here.
                reset();
            }
        } else {
            // With no input the engine is not called, and only the local list is emptied.
            if (mCandidates != null)
                mCandidates.clear();
        }
        
        return narrowCandidates();
    }

    @Override
    public List<String> choose(String candidate) {
        mInput.delete(0, mInput.length());
        // A candidate missing from mCandidates gives -1, which is passed to the engine unchanged.
        nativeChoose(mCandidates.indexOf(candidate));
        // The new list is returned without narrowing and may be null.
        mCandidates = fetchCandidatesFromString(nativeGetCandidates());
        return mCandidates;
    }

    @Override
    public void reset() {
        if (mInput != null)
            mInput.delete(0, mInput.length());
        if (mCandidates != null)
            mCandidates.clear();
        
        nativeReset();
    }

    @Override
    public void shutdownEngine() {
        nativeShutdown();
    }

    @Override
    public void setPredictNextWord(boolean on) {
        // Do nothing.
    }

    @Override
    public void keyboardTypeChanged(int language, boolean numToQwerty) {
        // Do nothing.
    }

    /**
     * Block a '1' key when the input already ends with three '1's.
     * 
     * @param keychar key char code
     * @return if this key char should be blocked
     */
    private boolean block_key(int keychar) {
        // For input "a111", lastIndexOf("111") is 1, which equals 4 minus 3, so a fourth '1' is
        // blocked. For "11a1" it is -1, so the '1' is not blocked.
        if (keychar == '1' && mInput.length() >= 3) {
            String inputStr = mInput.toString();
            return inputStr.lastIndexOf("111") == mInput.length() - 3;
        }
        return false;
    }

    /**
     * Fetch candidate list from input string
     * 
     * @param candidates source string
     * @return candidate list
     */
    private List<String> fetchCandidatesFromString(String candidates) {
        // A null or blank string gives null rather than an empty list, and deleteKey treats that
        // as the signal to reset.
        if (candidates == null || candidates.trim().length() == 0) {
            return null;
        }
        
        List<String> candList = new ArrayList<String>();
        
        // Runs of spaces produce empty pieces, which the trim check skips.
        String[] cands = candidates.split(" ");
        for (String cand : cands) {
            if (cand.trim().length() != 0) {
                candList.add(cand.trim());
            }
            // The check runs after each addition, so at most MAX_CANDIDATES words are kept.
            if (candList.size() == MAX_CANDIDATES) {
                break;
            }
        }
        
        return candList;
    }

    /**
     * Narrow candidates to popup on panel
     * 
     * @return candidate list
     */
    private List<String> narrowCandidates() {
        // Always returns a new list, which is empty when no candidates are held.
        List<String> candList = new ArrayList<String>();
        if (mCandidates == null || mCandidates.isEmpty()) {
            return candList;
        }
        
        for (String cand : mCandidates) {
            /* check if candidates match the input string */
            if (adjustFromInput(cand, mInput.toString())) {
                candList.add(cand);
            }
        }
        
        return candList;
    }

    /**
     * Narrow candidates
     * 
     * @param cand candidate
     * @param input input
     * @return if candidate contains the information in input string
     */
    private boolean adjustFromInput(String cand, String input) {
        // Only the first input character chooses the rule. An empty input or one that starts with
        // a digit keeps every candidate.
        if (input.length() == 0) {
            return true;
        }
        
        char firstChar = input.toLowerCase().charAt(0);
        if (firstChar >= '0' && firstChar <= '9') {
            return true;
        }
        
        if (mLanguage == T9_LANG_ENGLISH) {
            if (firstChar >= 'a' && firstChar <= 'z') {
                // For English, the whole lowered input must appear somewhere in the candidate, so
                // "he" keeps "hello" and "the". The candidate is not lowered, so "He" would be
                // dropped.
                return cand.contains(input.toLowerCase());
            }
        } else if (mLanguage == T9_LANG_GERMAN) {
            return true;
        }
        
        // For other languages, or when the input starts with something other than a digit or
        // letter, every candidate is dropped.
        return false;
    }

    /**
     * Read data file from asset folder
     * 
     * @param db destination buffer
     * @param filename db file name
     * @return db size
     */
    private int readEngineDBData(byte[] db, String filename) {
        InputStream is;
        int nread = 0;
        
        if (mContext != null) {
            try {
                is = mContext.getAssets().open(filename);
                // A single read may return fewer bytes than the file holds, or -1 for an empty
                // stream, and that value is returned as the size.
                nread = is.read(db);
                is.close();
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stays 0 when there is no context or an exception is caught.
        return nread;
    }

    /**
     * use mapping table for key value
     * 
     * @param key source key char value
     * @return mapped key value
     */
    private int mapKey(int key) {
        /* number */
        if (key >= '0' && key <= '9') {
            // Digits become 0 to 9, which lie below 'A', so the later steps leave them unchanged.
            key -= '0';
        }
        
        /* lower case */
        if (key >= 'A' && key <= 'Z') {
            key += 'a' - 'A';
        }
        
        /* mapping table */
        int keycode = key;
        // Standard phone keypad letter groups. Any other character is returned as its own code,
        // which addKey then rejects because it falls outside 0 to 9.
        switch (key) {
            case 'a':
            case 'b':
            case 'c':
                keycode = 2;
                break;
                
            case 'd':
            case 'e':
            case 'f':
                keycode = 3;
                break;
                
            case 'g':
            case 'h':
            case 'i':
                keycode = 4;
                break;
                
            case 'j':
            case 'k':
            case 'l':
                keycode = 5;
                break;
                
            case 'm':
            case 'n':
            case 'o':
                keycode = 6;
                break;
                
            case 'p':
            case 'q':
            case 'r':
            case 's':
                keycode = 7;
                break;
                
            case 't':
            case 'u':
            case 'v':
                keycode = 8;
                break;
                
            case 'w':
            case 'x':
            case 'y':
            case 'z':
                keycode = 9;
                break;
                
            default:
                break;
        }
        
        return keycode;
    }
    
    /**
     * This and the next two getters return null for any language other than the two engine ids.
     */
    private String getLdbName(int language) {
        String name = null;
        switch (language) {
            case T9_LANG_ENGLISH:
                name = LDB_ENGLISH;
                break;
                
            case T9_LANG_GERMAN:
                name = LDB_GERMAN;
                break;
                
            default:
                break;
        }
        return name;
    }
    
    private String getUdbName(int language) {
        String name = null;
        switch (language) {
            case T9_LANG_ENGLISH:
                name = UDB_ENGLISH;
                break;
                
            case T9_LANG_GERMAN:
                name = UDB_GERMAN;
                break;
                
            default:
                break;
        }
        return name;
    }
    
    private String getCdbName(int language) {
        String name = null;
        switch (language) {
            case T9_LANG_ENGLISH:
                name = CDB_ENGLISH;
                break;
                
            case T9_LANG_GERMAN:
                name = CDB_GERMAN;
                break;
                
            default:
                break;
        }
        return name;
    }
    
    /* map the IME language id (English / German) to the engine's language id */
    private int mapLanguage(int lang) {
        // Values not listed are returned as they are, so passing 7 or 9 directly also selects
        // German or English.
        if (lang == 196608) {
            lang = T9_LANG_ENGLISH;
        } else if (lang == 655360) {
            lang = T9_LANG_GERMAN;
        }
        return lang;
    }
    
    @Override
    public String getInputString() {
        return mInput.toString();
    }
    
    @Override
    public boolean hasAlternates(int keyChar) {
        // Do nothing.
        return false;
    }
    
    @Override
    public List<String> getAlternates(int keyChar) {
        // Do nothing.
        return null;
    }

    
    private native boolean nativeInitialize(int lang);

    /**
     * Each buffer is passed with the count actually read, not its allocated length.
     */
    private native boolean nativeInitializeExpensive(int lang, byte[] ldbData, int ldbSize
            , byte[] udbData, int udbSize, byte[] cdbData, int cdbSize);
    
    private native void nativeShutdown();
    
    private native boolean nativeSetLanguage(int lang);
    
    private native boolean nativeSetLanguageExpensive(int lang, byte[] ldbData, int ldbSize
            , byte[] udbData, int udbSize, byte[] cdbData, int cdbSize);

    /**
     * Receives 0 to 9 from addKey and 20 from deleteKey. A false result stops the caller from
     * refetching candidates.
     */
    private native boolean nativeAddKey(int key);
    
    /**
     * The result is parsed as space-separated words by fetchCandidatesFromString.
     */
    private native String nativeGetCandidates();
    
    /**
     * The index refers to the list last fetched into mCandidates, or is -1.
     */
    private native void nativeChoose(int index);
    
    private native void nativeReset();
}
