/*
 * Runs a native handwriting recognition engine as an Android service and exposes it to clients
 * through a binder stub. onCreate prepares the handwriting dictionary, loads the native library
 * and starts the engine, and onDestroy shuts the engine down. Most stub methods pass their
 * arguments straight to a static native method. The two list methods build their result by calling
 * the native per-index getter in a loop. The stub keeps no state of its own, so all engine state
 * lives behind the native calls.
 */
package com.huawei.inputmethod.hwpal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.Vector;

public class HandWritingService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
		
		LanguageManage.prepareDict(InputModeSwitcher.LANG_HANDWRITING);
		// The library must be loaded before nativeHwInitEngine runs, because calling a native
		// method whose library is not linked throws UnsatisfiedLinkError.
		System.load("/data/data/com.huawei.inputmethod.hwpal/files/HW_L.ldb");

		nativeHwInitEngine();
	}

	@Override
	public void onDestroy() {
		nativeHwUninitEngine();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * Returned unchanged from every onBind, so all bound clients share this one stub.
	 */
	private final IHandWritingService.Stub mBinder = new IHandWritingService.Stub() {
		public void initHwEngine() {
			nativeHwInitEngine();
		}

		public void uninitHwEngine() {
			nativeHwUninitEngine();
		}

		public void hwSetLangId(int langcode) {
			nativeHwSetLangId(langcode);
		}

		public int hwGetLangId() {
			return nativeHwGetLangId();
		}

		public void hwSetRange(int rangeid) {
			nativeHwSetRange(rangeid);
		}

		public int hwRecognize(int[] tracks, int cnt) {
			return nativeHwRecognize(tracks, cnt);
		}

		public String hwGetChoice(int id) {
			return nativeHwGetChoice(id);
		}

	    public List<String> hwGetChoiceList(int choices_start, int choices_num) {
	        Vector<String> choice_list = new Vector<String>();
	        String ret_str;
	        // Reads indices from choices_start up to choices_start + choices_num - 1 and stops at
	        // the first null, so the list can be shorter than asked. For example, start 0 and num
	        // 5 with only three choices gives three strings.
	        for (int i = choices_start; i < choices_start + choices_num; i++) {
	            ret_str = nativeHwGetChoice(i);
	            if (ret_str == null) break;
	            choice_list.add(ret_str);
	        }
	        
	        return choice_list;
	    }
		
		public int hwGetPredictsNum(String fixed_str) {
			return nativeHwGetPredictsNum(fixed_str);
		}
		
		public String hwGetPredictItem(int predictNo) {
			return nativeHwGetPredictItem(predictNo);
		}
		
	    public List<String> hwGetPredictList(int predicts_start, int predicts_num) {
	        Vector<String> predict_list = new Vector<String>();
	        // There is no null check here, so every index in the range adds one element, null or
	        // not, and the list has predicts_num entries when that is positive.
	        for (int i = predicts_start; i < predicts_start + predicts_num; i++) {
	            predict_list.add(nativeHwGetPredictItem(i));
	        }
	        
	        return predict_list;
	    }
	};

	static native void nativeHwInitEngine();

	static native void nativeHwUninitEngine();

	static native void nativeHwSetLangId(int langcode);

	static native int nativeHwGetLangId();

	static native void nativeHwSetRange(int rangeid);

	static native int nativeHwRecognize(int[] tracks, int cnt);

	static native String nativeHwGetChoice(int id);
	
	static native int nativeHwGetPredictsNum(String fixed_str);
	
	static native String nativeHwGetPredictItem(int predictNo);
}
