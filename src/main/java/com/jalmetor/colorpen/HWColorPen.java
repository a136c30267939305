/*
 * Static wrapper around a native drawing pen. The static block loads its library and records the
 * outcome for isReady. initPen caches style, color and width so the native setPen runs only when
 * one of them changes. Both Java setPen paths pass colour type 3 and the fixed rate 30 as
 * transparency.
 */
package com.jalmetor.colorpen;

import java.io.File;

public class HWColorPen
{

	public static native boolean initializeEx(int iWidth, int iHeight, int[] pbyteError);
	
    public static native void setPen(int colorType, int type, int rgba, int width, int transparency);

    public static native void drawLine(int width, int height, int[] pbyteBuf, int[] ptsBuf);
	
	private static final String LIB_PATH = "/data/data/com.huawei.inputmethod.hwpal/lib/libHWColorPen.so";
	
	private static boolean libReady = false;
	static {
		try {		
			// Set before loading and reset to false on any failure, so isReady reports whether the
			// load succeeded.
			libReady = true;
			if (isLibReady(LIB_PATH)) {
				System.load(LIB_PATH);
			} else {
				System.loadLibrary("HWColorPen");
			}
		} 
		 catch (UnsatisfiedLinkError ule) {
			libReady = false;
			ule.printStackTrace();
		}
		 catch (Exception e) {
			libReady = false;
			e.printStackTrace();
		}
	}
	
	static boolean isLibReady(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}
	
	public static boolean isReady(){
		return libReady;
	}

    public static void initPen(int _pen, int _color, int _width){
		// The cached values start at 0, so a first call with all three at 0 sends nothing to the
		// native side.
		if ( (style != _pen) || (color != _color) || (width != _width)){
			style = _pen;
			color = _color;
			width = _width;
			setPen(3, style, color, width, HWColorPen.rate);
		}
	}

	public static void setPen(){
		setPen(3, style, color, width, HWColorPen.rate);
	}

	private static int style, color, width;
	private static int rate = 30;
}
