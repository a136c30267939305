/*
 * Wraps a bound Android service (IZIAlphabeticEngineService) as a LatinEngine. The constructor
 * starts the bind, and the connection callback later supplies the service interface and replays
 * the remembered language and keyboard type. Each key goes through addKey, which appends to the
 * local buffer mInput and sends a mapped key code to the service. mEngineAcceptedInputLength
 * tracks how much of that buffer the service has counted. The service's space-separated candidate
 * string is parsed into mCandidates, a capped list with the raw input usually placed first.
 * deleteKey, choose and reset keep buffer, count and list in step with the service, and language
 * ids are translated both ways between the caller's numbering and ZI_LANG_* values.
 */
package com.huawei.inputmethod.hwpal.zialphabetic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.inputmethod.hwpal.LanguageKeyMap;
import com.huawei.inputmethod.hwpal.LanguageManage;
import com.huawei.inputmethod.hwpal.LatinEngine;
import com.huawei.inputmethod.hwpal.R;
import com.huawei.inputmethod.hwpal.Settings;

import java.util.ArrayList;
import java.util.List;

/**
* UI call zialphabetic engine,   should send input  to this engine, then it 
* will get the correct hz & make them available. 
*
*/
public class ZIAlphabeticEngine implements LatinEngine {
    /**
     * Cap applied both when parsing service candidates and after the raw input is inserted at the
     * front; 32 parsed candidates plus the typed text make 33, and the trim loops drop the last
     * one to get back to 32.
     */
    private static final int MAX_CANDIDATES = 32;
    private static final String TAG = "ZIAlphabeticEngine";
    /**
     * Used to bind and unbind the service and to read the alternate-letter string resources.
     */
    private Context mContext;
    
    /**
     * mLang of 0 means no language chosen yet; onServiceConnected replays a language only when
     * mLang is above 0. Binding completes asynchronously, so mIZIEngineService stays null until
     * the callback runs, and a refused bind is only logged.
     */
    public ZIAlphabeticEngine(Context con) {
        mContext = con;
        
        mLang = 0;
        if (!startZIAlphabeticEngineService()) {
            Log.e(TAG, "FATAL: FAIL TO START ZI ENGINE SERVICE!");
        }
    }
    
    /**
     * Non-static inner class, so its callback writes the enclosing engine's mIZIEngineService and
     * calls its methods directly.
     */
    public class ZIEngineServiceConnection implements ServiceConnection {
        /**
         * setLanguage and keyboardTypeChanged skip the remote call while the service is null but
         * still store mLang and mNumToQwerty, so this callback pushes those stored values once the
         * interface exists.
         */
        public void onServiceConnected(ComponentName cn, IBinder ib) {
            // zialphabeticengine service binded.
            mIZIEngineService = IZIAlphabeticEngineService.Stub.asInterface(ib);
            if (mLang > 0) {
                setLanguage(mLang);
                keyboardTypeChanged(mLang, mNumToQwerty);
            }
        }

        public void onServiceDisconnected(ComponentName cn) {
        }
    }
    
    /**
     * Binds only while no service interface is held, and reuses one connection object so
     * shutdownEngine unbinds the same instance. Returns false only when bindService refuses; true
     * means already bound or a bind request accepted, not that the service is connected yet.
     */
    private boolean startZIAlphabeticEngineService() {
        if (mIZIEngineService == null) {
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(mContext,ZIAlphabeticEngineService.class);
            if (mZIEngineServiceConnection == null) {
                mZIEngineServiceConnection = new ZIEngineServiceConnection();
            }
            if(!mContext.bindService(serviceIntent, mZIEngineServiceConnection,
                    Context.BIND_AUTO_CREATE)) {
                return false;
            }
                
        }
        return true;
    }
    
    /**
     * Unbinds with the connection object created by startZIAlphabeticEngineService, so it relies
     * on the constructor having registered it.
     */
    public void shutdownEngine() {
        mContext.unbindService(mZIEngineServiceConnection);
    }
    
