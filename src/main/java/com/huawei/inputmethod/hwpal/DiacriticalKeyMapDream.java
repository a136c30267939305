package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Provide diacritical maps for the installed languages.
 */
public class DiacriticalKeyMapDream {
	/**
	 * xml files tag
	 */
    private static final String KEY_LABEL = "label";
    private static final String KEY_TAG = "key";
    private static final String TAG = "DiacriticalKeyMapDream";
    private static final String DIACRITICAL_TAG = "popup_chars";
    private Resources mResources;
    private static DiacriticalKeyMapDream instance;
    /**
     * The outer key is the language id. The inner map links a label's first character to an array
     * that starts with that character, followed by its popup characters.
     */
    private Map<Integer,HashMap<Character, char []>> diacriticalKeyMap = new HashMap<Integer,HashMap<Character, char []>>();
    
    /**
     * Constructor of the class, initial dispose.
     * loadDiacritical
     * @param context: Context of the input method service.
     */
    private DiacriticalKeyMapDream(Context context) {
        Log.d(TAG, "DiacriticalKeyMapDream constructor is called");
        mResources = context.getResources();
        LanguageManage.initialize(context);
        int[] langId = LanguageManage.getAllInstallLangId();
        // Every installed language is parsed once, when the singleton is created.
        for(int i = 0;i<langId.length;i++) {
        	loadDiacriticalByLanguage(langId[i]);
        }
    }
    
    public void loadDiacriticalByLanguage(int langId) {
    	// A language already present is skipped. A language whose XML yields no entries is never
    	// stored, so it is parsed again on every call.
    	if(this.diacriticalKeyMap.get(langId) != null) return; 
        switch(langId) {
		// Paired ids share one file, and the result is stored under the first id of the pair.
		case 393216:
		case 458752:
			loadDiacritical(393216, R.xml.skb_qwerty_fr); 
			break;
		case 524288:
		case 589824:
			loadDiacritical(524288, R.xml.skb_qwerty_es);
			break;
		case 655360:
			loadDiacritical(655360, R.xml.skb_qwerty_de); 
			break;
		case 720896:
			loadDiacritical(720896, R.xml.skb_qwerty_it); 
			break;
		case 851968:
			loadDiacritical(851968, R.xml.skb_qwerty_pt);
			break;
		case 917504:
			loadDiacritical(917504, R.xml.skb_qwerty_pt);
			break;
		case 983040:
			loadDiacritical(983040, R.xml.skb_qwerty_tr); 
			break;
		case 1376256:
			loadDiacritical(1376256, R.xml.skb_qwerty_pl);
			break;
		case 1441792:
			loadDiacritical(1441792, R.xml.skb_qwerty_lt);
			break;
		case 1507328:
			loadDiacritical(1507328, R.xml.skb_qwerty_et);
			break;
		case 1572864:
			loadDiacritical(1572864, R.xml.skb_qwerty_lv);
			break;
		case 1638400:
			loadDiacritical(1638400, R.xml.skb_qwerty_ro);
			break;
		case 1769472:
			loadDiacritical(1769472, R.xml.skb_qwerty_is);
			break;
		case 1835008:
			loadDiacritical(1835008, R.xml.skb_qwerty_hu);
			break;
		case 1900544:
			loadDiacritical(1900544, R.xml.skb_qwerty_sl);
			break;
		case 1966080:
			loadDiacritical(1966080, R.xml.skb_qwerty_hr);
			break;
		case 2031616:
			loadDiacritical(2031616, R.xml.skb_qwerty_cs);
			break;
		case 2097152:
			loadDiacritical(2097152, R.xml.skb_qwerty_sk);
			break;
		case 2424832:
			loadDiacritical(2424832, R.xml.skb_qwerty_bs);
			break;
		case 2621440:
			loadDiacritical(2621440, R.xml.skb_qwerty_in);
			break;
		case 2686976:
			loadDiacritical(2686976, R.xml.skb_qwerty_ca);
			break;
		case 2818048:
			loadDiacritical(2818048, R.xml.skb_qwerty_nl);
			break;
		case 3080192:
			loadDiacritical(3080192, R.xml.skb_qwerty_ms);
			break;
		 default:
         	break;
        }
    }
    
