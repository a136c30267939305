/*
 * Holds a static key map for a hardware keyboard and a dead-key tone. The map comes from the raw
 * properties resource hkb_qwerty_<language tag>. getKeyAttributes reloads it whenever the language
 * tag differs from the one loaded last: it clears the map, then initialize fills it again.
 * Separately, setTone stores a pending accent, and getAccentChar combines it with a vowel into the
 * accented letter.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class USBKeyboardManager {
	private static String TAG = "USBKeyboardManager";

	public static final String XML_QWERTY_HKB_PREFIX = "hkb_qwerty";

	public static final int NOT_EXIST = -1;
	private static final int NO_MATCH = 0;

	public static final int KEYCODE_DEVERTICAL = 211;
	
	/**
	 * Shared by all callers. initialize adds entries without clearing, so resetMap must run before
	 * loading another language.
	 */
	private static Properties prop = new Properties();
	private static HashMap<Integer, KeyData> keyDataMap = new HashMap<Integer, KeyData>();

	private static final char ACCENT_CIRCUMFLEX = '^';

	private static final char ACCENT_GRAVE = '`';

	private static final char ACCENT_ACUTE = '´';
	
	private static char mTone;

	/**
	 * Set before the resource is opened, so a failed load still records the tag. Later calls for
	 * that language then skip reloading and get null keys.
	 */
	private static String languageTag;

	/**
	 * Each property value needs at least six fields separated by single spaces. Too few fields
	 * throw ArrayIndexOutOfBoundsException, and a non-numeric code throws NumberFormatException.
	 * The property key is ignored and the key code comes from field 0. For example, "29 a A @ 1 x"
	 * maps 29 to KeyData(['a'], ['A'], ['@'], 1, ['x']).
	 */
	public static void initialize(Context context, int langId) {

		loadUSBMap(context, langId);
		Iterator<String> itor = prop.stringPropertyNames().iterator();
		//to travel keyCode maps to its corresponding key values
		while (itor.hasNext()) {
			String key = itor.next();
			String fields[] = (prop.getProperty(key, "")).split(" ");
			Log.d(TAG, fields[0]);
			keyDataMap.put(Integer.parseInt(fields[0]), new KeyData(fields[1]
					.toCharArray(), fields[2].toCharArray(),
					fields[3].toCharArray(), Integer.parseInt(fields[4]),
					fields[5].toCharArray()));
		}
	}

	public static void resetMap() {
		if (keyDataMap != null) {
			keyDataMap.clear();
		}
		if (prop != null) {
			prop.clear();
		}
	}

	/**
	 * Failures are printed and swallowed, which leaves prop with whatever it held before. The
	 * stream is closed in finally whichever path is taken.
	 */
	private static void loadUSBMap(Context context, int langId) {
		InputStream iMap = null;
		int rawResId = getLocalRawResId(context, langId);
		try {
			languageTag = LanguageManage.getLangTagFormLangId(langId).toLowerCase();
			iMap = context.getResources().openRawResource(rawResId);
			prop.load(iMap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException nfe) {
			nfe.printStackTrace();
		} finally {
			if (iMap != null) {
				try {
					iMap.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	public static int getLocalRawResId(Context context, int langId) {

		String rawFileName = "@raw/";

		Resources res = context.getResources();
		// /R.raw resource id
		int resId = NOT_EXIST;
		if (res != null) {
		    String language = LanguageManage.getLangTagFormLangId(langId).toLowerCase();
			rawFileName = rawFileName + XML_QWERTY_HKB_PREFIX + "_" + language;
			// id is an integer id variable whose value is whatever Android
			// assigns for your resource
			int localResId = res.getIdentifier(rawFileName, "raw", context
					.getPackageName());
			resId = localResId != 0 ? localResId : NOT_EXIST;
			
		}
		
		return resId;
	}

	public static KeyData getKeyAttributes(Context context, int langId,
			int keyCode) {
		
		String language = LanguageManage.getLangTagFormLangId(langId)
		.toLowerCase();
		// languageTag starts null, so the first call always loads.
		if(!language.equals(languageTag))
		{
			//need reload mechanism by default
			resetMap();
			initialize(context, langId);
		}
		// Null when the key code has no entry.
		return keyDataMap.get(keyCode);
	}

	/**
	 * Returns NO_MATCH (0) when the stored tone is not one of the three accents or the character
	 * is not one of the listed vowels. For example, tone '^' with 'e' gives 'ê', while tone '^'
	 * with 'b' gives 0.
	 */
	public static char getAccentChar(char ch) {

		char acChar = NO_MATCH;
		if (mTone == ACCENT_CIRCUMFLEX) {
			
			switch (ch) 
			{
			  case 'a': acChar = 'â';break;
			  case 'e': acChar = 'ê';break;
			  case 'i': acChar = 'î';break;
			  case 'o': acChar = 'ô';break;
			  case 'u': acChar = 'û';break;
			  case 'A': acChar = 'Â';break;
			  case 'E': acChar = 'Ê';break;
			  case 'I': acChar = 'Î';break;
			  case 'O': acChar = 'Ô';break;
			  case 'U': acChar = 'Û';break;
			  default : break;
			}
			
		} else if (mTone == ACCENT_GRAVE) {
			
			switch (ch) 
			{
			  case 'a': acChar = 'à';break;
			  case 'e': acChar = 'è';break;
			  case 'i': acChar = 'ì';break;
			  case 'o': acChar = 'ò';break;
			  case 'u': acChar = 'ù';break;
			  case 'A': acChar = 'À';break;
			  case 'E': acChar = 'È';break;
			  case 'I': acChar = 'Ì';break;
			  case 'O': acChar = 'Ò';break;
			  case 'U': acChar = 'Ù';break;
			  default : break;

			}

		} else if (mTone == ACCENT_ACUTE) {

			switch (ch) 
			{
			  case 'a': acChar = 'á';break;
			  case 'e': acChar = 'é';break;
			  case 'i': acChar = 'í';break;
			  case 'o': acChar = 'ó';break;
			  case 'u': acChar = 'ú';break;
			  case 'A': acChar = 'Á';break;
			  case 'E': acChar = 'É';break;
			  case 'I': acChar = 'Í';break;
			  case 'O': acChar = 'Ó';break;
			  case 'U': acChar = 'Ú';break;
			  default : break;
			}

		}

		return acChar;
	}

	public static char getTone() {
		return mTone;
	}

	public static void setTone(char tone) {
		mTone = tone;
	}

	/**
	 * True only for the three accent characters that getAccentChar knows.
	 */
	public static boolean isAccentChar(char keyCode) {

		return keyCode == ACCENT_CIRCUMFLEX || keyCode == ACCENT_GRAVE || keyCode == ACCENT_ACUTE;
	}
}
