/*
 * Runs a native input engine that takes key codes and returns candidate strings, and hands it to
 * clients through a binder stub. On creation it loads the asset for language code 3 into a fixed
 * 46080-byte buffer and initializes the engine with that buffer. setLanguage later refills the
 * same buffer and passes it to the engine again. getUWDName maps integer codes to asset names and
 * returns null for unknown codes, which setLanguage rejects. Most other binder calls forward
 * straight to a native method, and onDestroy shuts the engine down.
 */
package com.huawei.inputmethod.hwpal.zialphabetic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ZIAlphabeticEngineService extends Service {
	private static final String TAG = "ZIAlphabeticEngineService";
	
	/**
	 * Allocated once at 46080 bytes, the same value as UWD_SIZE, and refilled in place on every
	 * language change. Only the first mUWDSize bytes come from the latest read; later bytes keep
	 * whatever an earlier, longer asset left there.
	 */
	private byte[] mUWD = new byte[46080];
	private int mUWDSize;
	
	private int mLanguage;
	
	private static final int UWD_SIZE = 46080;
	
	/**
	 * Asset names chosen by getUWDName and opened from the app's assets by readEngineDBData.
	 */
	private static final String UWD_ENGLISH = "en.uwd";
	private static final String UWD_FRENCH = "fr.uwd";
	private static final String UWD_GERMAN = "de.uwd";
	private static final String UWD_SPANISH = "es.uwd";
	private static final String UWD_SWEDISH = "sv.uwd";
	private static final String UWD_FINNISH = "fi.uwd";
	private static final String UWD_NORWEGIAN = "no.uwd";
	private static final String UWD_DANISH = "da.uwd";
	private static final String UWD_DUTCH = "nl.uwd";
	private static final String UWD_GREEK = "el.uwd";
	private static final String UWD_TURKISH = "tr.uwd";
	private static final String UWD_CATALAN = "ca.uwd";
	private static final String UWD_ARABIC = "ar.uwd";
	private static final String UWD_FARSI = "fa.uwd";
	private static final String UWD_INDONESIAN = "in.uwd";
	private static final String UWD_MALAY = "ms.uwd";
	private static final String UWD_POLISH = "pl.uwd";
	private static final String UWD_CZECH = "cs.uwd";
	private static final String UWD_SLOVAK = "sk.uwd";
	private static final String UWD_HUNGARY = "hu.uwd";
	private static final String UWD_ESTONIAN = "et.uwd";
	private static final String UWD_VIETNAMESE = "vi.uwd";
	private static final String UWD_LATVIAN = "lv.uwd";
	private static final String UWD_CROATIAN = "hr.uwd";
	private static final String UWD_LITHUANIAN = "lt.uwd";
	private static final String UWD_ZHUYIN = "zy.uwd";
	private static final String UWD_CANGJIE = "cj.uwd";
	private static final String UWD_ROMANIAN = "ro.uwd";
	private static final String UWD_RUSSIAN = "ru.uwd";
	private static final String UWD_BULGARIAN = "bg.uwd";
	private static final String UWD_UKRAINIAN = "uk.uwd";
	private static final String UWD_SLOVENIAN = "sl.uwd";
	private static final String UWD_SERBIAN = "srcy.uwd";
	private static final String UWD_PORTUGUESE_BRAZIL = "ptbz.uwd";
	private static final String UWD_PORTUGUESE_EUROPE = "pteu.uwd";
	private static final String UWD_ITALIAN = "it.uwd";
	private static final String UWD_ICELANDIC = "is.uwd";
	
	/**
	 * getCandidates rewrites a result that starts with the first string so that it starts with the
	 * second one, so "i g h 4 x" becomes "g h i 4 x".
	 */
	private static final String REPLACE_EXPRESSION_4 = "i g h 4";
	private static final String REPLACE_SUBSTITUTE_4 = "g h i 4";

	@Override
	public void onCreate() {
		// start with English
		mLanguage = 3;
		
		// The buffer is filled first because the engine receives both the buffer and its size in
		// the initialization call.
		mUWDSize = readEngineDBData(mUWD, getUWDName(mLanguage));
		
		boolean ret = nativeZIInitializeEngine(mLanguage, mUWD, mUWDSize);
		
		// A failed initialization is only logged: the service still starts, and onBind still hands
		// out the binder.
		if(!ret) {
			Log.e(TAG,"engine initialization failed!");
		}
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The native engine is shut down before the framework's own teardown runs.
		nativeZIShutdown();
		super.onDestroy();
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same stub and the intent is not inspected, so all clients share one
		// engine, one language and one buffer.
		return mBinder;
	}

	/**
	 * The binder methods call these one to one, except getLanguage, which only reads mLanguage.
	 */
	private native boolean nativeZIInitializeEngine(int language, byte[] uwd, int uwdSize);
	private native void nativeZIShutdown();
	private native boolean nativeZISetLanguage(int language, byte[] uwd, int uwdSize);
	private native boolean nativeZIAddKey(int keyCode);
	private native boolean nativeZIDeleteKey();
	private native void nativeZIChoose(String text);
	private native void nativeZIAddWord(String text);
	private native String nativeZIGetCandidates();
	private native void nativeZIReset();
	private native boolean nativeZIKeyboardTypeChanged(int language, boolean qwerty);
	private native boolean nativeZIAddWordForCandidates(String text);
	private native String nativeZIGetInput();
	private native boolean nativeZIGetMoreCand(int flag);
	
	/**
	 * Apart from the extra steps in setLanguage, getCandidates and keyboardTypeChanged, each
	 * method passes its argument to the matching native call and returns that call's result
	 * unchanged.
	 */
	private final IZIAlphabeticEngineService.Stub mBinder = 
			new IZIAlphabeticEngineService.Stub() {

				public boolean setLanguage(int language) {
					boolean ret = true;
					// The buffer is reloaded only when the code differs. Asking for the current
					// language returns true without calling the engine; a code with no asset name
					// returns false and keeps the current language.
					if(getUWDName(language) == null) {
						return false;
					}
					if(mLanguage != language) {
						// mLanguage changes before the engine is asked. If nativeZISetLanguage
						// returns false, it still holds the new code, and a repeated request for
						// that code then returns true without calling the engine again.
						mLanguage = language;
						mUWDSize = readEngineDBData(mUWD, getUWDName(mLanguage));
						ret = nativeZISetLanguage(language, mUWD, mUWDSize);
					}
					return ret;
				}

				public int getLanguage() {
					return mLanguage;
				}

				public boolean addKey(int keyCode) {
					return nativeZIAddKey(keyCode);
				}

				public boolean deleteKey() {
					return nativeZIDeleteKey();
				}

				public void choose(String text) {
					nativeZIChoose(text);
				}

				public void addWord(String text) {
					nativeZIAddWord(text);
				}

				public String getCandidates() {
					String s = nativeZIGetCandidates();
					// Only a leading match is rewritten, and a null from the engine is passed
					// through. replaceFirst takes a regular expression, but these strings hold
					// only letters, digits and spaces, so they match literally.
					if(s != null && s.startsWith(REPLACE_EXPRESSION_4)) {
						s = s.replaceFirst(REPLACE_EXPRESSION_4, REPLACE_SUBSTITUTE_4);
					}
					
					return s;
				}

				public void reset() {
					nativeZIReset();
				}

				@Override
				public boolean keyboardTypeChanged(int language, boolean qwerty) {
					// A new code goes through setLanguage first so that the buffer is reloaded.
					// Its result is ignored: for a code getUWDName does not know, mLanguage stays
					// unchanged and the native call still receives the requested code.
					if(language != mLanguage) {
						setLanguage(language);
					}
					return nativeZIKeyboardTypeChanged(language, qwerty);
				}

				@Override
				public boolean addWordForCandidates(String text) {
					return nativeZIAddWordForCandidates(text);
				}

				@Override
				public String getInputs() {
					return nativeZIGetInput();
				}

				@Override
				public boolean getMoreCand(int maxNum) {
					return nativeZIGetMoreCand(maxNum);
				}
			
	};

	/**
	 * Reads the named asset into db with a single read call and returns the count that call
	 * reports, at most db.length, which is 46080. If opening or reading throws IOException, db is
	 * zero-filled and its full length is returned instead.
	 */
	private int readEngineDBData(byte[] db, String uwdName) {
		int size = 0;
		
		try {
			InputStream is = getAssets().open(uwdName);
			size = is.read(db);
			is.close();
		}catch(IOException e) {
			Arrays.fill(db, (byte)0);
			size = db.length;
		}
		return size;
	}
	
	/**
	 * Maps a language code to its asset name. Any code not listed, such as 0, 7 or 202, yields
	 * null, and setLanguage checks for that before loading anything.
	 */
	private String getUWDName(int language) {
		String uwdName = null;
		
		switch(language) {
		case 3 :
			uwdName = UWD_ENGLISH;
			break;
		case 4 :	
			uwdName = UWD_FRENCH;
			break;
		case 5 :
			uwdName = UWD_GERMAN;
			break;
		case 6 :
			uwdName = UWD_SPANISH;
			break;
		case 29 :
			uwdName = UWD_CROATIAN;
			break;
		case 23 :
			uwdName = UWD_CZECH;
			break;
		case 12 :
			uwdName = UWD_DANISH;
			break;
		case 13 :
			uwdName = UWD_DUTCH;
			break;
		case 31 :
			uwdName = UWD_ESTONIAN;
			break;
		case 10 :
			uwdName = UWD_FINNISH;
			break;
		case 14 :
			uwdName = UWD_GREEK;
			break;
		case 33 :
			uwdName = UWD_HUNGARY;
			break;
		case 20 :
			uwdName = UWD_INDONESIAN;
			break;
		case 47 :
			uwdName = UWD_ITALIAN;
			break;
		case 34 :
			uwdName = UWD_LATVIAN;
			break;
		case 35 :
			uwdName = UWD_LITHUANIAN;
			break;
		case 21 :
			uwdName = UWD_MALAY;
			break;
		case 11 :
			uwdName = UWD_NORWEGIAN;
			break;
		case 22 :
			uwdName = UWD_POLISH;
			break;
		case 67 :
			uwdName = UWD_PORTUGUESE_EUROPE;
			break;
		case 68 :
			uwdName = UWD_PORTUGUESE_BRAZIL;
			break;
		case 38 :
			uwdName = UWD_ROMANIAN;
			break;
		case 39 :
			uwdName = UWD_RUSSIAN;
			break;
		case 49 :
			uwdName = UWD_BULGARIAN;
			break;
		case 44 :
			uwdName = UWD_UKRAINIAN;
			break;
		case 70 :
			uwdName = UWD_SERBIAN;
			break;
		case 26 :
			uwdName = UWD_SLOVAK;
			break;
		case 41 :
			uwdName = UWD_SLOVENIAN;
			break;
		case 9 :
			uwdName = UWD_SWEDISH;
			break;
		case 15 :
			uwdName = UWD_TURKISH;
			break;
		case 25 :
			uwdName = UWD_VIETNAMESE;
			break;
		case 19:
			uwdName = "ar.uwd";
			break;
		case 36 :
			uwdName = "fa.uwd";
			break;
		// Codes 200 and 201 sit apart from the other cases, which all fall between 3 and 88.
		case 200:
			uwdName = UWD_ZHUYIN;
			break;
		case 201:
			uwdName = UWD_CANGJIE;
			break;
		case 88:
			uwdName = UWD_CATALAN;
			break;
		case 48:
			uwdName = UWD_ICELANDIC;
			break;	

		}
		
		return uwdName;
	}
}