    /**
     * mLang is stored before the remote call, so a language set while unbound is still replayed on
     * connection. Caller ids not listed in mapLanguage reach the service as ZI_LANG_ENGLISH.
     * Returns false when unbound or when the remote call throws.
     */
    public boolean setLanguage(int language) {
        int lang = mapLanguage(language);
        boolean langset = false;
        mLang = language;
        
        try {
            if (mIZIEngineService != null) {
                langset = mIZIEngineService.setLanguage(lang);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return langset;
    }
    
    /**
     * Round trip example: setLanguage(393216) sends ZI_LANG_FRENCH (4), and this maps 4 back to
     * 393216. A RemoteException leaves ZI_LANG_ENGLISH, so the result is 196608.
     */
    public int getLanguage() {
        int lang = ZI_LANG_ENGLISH;
        try {
            lang = mIZIEngineService.getLanguage();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return mapLatinEngineLanguage(lang);
    }
    
   
    /**
     * Returns the shared mCandidates list unchanged when block_key rejects the key. Otherwise the
     * key is buffered and, if the buffer has not run ahead of the service, sent to it; the
     * refreshed candidates then get the raw input inserted at the front and are capped at
     * MAX_CANDIDATES.
     */
    public List<String> addKey(int key) {
        if (!block_key(key)) {
            int keycode = mapKey(key); // map the in-key from unicode to engine's number-key

            try {
                // Zhuyin tone replacement: when both the new key and the last buffered character
                // are tone marks, the old tone is removed from service and buffer and the new one
                // is added, so the length stays the same. Example: buffer ending in 714, key 711,
                // gives a buffer ending in 711. This path returns early, skipping raw-input
                // insertion and trimming.
                if ((mIZIEngineService.getLanguage() == ZI_LANG_ZHUYIN) 
                        && (isToneKey(key) && mInput.length() > 0
                        && isToneKey(mInput.charAt(mInput.length()-1)))) {
                    mIZIEngineService.deleteKey();
                    mInput.deleteCharAt(mInput.length() - 1);
                    if (mIZIEngineService.addKey((char)key)) 
                        mInput.append((char)key);
                    else {
                        // On rejection the buffer is already one shorter, so removing one more
                        // service key and lowering the count by one keeps both sides reduced
                        // together.
                        mIZIEngineService.deleteKey();
                        mEngineAcceptedInputLength--;
                    }
                    mCandidates = fetchCandidatesFromString(mIZIEngineService.getCandidates());
                    return mCandidates;
                }
                // For the languages useRussianCharacter reports, the buffer stores the character
                // from LanguageKeyMap.mapRussianKey, while the service still receives the keycode
                // from mapKey.
                if (!useRussianCharacter()) { 
                    mInput.append((char)key);
                } else {
                    mInput.append((char)LanguageKeyMap.mapRussianKey(key));
                }
                if (mIZIEngineService.getLanguage() == ZI_LANG_ZHUYIN 
                        && Settings.is9Key(mIZIEngineService.getLanguage())
                        && (mIZIEngineService.getLanguage() != ZI_LANG_ZHUYIN) ) {
                    return getCandidatesForInput(mInput.toString());
                }
                
                // Only when every earlier buffered character has been counted is the new key sent.
                // If the buffer has run ahead, for example after addChar or a failed retry below,
                // the service is not fed and the candidates are emptied.
                if (mInput.length() == (mEngineAcceptedInputLength + 1)) {  // engine able to handle more input?
                    if ( mIZIEngineService.addKey(keycode) ) {
                        mEngineAcceptedInputLength++;
                        mCandidates = fetchCandidatesFromString(mIZIEngineService.getCandidates());
                    }
                    else {
                        
                        // Rejections outside Cangjie and Zhuyin: a rejected first English key gets
                        // one retry after the language is re-applied, and any other rejection is
                        // still counted.
                        if (( mIZIEngineService.getLanguage() != ZI_LANG_CANGJIE)
                        	&&	mIZIEngineService.getLanguage() != ZI_LANG_ZHUYIN) {
                            if ((mInput.length() == 1) && 
                                ((mIZIEngineService.getLanguage() == ZI_LANG_ENGLISH))) {
                  
                                // Both setLanguage calls also overwrite mLang, which ends at
                                // 196608. setLanguage swallows RemoteException, so the retry below
                                // runs even if either call failed.
                                setLanguage(524288);  // switch to Spanish
                                setLanguage(196608); // reset to English.
                            
                                // If the retry is also rejected, the count stays unchanged and
                                // mCandidates keeps its previous contents, so the next key finds
                                // the buffer two ahead and takes the ran-ahead path.
                                if ( mIZIEngineService.addKey(keycode) ) {
                                    mEngineAcceptedInputLength++;
                                    mCandidates = fetchCandidatesFromString(mIZIEngineService.getCandidates());
                                }
                            } else {
                                // The rejected key is counted anyway, so later keys stay on the
                                // accepted-plus-one path and keep reaching the service, while the
                                // candidate list is emptied rather than replaced.
                                mEngineAcceptedInputLength++;
                                if (mCandidates != null) {
                                    mCandidates.clear();
                                } else {
                                    mCandidates = new ArrayList<String>();
                                }
                            }
                        }
                        else {                        	 
                             // In Cangjie and Zhuyin a rejected key is dropped from mInput,
                             // bringing its length back to mEngineAcceptedInputLength, and
                             // candidates are re-read after the service's deleteKey.
                             mIZIEngineService.deleteKey();
                               mInput.deleteCharAt(mInput.length() - 1); 
                               mCandidates = fetchCandidatesFromString(mIZIEngineService.getCandidates());
                        }     
                    }     
                } else {
                    // Cleared in place, so a list returned by an earlier call is emptied too,
                    // because callers receive mCandidates itself.
                    if (mCandidates != null) {                                     
                        mCandidates.clear();
                        
                    } else {
                        mCandidates = new ArrayList<String>();
                    }
                }
                
                String input = mInput.toString();
                
                // Raw input goes to index 0 unless it is already a candidate or is all digits, and
                // an empty list always gets it. Example: "teh" with ["the","ten"] gives
                // ["teh","the","ten"], while "123" with ["abc"] stays unchanged. The skip test
                // uses mLang, and 262144 and 327680 map to ZI_LANG_ZHUYIN and ZI_LANG_CANGJIE.
                if (((!mCandidates.contains(input)) && (!isNumber(input))) 
                        || (mCandidates.size() == 0)) {
                    
                    // not for Zhuyin and Cangjie modes
                    if ((mLang != 262144) &&
                        ((mLang != 327680))) {
                        mCandidates.add(0, mInput.toString());
                    }                    
                }
                while (mCandidates.size() > MAX_CANDIDATES) {
                    mCandidates.remove(mCandidates.size() - 1);
                }           
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            
        }
        return mCandidates;
    }
    
    /**
     * Hands the whole string to the service; on success the candidates are replaced, and on
     * failure the previous list is kept. The membership test uses the argument, but the text
     * inserted at the front is the buffer mInput, under the same digit and Zhuyin or Cangjie rules
     * as addKey.
     */
    public List<String> getCandidatesForInput(String input) {
        try {
            if (mIZIEngineService.addWordForCandidates(input)) {
                mCandidates = fetchCandidatesFromString(mIZIEngineService.getCandidates());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        if (mCandidates == null) {
            mCandidates = new ArrayList<String>();
        }        
        
        if (((!mCandidates.contains(input)) && (!isNumber(input))) 
                || (mCandidates.size() == 0)) {
            
            // not for Zhuyin and Cangjie modes
            if ((mLang != 262144) &&
                ((mLang != 327680)))
                mCandidates.add(0, mInput.toString());
        }
        
        while (mCandidates.size() > MAX_CANDIDATES) {
            mCandidates.remove(mCandidates.size() - 1);
        }           
        
        return mCandidates;
    }
    
    /**
     * Asks the service to page from fetchStart. A false reply clears the shared list in place, and
     * the result gets no raw-input insertion, only the MAX_CANDIDATES cap applied during parsing.
     */
    public List<String> getMoreCandidates(int fetchStart) {
        try {
            if (mIZIEngineService.getMoreCand(fetchStart)) {
                mCandidates = fetchCandidatesFromString(mIZIEngineService.getCandidates());
            } else {
                mCandidates.clear();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (mCandidates == null) {
            mCandidates = new ArrayList<String>();
        }
        
        return mCandidates;
    }
    
    /**
     * True only for one or more ASCII digits making up the whole string, so an empty string gives
     * false.
     */
    private boolean isNumber(String str) {
        return str.matches("[0-9]+");
    }
    
    /**
     * Buffers the character without telling the service or touching mEngineAcceptedInputLength, so
     * the buffer runs ahead and the next addKey takes the ran-ahead path. Returns null, not a
     * list.
     */
    public List<String> addChar(int key) {
        mInput.append((char)key);
        return null;
    }

    /**
     * Removes the last buffered character, then compares buffer length with the accepted count:
     * longer means the removed character never reached the service, equal means it was the one
     * uncounted character, and shorter means the service must drop a key.
     */
    public List<String> deleteKey() {
        if (mInput.length() > 0) {
            try {
                mInput.deleteCharAt(mInput.length() - 1);
                // An emptied buffer resets the service and zeroes the count, so the next addKey
                // starts on the accepted-plus-one path.
                if (mInput.length() == 0) {
                    mIZIEngineService.reset();
                    if (mCandidates != null) {
                        mCandidates.clear();
                    }
                    mEngineAcceptedInputLength = 0;
                    return mCandidates;
                }
                if (mIZIEngineService.getLanguage() == ZI_LANG_ZHUYIN
                    && Settings.is9Key(mIZIEngineService.getLanguage())
                    && (mIZIEngineService.getLanguage() != ZI_LANG_ZHUYIN)) {
                    mCandidates = getCandidatesForInput(mInput.toString());
                    return mCandidates;
                }
                
                // check length
                if (mInput.length() > mEngineAcceptedInputLength) {  // engine not able to handle so much input?
                    // Example: accepted 3 and buffer 5 become buffer 4 after removal, still above
                    // 3, so the service keeps its keys and only the list is emptied.
                    if (mCandidates != null) {
                        mCandidates.clear();
                    } else {
                        mCandidates = new ArrayList<String>();
                    }
                } else if (mInput.length() == mEngineAcceptedInputLength) {
                    if (mIZIEngineService.getLanguage() == ZI_LANG_ZHUYIN) {
                        if (mIZIEngineService.addWordForCandidates(mInput.toString())) {
                            mCandidates = fetchCandidatesFromString(mIZIEngineService.getCandidates());
                            mEngineAcceptedInputLength = mInput.length(); 
                        } else {
                            mEngineAcceptedInputLength = 0; 
                            mInput.delete(0, mInput.length());
                            if (mCandidates != null) {
                                mCandidates.clear();                            
                            }
                        }
                    }
                    if (mCandidates == null) {
                        mCandidates = new ArrayList<String>();
                    }    
                    
                } else { // engine really able to handle less.
                    // Example: accepted 3 and buffer 3 become 2 against 3, so the service drops
                    // its last key and the count follows. If the service refuses, reset() clears
                    // service, buffer, list and count together.
                    if (mIZIEngineService.deleteKey()) {
                        mCandidates = fetchCandidatesFromString(mIZIEngineService.getCandidates());
                        mEngineAcceptedInputLength--;
                    } else {
                        reset();
                    }
                }
                
                // Same front-insertion rule as addKey, plus a non-empty buffer check, because the
                // Zhuyin wipe or reset() above can leave the buffer empty.
                if ((mInput.length() > 0) && ((!mCandidates.contains(mInput.toString()) 
                        && (!isNumber(mInput.toString())))
                        || (mCandidates.size() == 0))
                        && (mLang != 327680) 
                        && (mLang != 262144)) {
                    mCandidates.add(0, mInput.toString());
                }
                
                while (mCandidates != null && (mCandidates.size() > MAX_CANDIDATES)) {
                    mCandidates.remove(mCandidates.size() - 1);
                }           
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // Deleting from an empty buffer only clears the list and leaves the service untouched.
            mCandidates.clear();
            return mCandidates;
        }
        return mCandidates;
    }

    /**
     * In every language, a candidate equal to the whole buffer, while the buffer is longer than
     * the accepted count, is sent with addWord; anything else goes through the service's choose.
     * Zhuyin then refills the buffer from the service's remaining inputs, Cangjie clears it and
     * may predict the next word, and the other languages clear it and return a fresh empty list.
     */
    public List<String> choose(String candidate) { 
        try {
            if (mIZIEngineService.getLanguage() == ZI_LANG_ZHUYIN) {
                if ((candidate.equals(mInput.toString()))
                    && (mInput.length() > mEngineAcceptedInputLength)) {
                    mIZIEngineService.addWord(candidate);
                } else {
                    mIZIEngineService.choose(candidate);
                }
                // Keys the service still holds after the choice become the new buffer, and all of
                // them count as accepted.
                mInput.delete(0, mInput.length()).append(mIZIEngineService.getInputs());
                mEngineAcceptedInputLength = mInput.length();

                if (mInput.length() > 0) {
                    mCandidates = fetchCandidatesFromString(mIZIEngineService.getCandidates());                
                } else {
                    // Next-word candidates are read from Settings on every choice, not from
                    // setPredictNextWord.
                    if (Settings.getPredictNextWord()) {
                        mCandidates = fetchCandidatesFromString(mIZIEngineService.getCandidates());
                    } else {
                        mCandidates = new ArrayList<String>();
                    }
                }
            } else if (mIZIEngineService.getLanguage() == ZI_LANG_CANGJIE) {
                if ((candidate.equals(mInput.toString()))
                    && (mInput.length() > mEngineAcceptedInputLength)) {
                    mIZIEngineService.addWord(candidate);
                } else {
                    mIZIEngineService.choose(candidate);
                }
                                
                mInput.delete(0, mInput.length());
                mEngineAcceptedInputLength = 0;
                if (Settings.getPredictNextWord()) {
                    mCandidates = fetchCandidatesFromString(mIZIEngineService.getCandidates());
                } else {
                    mCandidates = new ArrayList<String>();
                }
            } else {
                if ((candidate.equals(mInput.toString()))
                    && (mInput.length() > mEngineAcceptedInputLength)) {
                    mIZIEngineService.addWord(candidate);
                } else {
                    mIZIEngineService.choose(candidate);
                }
                                
                mInput.delete(0, mInput.length());
                mEngineAcceptedInputLength = 0;
                mCandidates = new ArrayList<String>();
            }     
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return mCandidates;
    }

    /**
     * Tolerates an unbound service and a null buffer or list. The service is reset first, so if
     * that call throws, the local buffer, list and count keep their values.
     */
    public void reset() {
        try {
            if (mIZIEngineService != null) {
                mIZIEngineService.reset();
            }   
            if (mInput != null) {
                mInput.delete(0, mInput.length());
            }
            if (mCandidates != null) {
                mCandidates.clear();
            }
            mEngineAcceptedInputLength = 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
 
    /**
     * mNumToQwerty is stored before the remote call so onServiceConnected can replay it. The
     * language argument is mapped for the service but not stored in mLang.
     */
    public void keyboardTypeChanged(int language, boolean numToQwerty) {
        try {
            mNumToQwerty = numToQwerty;
            if (mIZIEngineService != null) {
                mIZIEngineService.keyboardTypeChanged(mapLanguage(language), numToQwerty);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only the seven listed service languages consult hasAlternatesDE, and all others give false.
     * A RemoteException leaves ZI_LANG_ENGLISH, so the letter check still runs.
     */
    public boolean hasAlternates(int keyChar) { // default means no alternate
        boolean hasAlternates = false;
        int language = ZI_LANG_ENGLISH;
        
        try {
            language = mIZIEngineService.getLanguage();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
            
        switch (language) {
            case ZI_LANG_ENGLISH:
            case ZI_LANG_FRENCH:
            case ZI_LANG_GERMAN:
            case ZI_LANG_GREEK:
            case ZI_LANG_SPANISH:
            case ZI_LANG_ITALIAN:            
            case ZI_LANG_PORTUGUESE_EUROPE:
                hasAlternates = hasAlternatesDE(keyChar);
                break;
            default:
                break;               
        }
        
        return hasAlternates;
    }

    /**
     * Same language selection as hasAlternates, but unlisted languages get null rather than an
     * empty list.
     */
    public List<String> getAlternates(int keyChar) { 
        List<String> alternates = null;
        
        int language = ZI_LANG_ENGLISH;
        try {
            language  = mIZIEngineService.getLanguage();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        switch (language) {
            case ZI_LANG_ENGLISH:
            case ZI_LANG_FRENCH:
            case ZI_LANG_GERMAN:
            case ZI_LANG_GREEK:
            case ZI_LANG_SPANISH:
            case ZI_LANG_ITALIAN:
            case ZI_LANG_PORTUGUESE_EUROPE:
                alternates = getAlternatesDE(keyChar);
                break;
            default:
                break;               
        }
        
        return alternates;
    }
    
    /**
     * Folds ASCII uppercase (65 to 90) to lowercase by adding 32, then tests nine letters.
     * Example: 'S' (83) becomes 115 and gives true; 'B' (66) becomes 98 and gives false.
     */
    private boolean hasAlternatesDE(int keyChar) {
        if ((keyChar >= 65) && (keyChar <= 90)) {
            keyChar += 32;
        }
        return (keyChar == 97 /*a*/
            ||  keyChar == 99 /*c*/
            ||  keyChar == 101 /*e*/
            ||  keyChar == 105 /*i*/
            ||  keyChar == 110 /*n*/
            ||  keyChar == 111 /*o*/
            ||  keyChar == 115 /*s /ß*/
            ||  keyChar == 117 /*u*/
            ||  keyChar == 121 /*y*/);
    }
    
    /**
     * Upper- and lowercase codes are matched directly without folding. The chosen resource string
     * is split on single spaces, and unlike fetchCandidatesFromString the entries are neither
     * trimmed nor filtered.
     */
    private List<String> getAlternatesDE(int keyChar) {
        ArrayList<String> alters = new ArrayList<String>();
        
        String cands = "" + keyChar;
        
        switch (keyChar) {
            case 65: /*A*/    case 97: /*a*/
                cands = mContext.getResources().getString(R.string.alternates_for_a);
                break;
            
            case 67: /*C*/    case 99: /*c*/
                cands = mContext.getResources().getString(R.string.alternates_for_c);
                break;
            
            case 69: /*E*/    case 101: /*e*/
                cands = mContext.getResources().getString(R.string.alternates_for_e);
                break;
            
            case 73: /*I*/    case 105: /*i*/
                cands = mContext.getResources().getString(R.string.alternates_for_i);
                break;
            
            case 78: /*N*/    case 110: /*n*/
                cands = mContext.getResources().getString(R.string.alternates_for_n);
                break;
            
            case 79: /*O*/    case 111: /*o*/
                cands = mContext.getResources().getString(R.string.alternates_for_o);
                break;
            
            case 83: /*S*/    case 115: /*s*/
                cands = mContext.getResources().getString(R.string.alternates_for_s);
                break;
            
            case 85: /*U*/    case 117: /*u*/
                cands = mContext.getResources().getString(R.string.alternates_for_u);
                break;
            
            case 89: /*Y*/    case 121: /*y*/
                cands = mContext.getResources().getString(R.string.alternates_for_y);
                break;
            
            default:
                break;    
        }

        String[] candarray = cands.split(" ");
        for (String s : candarray) {
            alters.add(s);
        }

        return alters;
    }  
    
    /**
     * True when the key is '1' and the buffer already ends with '1', so a second consecutive '1'
     * never reaches buffer or service. Example: "a1" blocks '1', while "1a" has lastIndexOf 0, not
     * 1, and allows it.
     */
    private boolean block_key(int key) {
        return ((key == '1') && (mInput.length() > 0) && (mInput.lastIndexOf("1") == mInput.length() - 1));        
    }
    
    private List<String>fetchCandidatesFromString(String candidates) {
        return fetchCandidatesFromString(candidates, false);
    }    
    
    /**
     * Null or blank input gives an empty list. Splitting on single spaces, then trimming and
     * skipping empties, turns "the  then" into ["the","then"]. With fupper the first letter is
     * uppercased, so "hello" becomes "Hello". Parsing stops once MAX_CANDIDATES non-empty entries
     * are collected.
     */
    private List<String>fetchCandidatesFromString(String candidates, boolean fupper) {
        List<String> candList = new ArrayList<String>();
        
        if ((candidates != null) && (candidates.trim().length() != 0)) {
            String[] candarray = candidates.split(" ");
            for (String c : candarray) {
                String ct = c.trim();
                
                // skip empty entries
                final int len = ct.length();
                if (len > 0) {
                    if (fupper) {
                        if (len > 1) {
                            ct = ct.toUpperCase().substring(0,1) + ct.substring(1);
                        } else {
                            ct = ct.toUpperCase().substring(0,1);
                        }
                    }
                    candList.add(ct);
                } 
                
                if (candList.size() == MAX_CANDIDATES) break;
            }
        }
        
        return candList;
    }

    /**
     * Digits '1' to '9' become ZI_LATIN_BASE plus the digit, so '5' gives 0xeff5, and '0' gives
     * ZI_LATIN_KEY0. ASCII letters are lowercased. Other keys pass through only if
     * LanguageManage.isValidKey accepts them, and anything else becomes 0.
     */
    private int mapKey(int key) {
        int keycode = 0;
        if (key == '0') {
            keycode = ZI_LATIN_KEY0;
        } else if ((key >= '1') && (key <= '9')) {
            keycode = ZI_LATIN_BASE + (key - '0');
        } else if ((key >= 'a') && (key <= 'z')) {
            keycode = key;
        } else if ((key >= 'A') && (key <= 'Z')) {
            key = key - 'A' + 'a';
            keycode = key;
        } else if (LanguageManage.isValidKey(key)) {
            keycode = key;
        }
        return keycode;
    }

    /**
     * Caller id to service language. Every case here has the reverse pair in
     * mapLatinEngineLanguage, so the two switches must be edited together. Unlisted ids fall back
     * to ZI_LANG_ENGLISH.
     */
    private int mapLanguage(int language) {
        int zilang = ZI_LANG_ENGLISH;
        switch (language) {
            case 196608:
                zilang = ZI_LANG_ENGLISH;
                break;
            case 393216:
                zilang = ZI_LANG_FRENCH;
                break;
            case 655360:
                zilang = ZI_LANG_GERMAN;
                break;
            case 786432:
                zilang = ZI_LANG_RUSSIAN;
                break;
                
            case 1245184:
                zilang = ZI_LANG_FINNISH;
                break;
            case 1114112:
                zilang = ZI_LANG_SWEDISH;
                break;
            case 1310720:
                zilang = ZI_LANG_DANISH;
                break;
            case 1179648:
                zilang = ZI_LANG_NORWEGIAN;
                break;
            case 983040:
                zilang = ZI_LANG_TURKISH;
                break;
            case 1703936:
                zilang = ZI_LANG_GREEK;
                break;
            case 2818048:
                zilang = ZI_LANG_DUTCH;
                break;

            case 1376256:
                zilang = ZI_LANG_POLISH;
                break;
            case 2031616:
                zilang = ZI_LANG_CZECH;
                break;
            case 2097152:
                zilang = ZI_LANG_SLOVAK;
                break;
            case 2555904:
                zilang = ZI_LANG_VIETNAMESE;
                break;
                
            case 524288:
                zilang = ZI_LANG_SPANISH;
                break;
            case 720896:
                zilang = ZI_LANG_ITALIAN;
                break;
            case 1638400:
                zilang = ZI_LANG_ROMANIAN;
                break;
            case 917504: 
                zilang = ZI_LANG_PORTUGUESE_BRAZIL;
                break;           
            case 2490368:
                zilang = ZI_LANG_UKRAINIAN;
                break;                
            case 851968:
                zilang = ZI_LANG_PORTUGUESE_EUROPE;
                break;           
            case 2621440:
                zilang = ZI_LANG_INDONESIAN;
                break;
            case 3080192: 
                zilang = ZI_LANG_MALAY;
                break;
            case 2228224: 
                zilang = ZI_LANG_SERBIAN;
                break;
            case 2686976: 
                zilang = ZI_LANG_CATALAN;
                break;
            case 1966080: 
                zilang = ZI_LANG_CROATIAN;
                break;
            case 1572864:
                zilang = ZI_LANG_LATVIAN;
                break;
            case 1441792:
                zilang = ZI_LANG_LITHUANIAN;
                break;
            case 1507328:
                zilang = ZI_LANG_ESTONIAN;
                break;
            case 1769472:
                zilang = ZI_LANG_ICELANDIC;
                break;
            case 2293760: 
                zilang = ZI_LANG_BULGARIAN;
                break;
            case 2883584: 
                zilang = ZI_LANG_ARABIC;
                break;
            case 2949120: 
                zilang = ZI_LANG_FARSI;
                break;
            case 1835008: 
                zilang = ZI_LANG_HUNGARY;
                break;
            case 1900544:
                zilang = ZI_LANG_SLOVENIAN;
                break;
            case 262144:
                zilang = ZI_LANG_ZHUYIN;
                break;
            case 327680:
                zilang = ZI_LANG_CANGJIE;
                break;
            default:
                break;
        }
        return zilang;
    }

    /**
     * Service language to caller id, the reverse of mapLanguage, with unlisted values giving
     * 196608.
     */
    private int mapLatinEngineLanguage(int language) {
        int manage = 196608;
        switch (language) {
            case ZI_LANG_ENGLISH:
                manage = 196608;
                break;
            case ZI_LANG_FRENCH:
                manage = 393216;
                break;
            case ZI_LANG_GERMAN:
                manage = 655360;
                break;
            case ZI_LANG_RUSSIAN:
                manage = 786432;
                break;
                
            case ZI_LANG_FINNISH:
                manage = 1245184;
                break;
            case ZI_LANG_SWEDISH:
                manage = 1114112;
                break;
            case ZI_LANG_DANISH:
                manage = 1310720;
                break;
            case ZI_LANG_NORWEGIAN:
                manage = 1179648;
                break;
            case ZI_LANG_TURKISH:
                manage = 983040;
                break;
            case ZI_LANG_GREEK:
                manage = 1703936;
                break;
            case ZI_LANG_DUTCH:
                manage = 2818048;
                break;

            case ZI_LANG_POLISH:
                manage = 1376256;
                break;
            case ZI_LANG_CZECH:
                manage = 2031616;
                break;
            case ZI_LANG_SLOVAK:
                manage = 2097152;
                break;
            case ZI_LANG_VIETNAMESE:
                manage = 2555904;
                break;
                
            case ZI_LANG_SPANISH:
                manage = 524288;
                break;
            case ZI_LANG_ITALIAN:
                manage = 720896;
                break;
            case ZI_LANG_ROMANIAN:
                manage = 1638400;
                break;
            case ZI_LANG_PORTUGUESE_BRAZIL: 
                manage = 917504;
                break;           
            case ZI_LANG_UKRAINIAN:
                manage = 2490368;
                break;
            case ZI_LANG_PORTUGUESE_EUROPE:
                manage = 851968;
                break;           
            case ZI_LANG_INDONESIAN:
                manage = 2621440;
                break;
            case ZI_LANG_MALAY: 
                manage = 3080192;
                break;
            case ZI_LANG_SERBIAN: 
                manage = 2228224;
                break;
            case ZI_LANG_CATALAN: 
                manage = 2686976;
                break;
            case ZI_LANG_CROATIAN: 
                manage = 1966080;
                break;
            case ZI_LANG_LATVIAN:
                manage = 1572864;
                break;
            case ZI_LANG_LITHUANIAN:
                manage = 1441792;
                break;
            case ZI_LANG_ESTONIAN:
                manage = 1507328;
                break;
            case ZI_LANG_ICELANDIC:
                manage = 1769472;
                break;
            case ZI_LANG_BULGARIAN: 
                manage = 2293760;
                break;
            case ZI_LANG_ARABIC: 
                manage = 2883584;
                break;
            case ZI_LANG_FARSI: 
                manage = 2949120;
                break;
            case ZI_LANG_HUNGARY: 
                manage = 1835008;
                break;
            case ZI_LANG_SLOVENIAN:
                manage = 1900544;
                break;
            case ZI_LANG_ZHUYIN:
                manage = 262144;
                break;
            case ZI_LANG_CANGJIE:
                manage = 327680;
                break;
            default:
                break;
        }
        return manage;
    }
    
    /**
     * Does nothing; choose reads Settings.getPredictNextWord() directly.
     */
    public void setPredictNextWord(boolean predict) {
    }
    
    /**
     * Recognises exactly four code points, the ones shown in the case comments, and is used only
     * by the Zhuyin tone replacement in addKey.
     */
    private boolean isToneKey(int key) { 
        boolean isToneKey = false;
        switch (key) {
            case 711: /*ˇ*/
            case 714: /*ˊ*/
            case 715: /*ˋ*/
            case 729: /*˙*/
                isToneKey = true;
                break;
            default:
                break;
        }
        
        return isToneKey;
    }
    
    /**
     * Queries the service language on every call; true for four languages, and false after a
     * RemoteException.
     */
    private boolean useRussianCharacter() {
        boolean useRussianCharacter = false;

        try {
            int lang = mIZIEngineService.getLanguage();
            switch (lang) {
                case ZI_LANG_RUSSIAN: 
                case ZI_LANG_SERBIAN: 
                case ZI_LANG_BULGARIAN: 
                case ZI_LANG_UKRAINIAN: 
                    useRussianCharacter = true;
                    break;
                default:
                    break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }                
        
        return useRussianCharacter;
    }
    
    /**
     * Returns the whole buffer, including characters the service never counted.
     */
    public String getInputString() {
        return mInput.toString();
    }
    
    /**
     * Characters as typed and buffered here; can be longer than what the service holds, after
     * rejected keys or addChar.
     */
    private StringBuilder mInput = new StringBuilder("");
    /**
     * How many buffered characters count as taken by the service. addKey and deleteKey compare it
     * with the mInput length to pick their path, and it returns to 0 whenever the buffer is
     * cleared.
     */
    private int mEngineAcceptedInputLength = 0;
    /**
     * Mostly one list instance that is cleared in place and returned to callers; parsing, choose
     * and some resets assign a new list.
     */
    private List<String> mCandidates = new ArrayList<String>();
    
    /**
     * Digit keys are encoded as this base plus the digit; KEY0 equals the base plus 10.
     */
    private static final int ZI_LATIN_BASE = 0xeff0; 
    private static final int ZI_LATIN_KEY0 = 0xeffa; 
    
    /**
     * Assigned only in onServiceConnected and null before it.
     */
    private IZIAlphabeticEngineService mIZIEngineService;
    private ZIEngineServiceConnection mZIEngineServiceConnection;
    private boolean mNumToQwerty;

    /**
     * Holds the caller-side language id such as 196608, not a ZI_LANG_* value; 0 means none set
     * yet.
     */
    private int mLang;
        
    /**
     * Service-side language numbering, translated to caller ids only through mapLanguage and
     * mapLatinEngineLanguage.
     */
    final static int ZI_LANG_ENGLISH = 3;
    final static int ZI_LANG_GERMAN = 5;
    final static int ZI_LANG_FRENCH = 4;
    final static int ZI_LANG_RUSSIAN = 39; 
    final static int ZI_LANG_SWEDISH = 9;
    final static int ZI_LANG_FINNISH = 10;
    final static int ZI_LANG_NORWEGIAN = 11;
    final static int ZI_LANG_DANISH = 12;
    final static int ZI_LANG_TURKISH = 15;
    final static int ZI_LANG_GREEK = 14;
    final static int ZI_LANG_DUTCH = 13;
    final static int ZI_LANG_CZECH = 23;
    final static int ZI_LANG_POLISH = 22;
    final static int ZI_LANG_SLOVAK = 26;
    final static int ZI_LANG_VIETNAMESE = 25; 
    final static int ZI_LANG_SPANISH = 6;
    final static int ZI_LANG_ITALIAN = 47;
    final static int ZI_LANG_PORTUGUESE_BRAZIL = 68; 
    final static int ZI_LANG_UKRAINIAN = 44;
    final static int ZI_LANG_PORTUGUESE_EUROPE = 67;
    final static int ZI_LANG_ROMANIAN = 38;
    final static int ZI_LANG_INDONESIAN = 20;
    final static int ZI_LANG_MALAY = 21;
    final static int ZI_LANG_SERBIAN = 70;
    final static int ZI_LANG_CATALAN = 88;
    final static int ZI_LANG_CROATIAN = 29;
    final static int ZI_LANG_ESTONIAN = 31;
    final static int ZI_LANG_LITHUANIAN = 35;
    final static int ZI_LANG_LATVIAN = 34;
    final static int ZI_LANG_ICELANDIC = 48;
    final static int ZI_LANG_BULGARIAN = 49;
    final static int ZI_LANG_ARABIC = 19;
    final static int ZI_LANG_FARSI = 36;
    final static int ZI_LANG_HUNGARY = 33;
    final static int ZI_LANG_SLOVENIAN = 41;
    final static int ZI_LANG_ZHUYIN = 200;
    final static int ZI_LANG_CANGJIE = 201;

}
