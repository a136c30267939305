/*
 * Wraps a native predictive-text engine behind the LatinEngine interface. It keeps a Java copy of
 * the typed keys in mInput and counts how many of them the engine accepted in
 * mEngineAcceptedInputLength. addKey, deleteKey, choose and getMoreCandidates each send a change
 * to native code, read back a space-separated candidate string and split it into mCandidates with
 * fetchCandidatesFromString, often putting the raw input in front. mCddIndexOffset records whether
 * that extra front entry is present, so getCandidatesIndex can turn a list position into the
 * engine's own index. reset and a real language switch clear the Java state and the native session
 * together.
 */
package com.huawei.inputmethod.hwpal.xt9latin;

import android.content.Context;
import android.util.Log;

import com.huawei.inputmethod.hwpal.LanguageManage;
import com.huawei.inputmethod.hwpal.LatinEngine;
import com.huawei.inputmethod.hwpal.Settings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class XT9LatinEngine implements LatinEngine {
    // the maximum number of candidates kept in the list
    private static final int MAX_CANDIDATES = 32;
    // once the input contains a "1", it may not grow beyond this length
    private static final int MAX_INPUT_SIZE_HAS_ONE = 8;
    // nine key substitutes for English, indexed by the digit key
    private static final String REPLACE_SUBSTITUTE_1 = ". , ? ! 1 @ ' \" - ( ) / : _ ; + & % * = < > $ [ ] { } \\";
    private static final String REPLACE_SUBSTITUTE_2 = "a b c 2";
    private static final String REPLACE_SUBSTITUTE_3 = "d e f 3";
    private static final String REPLACE_SUBSTITUTE_4 = "g h i 4";
    private static final String REPLACE_SUBSTITUTE_5 = "j k l 5";
    private static final String REPLACE_SUBSTITUTE_6 = "m n o 6";
    private static final String REPLACE_SUBSTITUTE_7 = "p q r s 7";
    private static final String REPLACE_SUBSTITUTE_8 = "t u v 8";
    private static final String REPLACE_SUBSTITUTE_9 = "w x y z 9";
    /**
     * Matches the array length, so getCandidates accepts digits 1 to 9 only; index 0 is never
     * returned because that check starts at 1.
     */
    private static final int EN_9KEY_SUBSTITUTE_SIZE = 10;
    /**
     * Each entry uses the same space-delimited format as the native candidate string, so
     * fetchCandidatesFromString can split it; for example key '7' yields p, q, r, s and 7.
     */
    private static final String[] EN_9KEY_SUBSTITUTE = {
            "",
            REPLACE_SUBSTITUTE_1,
            REPLACE_SUBSTITUTE_2,
            REPLACE_SUBSTITUTE_3,
            REPLACE_SUBSTITUTE_4,
            REPLACE_SUBSTITUTE_5,
            REPLACE_SUBSTITUTE_6,
            REPLACE_SUBSTITUTE_7,
            REPLACE_SUBSTITUTE_8,
            REPLACE_SUBSTITUTE_9,
    };

    /**
     * Returned when a candidate cannot be located, and also compared with lastIndexOf in
     * block_key, which gives -1 when "1" is absent.
     */
    private final static int NOT_EXSIT = -1;
    private static final String TAG = "XT9LatinEngine";

    private Context mContext;
    private int mLanguage;
    private boolean mNumToQwerty;

    // the latin common input has longer String which separates from engine
    // mEngineAcceptedInputLength is the length of the part sent to engine successfully,
    // and also the first character position in mInput which has not been accepted by engine
    private StringBuilder mInput = new StringBuilder("");
    private int mEngineAcceptedInputLength = 0;
    /**
     * Callers get this list object itself, so later calls that clear it in place also change any
     * list a caller kept.
     */
    private List<String> mCandidates = new ArrayList<String>();
    // base on the mCdd involving mInput or not
    private int mCddIndexOffset = 0;

    public XT9LatinEngine(Context ctx) {
        // Passes a fixed default language id, which is mapped through LanguageManage like any
        // other id.
        this(ctx, 196608);
    }

    public XT9LatinEngine(Context ctx, int language) {
        mContext = ctx;
        mNumToQwerty = true;

        // prepare the dictionary and pass its path to the native engine
        LanguageManage.prepareDict(language);
        String ldbPath = LanguageManage.getLdbName(language);
        mLanguage = LanguageManage.getEngineLangIdFormLangId(language);

        // The byte array comes from the platform default charset, while the separate length
        // argument is the String's char count.
        boolean bInitialized = nativeInitialize(mLanguage, ldbPath.getBytes(), ldbPath.length());

        // The next-word and spell-correction flags are read from Settings only after a successful
        // init; on failure the constructor just logs and returns without throwing.
        if (bInitialized) {
            nativeOpenNextWordPrediction(Settings.getPredictNextWord());
            nativeSetSpellCorrection(Settings.isAutoCorrectEnable());
        } else {
            android.util.Log.d(TAG, "engine initialization failed!");
        }
    }

    @Override
    public boolean setLanguage(int language) {
        int nEngineLang = LanguageManage.getEngineLangIdFormLangId(language);
        // A switch happens only when the mapped engine id differs, so another language id that
        // maps to the same engine id keeps the current input and candidates.
        if (mLanguage != nEngineLang) {
            LanguageManage.prepareDict(language);
            String ldbPath = LanguageManage.getLdbName(language);
            mLanguage = nEngineLang;
            // Input is cleared and mLanguage updated before the native switch, so when
            // nativeSetLanguage returns false the typed text is already gone and getLanguage
            // reports the new id.
            reset();
            if (!nativeSetLanguage(nEngineLang, ldbPath.getBytes(), ldbPath.length())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getLanguage() {
        return mLanguage;
    }

    public boolean isEnglish() {
        return (mLanguage == LanguageManage.XT9_LANG_English);
    }

    public boolean isZhuyin(){
        return (mLanguage == LanguageManage.XT9_LANG_ChineseTraditional);
    }
    
    public boolean isCangjie(){
        return (mLanguage == LanguageManage.XT9_LANG_ChineseHongkong);
    }

    public boolean isKorean(){
        return (mLanguage == LanguageManage.XT9_LANG_Korean);
    }

    // modes in which the raw input is not offered as a candidate
    public boolean isChineseSimilarMode(){
        return (mLanguage == LanguageManage.XT9_LANG_Japanese)||(mLanguage == LanguageManage.XT9_LANG_Korean)
                ||(mLanguage == LanguageManage.XT9_LANG_ChineseHongkong)||(mLanguage == LanguageManage.XT9_LANG_ChineseTraditional);
    }

    private boolean isNumber(String str) {
        // Matches only strings of one or more ASCII digits, such as "4663"; addKey, deleteKey and
        // getCandidatesForInput use it to keep such input out of the raw-input candidate.
        return str.matches("[0-9]+");
    }

    /**
     * fn : specially handle the zhuyin tone key.
     */
    private List<String> handZhuyinToneKey(int key) {
        // Returns null when it did not handle the key, which tells addKey to carry on with the
        // normal path; a non-null list means a tone was swapped.
        List<String> candidates = null;
 
        if(isZhuyin() && LanguageManage.isZhuyinToneKey(key) && mInput.length() > 0){

            // if the last input is also a zhuyin tone key, need to replace
            // the previous tone key.
            char prevKey = mInput.charAt(mInput.length()-1);
            // Only a tone typed directly after another tone is replaced; a tone after any other
            // key returns null and addKey appends it normally.
            if(LanguageManage.isZhuyinToneKey(prevKey)){
                
                // delete first
                nativeDeleteKey();
                // The engine and mInput drop the old tone together, keeping them aligned before
                // the new tone is tried.
                mInput.deleteCharAt(mInput.length()-1);

                // add next
                if(nativeAddKey((char) key)) {
                    mInput.append((char) key);    
                } else {
                    nativeDeleteKey();
                    mEngineAcceptedInputLength--;
                }

                // get candidates from engine
                mCandidates = fetchCandidatesFromString(nativeGetCandidates());
                candidates = mCandidates;
            }
        }
        return candidates;
    }

    @Override
    public List<String> addKey(int key) {

        // A blocked key leaves the input and candidates unchanged and returns the current list.
        if (block_key(key)) {
            return mCandidates;
        }

        // for zhuyin a tone key following another tone key replaces it
        if(isZhuyin() && (handZhuyinToneKey(key) != null)) {
            return mCandidates;
        }

        mInput.append((char) key);

        // The engine is fed only while every earlier character was accepted. Example: with 3
        // accepted, mInput reaching length 4 sends the key to the engine; if a key was rejected
        // and mInput reaches length 5 with 3 accepted, the key is only collected and the list is
        // emptied.
        if (mInput.length() == mEngineAcceptedInputLength + 1) {
            if (nativeAddKey(key)) {
                mEngineAcceptedInputLength++;
                mCandidates = fetchCandidatesFromString(getCandidates());
            } else {
                // For Cangjie and Zhuyin a rejected key is removed from both the engine and
                // mInput, so the text does not run ahead of the engine.
                if(isCangjie() || isZhuyin()){
                    nativeDeleteKey();
                    mInput.deleteCharAt(mInput.length()-1);
                    mCandidates = fetchCandidatesFromString(nativeGetCandidates());
                } else {
                    mEngineAcceptedInputLength++;
                    if (mCandidates != null)
                        mCandidates.clear();
                    else
                        mCandidates = new ArrayList<String>();
                }
            }
        } else {
            if (mCandidates != null)
                mCandidates.clear();
            else
                mCandidates = new ArrayList<String>();
        }

        // offer the raw input as the first candidate unless the engine already lists it
        String inputEngine = mInput.toString();
        // The raw text goes first when the engine list lacks it and it is not all digits, or when
        // the list is empty; languages in isChineseSimilarMode never get it. Example: "4663" is
        // all digits, so it is added only when the list is empty.
        if ((!mCandidates.contains(inputEngine) && !isNumber(inputEngine) || mCandidates.size() == 0) && !isChineseSimilarMode()) {
            mCandidates.add(0, mInput.toString());
            // The offset is the one inserted entry; getCandidatesIndex subtracts it from positions
            // found in this list.
            mCddIndexOffset = 1;
        } else {
            mCddIndexOffset = 0;
        }
        // The inserted entry can make a full list one longer than MAX_CANDIDATES, so trailing
        // entries are trimmed.
        while (mCandidates.size() > MAX_CANDIDATES) {
            mCandidates.remove(mCandidates.size() - 1);
        }
        return mCandidates;
    }

    /**
     * Turns a displayed candidate into the engine index by subtracting mCddIndexOffset. Example:
     * with the raw input at position 0 and offset 1, the word at list position 2 maps to engine
     * index 1.
     */
    private int getCandidatesIndex(String choose) {
        int indexChoose = NOT_EXSIT;
        if (mCandidates != null) {
            indexChoose = mCandidates.indexOf(choose);
            indexChoose = indexChoose - mCddIndexOffset;
            // A negative result means no exact match, or a match on the inserted raw entry; a
            // case-insensitive scan then takes the list position as it is, without subtracting the
            // offset.
            if (indexChoose < 0) {
                int cddsSize = mCandidates.size();
                for (int index = 0; index < cddsSize; index++) {
                    if (mCandidates.get(index).equalsIgnoreCase(choose)) {
                        indexChoose = index;
                        break;
                    }
                }
                // When nothing matches, NOT_EXSIT is returned, and callers pass it straight to
                // nativeChoose.
                if (indexChoose < 0) {
                    indexChoose = NOT_EXSIT;
                    android.util.Log.e(TAG, "choose function:" + choose
                            + "is not found in the mCandidates list.");
                }
            }
        }
        return indexChoose;
    }

    // chooses the given candidate in the engine and fetches the resulting candidates
    @Override
    public List<String> getCandidatesForInput(String input) {
        nativeChoose(getCandidatesIndex(input));
        mCandidates = fetchCandidatesFromString(nativeGetCandidates());
        if(mCandidates == null) {
            mCandidates = new ArrayList<String>();
        }
        if ((!mCandidates.contains(input) && !isNumber(input) || mCandidates.size() == 0) && !isChineseSimilarMode()) {
            mCandidates.add(0, mInput.toString());
            mCddIndexOffset = 1;
        } else {
            mCddIndexOffset = 0;
        }
        while (mCandidates.size() > MAX_CANDIDATES) {
            mCandidates.remove(mCandidates.size() - 1);
        }
        return mCandidates;
    }

    public String getCandidates() {
        // When mNumToQwerty is false and a single English digit is typed, the fixed substitute
        // list for that key replaces the native result; for example "9" gives w x y z 9.
        if (!mNumToQwerty && isEnglish()
           && mInput.length() == 1) {
            // Subtracting '0' turns the digit char into an array index; any other char falls
            // outside 1 to 9 and the engine result is used.
            int i = mInput.charAt(0) - '0';
            if (i >= 1 && i < EN_9KEY_SUBSTITUTE_SIZE) {
                return EN_9KEY_SUBSTITUTE[i];
            }
        }
        return nativeGetCandidates();
    }

    @Override
    public List<String> getMoreCandidates(int fetchStart) {
        // fetchStart is handed to the engine as its count; on success the returned page replaces
        // mCandidates.
        boolean bMore = nativeGetMoreCand(fetchStart);
        if (bMore) {
            mCandidates = fetchCandidatesFromString(nativeGetCandidates());
            // The offset is shifted by the fetch start: offset 1 with fetchStart 32 becomes -31.
            mCddIndexOffset = -fetchStart + mCddIndexOffset;
        } else {
            // With no more pages the list is emptied in place and mCddIndexOffset keeps its value.
            mCandidates.clear();
        }
        return mCandidates;
    }

    @Override
    public List<String> addChar(int key) {
        // Only mInput grows. Since mEngineAcceptedInputLength stays put, a later addKey finds the
        // input two past the accepted length and does not feed that key to the engine.
        mInput.append((char)key );
        // not do any operation to engine
        return null;
    }

    @Override
    public List<String> deleteKey() {
        boolean bSuccess = false;
        int inputLen = mInput.length();

        if (inputLen > 0) {
            mInput.deleteCharAt(--inputLen);
            // Deleting the last character resets the native session directly and returns an
            // emptied list without a raw-input entry.
            if(inputLen==0){
                nativeReset();
                if(mCandidates != null)
                mCandidates.clear();
                mEngineAcceptedInputLength = 0;
                return mCandidates;
            }
            // Characters the engine never accepted are removed only from mInput; the candidates
            // stay empty apart from the raw text added below.
            if (inputLen > mEngineAcceptedInputLength) {
                if (mCandidates != null)
                    mCandidates.clear();
                else
                    mCandidates = new ArrayList<String>();
            } else if (inputLen == mEngineAcceptedInputLength) {
                // Here the removed char was the first one the engine rejected, so input and engine
                // line up again. Zhuyin then chooses the current text in the engine, and if that
                // fails it drops the whole input.
                if(isZhuyin()){
                    bSuccess = nativeChoose(getCandidatesIndex(mInput.toString()));
                    if(bSuccess) {
                        mCandidates = fetchCandidatesFromString(nativeGetCandidates());
                        mEngineAcceptedInputLength = inputLen;
                    } else {
                        mEngineAcceptedInputLength = 0;
                        mInput.delete(0, inputLen);
                        inputLen = 0;
                        if (mCandidates != null)
                            mCandidates.clear();
                    }
                }
                if(mCandidates==null){
                    mCandidates = new ArrayList<String>();
                }
            } else {
                // Otherwise the deleted char had been accepted, so the engine deletes too; a
                // native failure resets everything and sets inputLen to 0, so no raw entry is
                // added.
                bSuccess = nativeDeleteKey();
                if (bSuccess) {
                    mCandidates = fetchCandidatesFromString(getCandidates());
                    mEngineAcceptedInputLength--;
                } else {
                    reset();
                    inputLen = 0;
                }
            }

            String inputEngine = mInput.toString();
            // inputLen can be 0 here after a failure path, and then nothing is inserted.
            if (inputLen > 0 && (!mCandidates.contains(inputEngine) && !isNumber(inputEngine)
                    || mCandidates.size() == 0) && !isChineseSimilarMode()) {
                mCandidates.add(0, mInput.toString());
                mCddIndexOffset = 1;
            } else {
                mCddIndexOffset = 0;
            }
           
            while (mCandidates != null && mCandidates.size() > MAX_CANDIDATES) {
                mCandidates.remove(mCandidates.size() - 1);
            }
        } else {
            // With empty input, mCandidates is cleared in place.
            mCandidates.clear();
        }
        return mCandidates;
    }

    @Override
    public List<String> choose(String cdd) {
        boolean bSuccess = true;
        int len = mInput.length();
        // Choosing the raw text while part of it was never accepted adds it to the engine as a
        // word instead of choosing by index.
        if (cdd.equals(mInput.toString()) && len > mEngineAcceptedInputLength) {
            nativeAddWord(cdd);
        } else {
            bSuccess = nativeChoose(getCandidatesIndex(cdd));
        }
        if(isZhuyin()) {
            // zhuyin keeps the part of the input the engine has not consumed yet
            if(bSuccess) {
                // The engine reports how many input chars the choice consumed. A count strictly
                // between 0 and the length trims that prefix and keeps the rest, so 3 of 5 leaves
                // 2 chars; any other count clears mInput.
                int completeInputLen = nativeGetCompleteInputLen();
                if(completeInputLen > 0 && completeInputLen < len) {
                    mInput.delete(0, completeInputLen);
                    len = mInput.length();
                } else {
                    mInput.delete(0, len);
                    len = 0;
                }
                
                if(len > 0) {
                    char key = mInput.charAt(0);
                    // A tone key left at the front of the remainder is dropped, since it cannot
                    // start the next syllable.
                    if(LanguageManage.isZhuyinToneKey(key)) {
                        mInput.deleteCharAt(0);
                        len = mInput.length();
                    }
                }
            } else {
                mInput.delete(0, len);
                len = 0;
            }
            // Whatever remains counts as accepted, and with nothing left next-word candidates are
            // fetched only when prediction is on in Settings.
            mEngineAcceptedInputLength = len;
            if((len <= 0) && !Settings.getPredictNextWord()) {
                mCandidates = new ArrayList<String>();
            } else {
                mCandidates = fetchCandidatesFromString(nativeGetCandidates());
            }
        } else {
            // Other languages always drop the whole input after a choice and show predictions only
            // when next-word prediction is enabled.
            mInput.delete(0, len);
            mEngineAcceptedInputLength = 0;
            if(Settings.getPredictNextWord()) {
                mCandidates = fetchCandidatesFromString(nativeGetCandidates());
            } else {
                mCandidates = new ArrayList<String>();
            }
        }
        // No raw entry is inserted after a choice, so list positions map one to one onto engine
        // indexes.
        mCddIndexOffset = 0;
        return mCandidates;
    }

    @Override
    public void reset() {
        if (mInput != null)
            mInput.delete(0, mInput.length());
        if (mCandidates != null)
            mCandidates.clear();
        mEngineAcceptedInputLength = 0;

        // The native session is reset after the Java fields, so both sides start empty.
        nativeReset();        
    }

    @Override
    public void shutdownEngine() {
        nativeShutdown();
    }

    @Override
    public boolean hasAlternates(int keyCode) {
        return false;
    }

    @Override
    public List<String> getAlternates(int keyCode) {
        return null;
    }

    @Override
    public void setPredictNextWord(boolean isEnable) {
        nativeOpenNextWordPrediction(isEnable);
    }

    public void setSpellCorrection(boolean isEnable){
        nativeSetSpellCorrection(isEnable);
    }

    private native boolean nativeOpenNextWordPrediction(boolean isEnable);

    private native boolean nativeSetSpellCorrection(boolean correct);

    @Override
    public void keyboardTypeChanged(int languageId, boolean numToQwerty) {
        mNumToQwerty = numToQwerty;
        // The id is converted to the engine numbering before it reaches native code, as in
        // setLanguage; mNumToQwerty also controls the digit substitution in getCandidates.
        languageId = LanguageManage.getEngineLangIdFormLangId(languageId);
        nativeKeyboardTypeChanged(languageId, numToQwerty);
    }

    private boolean block_key(int keyCode) {
        // Key code 49 is the char '1'. Example: "41" blocks another '1' at once, and input "4163"
        // takes further keys until it is 8 long, after which every key is blocked.
        int inputLen = mInput.length();
        // block a "1" right after another "1", and any key once input containing "1" is too long
        return ((keyCode == 49 ) && inputLen > 0 && mInput.lastIndexOf("1") == inputLen - 1)
                || (mInput.lastIndexOf("1") != NOT_EXSIT && inputLen >= MAX_INPUT_SIZE_HAS_ONE);
    }

    private List<String> fetchCandidatesFromString(String candString) {
        // Candidates read through this overload keep the case given by the engine.
        return fetchCandidatesFromString(candString, false);
    }

    /**
     * @param candString
     *            String with space as delimiter
     * @param isUppercase
     *            whether to capitalize the first character of each element
     * @return elements in string separated by space
     */
    private List<String> fetchCandidatesFromString(String candString, boolean isUppercase) {
        List<String> candList = new ArrayList<String>();
        if (candString != null && candString.trim().length() != 0) {
            // Splitting on single spaces leaves empty pieces where spaces repeat; these are
            // skipped after the trim.
            String[] candidates = candString.split(" ");
            int size = candidates.length;
            for (int index = 0; index < size; index++) {
                String str = candidates[index].trim();
                int strLen = str.length();
                if (strLen > 0) {
                    if (isUppercase) {
                        if (strLen > 1) {
                            // Only the first letter is upper-cased, so "hello" becomes "Hello".
                            str = str.toUpperCase().substring(0, 1) + str.substring(1);
                        } else {
                            str = str.toUpperCase().substring(0, 1);
                        }
                    }
                    candList.add(str);
                }
                // At most MAX_CANDIDATES entries are kept; any further words in the string are
                // ignored.
                if (candList.size() == MAX_CANDIDATES)
                    break;
            }
        }
        return candList;
    }

    /**
     * Fills the caller's buffer from an asset with a single read call and returns the byte count;
     * a null or empty name, a null Context, an I/O error or end of stream all give 0.
     */
    private int readEngineDBData(byte[] pEngineData, String fileName) {
        int bytesRead = 0;
        // read the engine data from the assets folder
        if (fileName == null || fileName.equals(""))
            return bytesRead;
        if (mContext != null) {
            try {
                InputStream is = mContext.getAssets().open(fileName);
                bytesRead = is.read(pEngineData);
                is.close();
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bytesRead < 0) {
                // error
                bytesRead = 0;
            }
        }
        return bytesRead;
    }

    @Override
    public String getInputString() {
        // For Korean with candidates present, the first candidate is returned in place of the raw
        // keys.
        return isKorean() && mCandidates != null && mCandidates.size() > 0 ? mCandidates.get(0) : mInput.toString();
    }

    // Native methods for Xt9 latin engine

    private native boolean nativeKeyboardTypeChanged(int languageId, boolean numToQwerty);

    private native boolean nativeInitialize(int langID, byte[] script, int scriptLen);

    private native boolean nativeInitializeExpensive(int langID, byte[] order59, int order59Len,
            byte[] script, int scriptLen, byte[] cnExtn, int cnExtnLen, byte[] order59Extn,
            int order59ExtnLen, byte[] scriptExtn, int scriptExtnLen);

    private native boolean nativeSetLanguage(int langID, byte[] script, int scriptLen);

    private native boolean nativeSetLanguageExpensive(int langID, byte[] order59, int order59Len,
            byte[] script, int scriptLen, byte[] cnExtn, int cnExtnLen, byte[] order59Extn,
            int order59ExtnLen, byte[] scriptExtn, int scriptExtnLen);

    private native void nativeShutdown();

    private native void nativeReset();

    private native boolean nativeAddKey(int cKeyCode);

    private native String nativeGetInput();

    private native String nativeGetCandidates();

    private native boolean nativeChoose(int nIndex);
    
    private native boolean nativeDeleteKey();

    /**
     * Receives the fetchStart value from getMoreCandidates.
     */
    private native boolean nativeGetMoreCand(int nWholeCount);

    /**
     * Its result sets how much of mInput choose trims in Zhuyin mode.
     */
    private native int nativeGetCompleteInputLen();

    /**
     * Called by choose for raw text that the engine did not fully accept.
     */
    private native void nativeAddWord(String seWord);
}