    /**
     * Init the unique instance if we get first input method service instance. Sync 
     * @param context
     * @return
     */
    public static DiacriticalKeyMapDream getInstance(Context context) {
        // Only the context passed on the first call is used; later contexts are ignored.
        synchronized(DiacriticalKeyMapDream.class){
            if (instance == null) {
                instance = new DiacriticalKeyMapDream(context);
            }
            return instance;
        }
    }
    
    /**
     * Currently is there any upperCase letter or lowerCase letter supported?
     * @param inputLang
     * @return true is support.
     */
	public boolean hasDiacriticalLetters(int inputLang) {
		Map<Character, char []> map = diacriticalKeyMap.get(inputLang);
		if (map != null) {
		  if (map.size()>0) return true;
		}

		return false;
	}
	
    /**
     * Currently is there any upperCase letter or lowerCase letter supported?
     * @param c the character check for.
     * @param inputLang which language diacritical map check in.
     * @return true is support.
     */
	public boolean hasDiacriticalLetters(int inputLang, Character c) {
		Map<Character, char []> map = diacriticalKeyMap.get(inputLang);
		if (map != null) {
			Character upperCharValue = null;
			if (c != null) {
				// Lookups are uppercased but stored keys are not. A label is therefore found only
				// if its first character is unchanged by toUpperCase.
				upperCharValue = Character.toUpperCase(c);
			} else {
				// A null character never matches, since no null key is ever stored.
				upperCharValue = c;
			}   
			return map.containsKey(upperCharValue);
		}
		return false;
	}
	
    /**
     * Get Diacritical char array from map.
     * @param c the character get diacritical array for.
     * @param inputLang which language diacritical map check in.
     * @return char array for the input character, and null if no character exist.
     */
	public char[] getDiacriticalLetters(int inputLang, Character c) {
	    Log.d(TAG, "getDiacriticalLetters input language : " + inputLang);
		if (c != null) {
		    Map<Character, char []> map = diacriticalKeyMap.get(inputLang);
			Character upperCharValue = Character.toUpperCase(c);   
			if ( map != null) {
				return map.get(upperCharValue);
			}
		}
		return null;
	}
	
    /**
     * Main entry of loading Diacritic, the real job are done here.
     * used to parse data from xml read info structure
     * @param inputLang which language diacritical map check in.
     * @param id the resources id.
     */
	private void loadDiacritical(int inputLang, int id) {
	    Log.d(TAG, "loadDiacritical");
		XmlResourceParser parser = mResources.getXml(id);
		HashMap<Character, char []> charMap = new HashMap<Character, char []>();
		try {
			int eventType = parser.next();
			char currChar;
			while (eventType != XmlResourceParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlResourceParser.START_TAG:
					if ( KEY_TAG.equals(parser.getName()) ){
					    String label = parser.getAttributeValue(null, KEY_LABEL);
						if (label != null) {
						    // Only the label's first character becomes the key. The label must be
						    // non-empty.
						    currChar = label.charAt(0);
						} else {
						    break;
						}
					    String diCharList = parser.getAttributeValue(null, DIACRITICAL_TAG);
                        if (diCharList != null) {
    					    // The label is put before the popup characters. For example, label "E"
    					    // with popup_chars "xy" becomes {'E','x','y'}.
    					    diCharList = label+diCharList;
						}						
						if (diCharList != null) {
						  if (diCharList.length()>1) {
    					    char[] chars = diCharList.toCharArray();
    						charMap.put(currChar, chars);
    						// The same charMap object is stored again for each entry, so the
    						// language is only added after its first qualifying key.
    						diacriticalKeyMap.put(inputLang, charMap);
						  }
						}
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		parser.close();
	}
}
