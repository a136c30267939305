/*
 * Java face of a native input engine whose native methods bind to libraries loaded at runtime. The
 * static block loads the first library when the class loads. init loads the second library, copies
 * bundled assets into the app's files directory, and passes the resulting paths and sizes to
 * PlInit. install fills mCoreFiles and mCoreFilesSize, which PlInit reads, so init must run before
 * any other engine call. Clean runs the shutdown natives.
 */
package com.baidu.input;

import android.content.Context;
import android.util.Log;

import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.CoreString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class PlumCore {

	public static final String TAG = "com.baidu.input.PlumCore";
	private static final String LIB_PATH_HWIME = "/data/data/com.huawei.inputmethod.hwpal/lib/libjni_hwime.so";
	private static final String LIB_PATH_BAIDU = "/data/data/com.huawei.inputmethod.hwpal/lib/libinputcore-2.so";



	public native boolean PlInit(int filenum, String[] filenames, int[] filelength);

	public native boolean PlEnPull(String word, int fuzzy);


	public native boolean PlPyAdd(String word, int fuzzy);

	public native int PlPyFindLe(char[] buffer, int length);

	public native int PlGetCi(int wordLength, boolean all);

	public native void PlDelCi(byte[] buffer, int index, int wordLength, boolean flag);

	public native void PlClean();

	public native void PlPyPull(char[] buffer, int length);

	/**
	 * Takes the whole flag array each time; the service resends the full array after changing any
	 * single entry.
	 */
	public native void PlSetStat(byte[] cls);

	public native void PlloadPhrase(boolean strict);

	public native int PlGetSysver();

	public native void PlCleanKeyMap();

	public native void PlSetKeyMap(int index, char key);

	public native void PlPySetMohu(boolean[] fuzzy);

	public native int PlSetSP( String corePath,boolean needSync);

	public native int PlPyGetTi(String spell);

	public native int PlGetMatchLen();

	public native int PlFind(byte[] buffer, int pos, int type);

	public native String PlGetShow(byte[] pyBuf,int type);

	public native int PlGetList(byte[] buffer, int type);

	public native void PlGetListStr(CoreString str, int index, int type);

	public native void PlGetStr(CoreString str, int index, int type, byte[] buffer);

	public native void PlFlush();

	public native boolean PlClose();

	public native int[] PlSelInfo(int index);

	public native String PlFindFT(String input);

	public native boolean PlIsSysword(byte[] pyBuf, int id, int py, boolean f);


	public native int PlCellInstall(String celFile);

	public native int PlCellUninstall(int fg);

	public native int PlCellEnable(int fg, boolean enable);

	public native int PlCellGetinfo(CellInfo[] ci);

	public native int PlPhraseImport(String fileName);

	public native int PlPhraseExport(String fileName, int fg);

	public native int PlPhraseFind(int fgIndex);

	public native String PlPhraseGetInfo(int fgIndex);

	public native int PlPhraseEdit(int fgIndex, int nature, String record, String info, int performance, byte isempty);

	public native int PlPhraseGPGetCount();

	public native String PlPhraseGPGetInfo(int id);

	public native int PlPhraseGPEdit(int id, String groupName, boolean isNew, byte nature, byte isempty);


	public native int PlExportCK(String fileName, int cellId);

	public native void PlCH3Export(String fullStr,String fileName, String attr);

	public native int PlImportCK(String fileName, int id);

	public native int PlCleanCK(int id);

	public static native boolean nativeSupportHw();

	public static native boolean nativeUseT9();

	public static native boolean nativeUseXT9();

	static {
		// A library file under the app's data lib directory is preferred over the system library
		// path. A link failure is only logged, so the class still loads, and any native call made
		// later throws UnsatisfiedLinkError.
		try {
			if (isLibReady(LIB_PATH_HWIME)) {
				Log.d(TAG, "lib under data dir ready");
				System.load(LIB_PATH_HWIME);
			} else {
				Log.d(TAG, "try lib from system dir...");
				System.loadLibrary("jni_hwime");
			}
		} catch (UnsatisfiedLinkError ule) {
			Log.w(TAG, "WARNING: Could not load jni_hwime natives");
			ule.printStackTrace();
		}
	}

	/**
	 * Parallel arrays filled by install, one entry per requested file name, and handed to PlInit.
	 */
	private int[] mCoreFilesSize;
	private String[] mCoreFiles;
	private String mFilePath;

	/**
	 * Calls the three shutdown natives in a fixed order: clean, then flush, then close.
	 */
	public void Clean() {
		PlClean();
		PlFlush();
		PlClose();
	}

	/**
	 * Only checks that the path exists, not that it holds a loadable library.
	 */
	static boolean isLibReady(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	public void init(Context context){

		try {
			// Runs on every init call, so a reload through init repeats it, with the same
			// data-dir-first rule as the static block.
			if (isLibReady(LIB_PATH_BAIDU)) {
				System.load(LIB_PATH_BAIDU);
			} else {
				System.loadLibrary("inputcore-2");
			}
		} catch (UnsatisfiedLinkError ule) {
			Log.w(TAG, "WARNING: Could not load libinputcore-2 natives");
			ule.printStackTrace();
		}
		// The trailing slash lets install build each path by plain concatenation.
		mFilePath = context.getFilesDir().getPath() + "/";
		String[] files;
		files = new String[] {
				"Hz.bin", "Cz.bin", 	"Uz.bin",
				"Ft.bin", "Bh.bin", 	"En.bin",		"Ue.bin",
				"Wb.bin", "Cp.bin", 	"Cell.bin", 	"def.bin",
				"sym.ini","sp26.ini",	"sp10.ini",
				"dlcell.bin","channel","hw"
		};
		install(context, files);
		// Must follow install, which fills the path and size arrays passed here.
		PlInit(12, mCoreFiles, mCoreFilesSize);



		File sd = new File("/sdcard/baidu/ime");
		if (!sd.exists()) {
			sd.mkdirs();
		}
	}

	private void install(Context context, String[] filenames) {
		int num = filenames.length;
		mCoreFilesSize = new int[num];
		mCoreFiles = new String[num];
		FileOutputStream fos = null;
		InputStream is = null;
		for (int i = 0; i < num; ++i) {
			try {
				mCoreFiles[i] = mFilePath + filenames[i];
				// An empty name still gets a path entry, but nothing is copied and its size stays
				// 0.
				if (filenames[i].length() != 0) {
					final File file = new File(mCoreFiles[i]);
					if (file.exists()) {
						mCoreFilesSize[i] = (int) file.length();
					}
					is = context.getAssets().open(filenames[i]);
					// The copy is skipped when the asset reports no more bytes available than the
					// file on disk holds, and that length is kept. For example, a 1000-byte file
					// is overwritten by an asset reporting 1200 but kept against one reporting
					// 800. A missing file leaves the size at 0, so any non-empty asset is copied.
					if (is.available() <= mCoreFilesSize[i]) {
						is.close();
						continue;
					}

					// Reset so the stored size becomes the byte count actually written, in 8 KB
					// chunks.
					mCoreFilesSize[i] = 0;
					fos = new FileOutputStream(file);

					int length = 0;
					byte[] data = new byte[8192];
					while ((length = is.read(data)) != -1) {
						mCoreFilesSize[i] += length;
						fos.write(data, 0, length);
					}
				}
			} catch (Exception e) {
				// a failed copy is logged and the remaining files are still installed
				Log.w(TAG, "could not install " + filenames[i], e);
			} finally {
				// Nulling the streams keeps the next iteration from closing this file's streams
				// again; close errors are ignored.
				try {
					if (is != null) {
						is.close();
						is = null;
					}
					if (fos != null) {
						fos.close();
						fos = null;
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
