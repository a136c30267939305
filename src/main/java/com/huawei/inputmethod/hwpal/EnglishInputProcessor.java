/*
 * Turns a hardware or soft key event into text committed through the InputConnection. Letters,
 * digits, a few punctuation keys and other keys LanguageManage accepts become a character, while
 * delete, enter and space are handled directly. When the InputModeSwitcher asks for a USB map,
 * characters come from USBKeyboardManager key data for the current input language instead of
 * keycode arithmetic. Accent keys become a pending tone in USBKeyboardManager that is merged with
 * the next character.
 */
package com.huawei.inputmethod.hwpal;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

/**
 * Accept and process Keyboard event, including
 * physical and soft. 
 */
public class EnglishInputProcessor {

	private PinyinIME mPinyinIME;

	private InputModeSwitcher mIMSwitcher;
	/**
	 * Holds the key code of the last handled key; it is only written in this class.
	 */
	private int mLastKeyCode = 0;

	public EnglishInputProcessor(PinyinIME pinyinIME, InputModeSwitcher imSwitcher){
		mPinyinIME = pinyinIME;
		mIMSwitcher = imSwitcher;
	}

	/**
	 * Process a hardware or soft key event. 
	 * @param ic InputConnection for this application. 
	 * @param key, KeyEvent to be processed.
	 * @param shiftOrCaps indicate CAP/Shift hit with this key event. 
	 * @param realAction whether text is actually committed or deleted.
	 * @return true if the event is handled.
	 */
	public boolean processKey(InputConnection ic, KeyEvent key, boolean shiftOrCaps, boolean realAction) {
		if (null == ic || null == key) {
			return false;
		}
		int keyChar = 0;
		int keyCode = key.getKeyCode();
		int unshiftedChar=0;
		String str = null;

		if(keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
			if (mIMSwitcher.needLoadUSBMap()) {
				KeyData kd = USBKeyboardManager.getKeyAttributes(
						mPinyinIME.getApplicationContext(),
						mIMSwitcher.getInputLang(), key.getKeyCode());
				if (kd != null) {
					keyCode=kd.getKeyCode();
					unshiftedChar = kd.getKeyChar();
					keyChar = shiftOrCaps ? kd.getKeyShiftChar() : unshiftedChar;
				}
			} else {
				// Letters map by offset from KEYCODE_A: KEYCODE_C gives 'c', and with shift or
				// caps 'C'.
				unshiftedChar = 'a' + keyCode - KeyEvent.KEYCODE_A;
				keyChar = shiftOrCaps ? (unshiftedChar + 'A' - 'a') : unshiftedChar;
			}
		} 
		else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			keyChar = '0' + keyCode - KeyEvent.KEYCODE_0;
		} else if (KeyEvent.KEYCODE_COMMA == keyCode) {
			keyChar = ',';
		} else if (KeyEvent.KEYCODE_PERIOD == keyCode) {
			keyChar = '.';
		} else if (KeyEvent.KEYCODE_APOSTROPHE == keyCode) {
			keyChar = '\'';
		} else if (KeyEvent.KEYCODE_AT == keyCode) {
			keyChar = '@';
		}  else if(KeyEvent.KEYCODE_SLASH == keyCode){
			keyChar='/';
		}else if (LanguageManage.isValidKey(keyCode)) {
			// Any other code LanguageManage accepts is used as the character value itself,
			// uppercased under shift or caps.
			keyChar = keyCode;
			if (shiftOrCaps) {
				keyChar = Character.toUpperCase(keyChar);
			}
		}

		// Under a USB map these keys take their character from the key data, overriding the values
		// above. Shift with caps lock gives the plain char, caps lock alone the caps char, and
		// shift alone the shift char.
		if(((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) 
				|| (keyCode >= KeyEvent.KEYCODE_GRAVE && keyCode <= KeyEvent.KEYCODE_SLASH) 
				|| (keyCode == KeyEvent.KEYCODE_COMMA)
				|| (keyCode == KeyEvent.KEYCODE_PERIOD)
				|| (keyCode == KeyEvent.KEYCODE_ZENKAKU_HANKAKU)) 
				&& mIMSwitcher.needLoadUSBMap()){

			KeyData kd = USBKeyboardManager.getKeyAttributes(mPinyinIME.getApplicationContext(), mIMSwitcher.getInputLang(), key.getKeyCode());
			if (kd != null) {

				keyCode=kd.getKeyCode();
				unshiftedChar = kd.getKeyChar();
				if (shiftOrCaps) {
					keyChar = kd.getKeyShiftChar();
					if(key.isCapsLockOn()) keyChar = kd.getKeyChar();
				}else if(key.isCapsLockOn()) 
					keyChar = kd.getCapsChar();
				else
					keyChar=unshiftedChar;
			}
		}
		// Zero means no printable mapping: only delete, enter and space are handled, and any other
		// key returns false for the caller to process.
		if (0 == keyChar) {
			mLastKeyCode = keyCode;
			if (KeyEvent.KEYCODE_DEL == keyCode) {
				if (realAction) {
					ic.deleteSurroundingText(1, 0);
				}
			} else if (KeyEvent.KEYCODE_ENTER == keyCode) {
				str = "\n";
			} else if(KeyEvent.KEYCODE_SPACE == keyCode) {
				str = " ";
			} else {
				return false;
			}

			if (str != null && realAction) {
				ic.commitText(str, str.length());
			}
		} else {
			// A non-real call reports the printable key as handled without committing text or
			// touching the tone or shift state.
			if (!realAction) {
				return true;
			}
			boolean upperCase = false;
			// Shift uppercases a lowercase ASCII letter unless a USB map already supplied the
			// shifted char; 'q' (0x71) becomes 'Q' (0x51).
			if (key.isShiftPressed() && keyChar >= 'a' && keyChar <= 'z' && !mIMSwitcher.needLoadUSBMap()) {
				upperCase = true;
			}

			if (upperCase) {
				keyChar += 'A' - 'a';
			}
			// 0xdf is ß; with shift or caps it is committed as the two letters SS.
			if (keyChar == 0xdf && shiftOrCaps) {
				str = "SS";
			} else {
				str = Character.toString((char) keyChar);
			}
			mLastKeyCode = keyCode;
			mPinyinIME.updateShiftKeyState();
			// An accent key commits nothing: its shifted or caps variant is looked up again and
			// stored as the pending tone for the next character.
			if (USBKeyboardManager.isAccentChar(((char)keyChar))) {
				KeyData kd = USBKeyboardManager.getKeyAttributes(
				  mPinyinIME.getApplicationContext(), mIMSwitcher.getInputLang(), key.getKeyCode());
				if (shiftOrCaps) {
					keyChar = kd.getKeyShiftChar();
					if ( key.isCapsLockOn()) 
						keyChar = kd.getKeyChar();
				} else if (key.isCapsLockOn()) 
					keyChar = kd.getCapsChar();
				USBKeyboardManager
				.setTone((char) keyChar);

			} else {
				// If the pending tone has no combination with this character, the tone is committed
				// followed by the character. The tone is cleared either way.
				if (USBKeyboardManager.getTone() != '\0') {
					char result = USBKeyboardManager.getAccentChar((char) keyChar);
					if (result != '\0') {
						str = String.valueOf(result);
					} else {
						str = String.valueOf(USBKeyboardManager.getTone()) + str;
					}
					USBKeyboardManager.setTone('\0');
				}
				ic.commitText(str, str.length());
			}
		}
		return true;
	}
}
