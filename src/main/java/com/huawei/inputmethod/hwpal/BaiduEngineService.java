/*
 * Bound service that exposes the native input engine through its binder stub. onCreate builds a
 * PlumCore, runs its init, applies the fuzzy-pinyin settings and pushes the initial flag array to
 * PlSetStat. The binder methods then run searches and read candidates from the engine. count is
 * shared: searches, prediction calls and the lazy CandidatesPicker all write it, and it must stay
 * in step with the binder's pyBuf, type and picker. A search or prediction call must therefore
 * come before any candidate read. onDestroy shuts the engine down.
 */
package com.huawei.inputmethod.hwpal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.input.PlumCore;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.CoreString;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaiduEngineService extends Service {
	public final static String TAG = "com.huawei.inputmethod.hwpal.BaiduEngineService";
	public final static int TYPE_PY = 1;
	public final static int TYPE_EN = 2;
	public final static int TYPE_BH = 3;
	public final static int TYPE_WB = 4;
	public final static int TYPE_ZDY = 5;
	public final static int TYPE_FH = 6;
	/**
	 * Length of params; every *_POS constant indexes below it.
	 */
	public final static int PARAMETER_SIZE = 12;
	public final static int WORD_FREQUENCY_POS = 0;
	public final static int LEMMA_FREQUENCY_POS = 1;
	public final static int TRADITIONAL_POS = 2;
	public final static int SINGLE_WORD_POS = 3;
	public final static int CHANGE_SIMPLIFIED_INTO_TRADITIONAL_POS = 4;
	public final static int INPUT_SENTENCE_POS = 5;
	public final static int MIX_CN_WITH_EN_POS = 6;
	public final static int CANDIDATES_SORT_POS = 7;
	public final static int ENGLISH_SORT_POS   = 8;
    public final static int ENGLISH_TYPE_POS   = 9;
    public final static int AUTO_CORRECT_POS   = 10;
    public final static int CUSTOMIZED_PHRASE_POS   = 11;

	/**
	 * Candidate count of the current search, shared by the binder and CandidatesPicker. The picker
	 * lowers it when the engine returns an empty string early.
	 */
	int count;

	PlumCore engine;
	
	/**
	 * Last fuzzy state sent to the engine, used by setFuzzyPinyin to skip redundant native calls.
	 */
	boolean mFuzzySupport;
	int mFuzzyCodes;
	/**
	 * Auto-correct reaches the engine only while a qwerty keyboard is active; mAutoCorrect keeps
	 * the user's choice in the meantime.
	 */
	boolean mIsQwerty;
	boolean mAutoCorrect;

	/**
	 * Fixed pinyin buffer used to prime the engine before a prediction lookup on a string.
	 */
	private final byte[] mCommonPy=new byte[]{0x70,0x61};
	byte[] params;
	public void onCreate(){
		super.onCreate();
		// Failures creating the empty private file are ignored, so startup still continues into
		// engine.init.
		try {
			FileOutputStream dummy = openFileOutput("dummy", Context.MODE_PRIVATE);
			dummy.close();
		} catch (FileNotFoundException e1) {
		} catch (IOException e1) {
		}
		engine=new PlumCore();
		engine.init(this);
		Settings.getInstance(getApplicationContext());
		boolean fuzzySupport = Settings.getFuzzySupport();
		int fuzzyCodes = Settings.getFuzzyCodes();
		setFuzzyPinyin(fuzzySupport, fuzzyCodes);
		mIsQwerty=false;
		// Indexed by the *_POS constants. Auto-correct starts at 0 because mIsQwerty stays false
		// until imKeyboardTypeChange reports otherwise.
		params=new byte[] {
			1,
			1,
			1,
			0,
			0,
			1,
			0,
			1,
			0,
            0,
			0,
            1
		};
		if(Settings.isMixCnWithEnEnable()){
			params[MIX_CN_WITH_EN_POS]= 1;
		}
		if(Settings.isAutoCorrectEnable()){
			mAutoCorrect=true;
		}else{
			mAutoCorrect=false;
		}
		engine.PlSetStat(params);
	}
	
	/**
	 * Expands bit i of fuzzyCodes into flag i of 11 flags; for example, codes 5 turn on flags 0
	 * and 2. The native call is skipped when support is unchanged and either off or carrying the
	 * same codes. Since mFuzzySupport starts false, a first call with support off sends nothing.
	 * Turning support off sends all-false flags.
	 */
	void setFuzzyPinyin(boolean fuzzySupport, int fuzzyCodes){
		boolean[] fuzzy=new boolean[11];
		if(fuzzySupport!=mFuzzySupport){
			if(fuzzySupport){
				for(int i=0;i<11;++i){
					fuzzy[i]=((1<<i)&fuzzyCodes)>0;
				}
			}else{
				for(int i=0;i<11;++i){
					fuzzy[i]=false;
				}
			}
			mFuzzySupport=fuzzySupport;
			mFuzzyCodes=fuzzyCodes;
		}else{
			if(!fuzzySupport||fuzzyCodes==mFuzzyCodes){
				return;
			}
			for(int i=0;i<11;++i){
				fuzzy[i]=((1<<i)&fuzzyCodes)>0;
			}
			mFuzzyCodes=fuzzyCodes;
		}
		engine.PlPySetMohu(fuzzy);
	}
	
	/**
	 * Positions other than auto-correct are ignored unless in range and changed, and PlSetStat
	 * always receives the full array.
	 */
	void setEngineParam(int pos, byte param){
		// On a non-qwerty keyboard only the remembered choice changes; the flag reaches params
		// later through imKeyboardTypeChange.
		if(pos==AUTO_CORRECT_POS){
			if(mAutoCorrect != (param>0)){
				mAutoCorrect= (param>0);
				if(mIsQwerty){
					if(mAutoCorrect){
						params[pos]=1;
					}else{
						params[pos]=0;
					}
					engine.PlSetStat(params);
				}
			}
		}else if((pos>=0)&&(pos<PARAMETER_SIZE)&&(params[pos]!=param)){
			params[pos]=param;
			engine.PlSetStat(params);
		}
	}
	/**
	 * Per-binder search state: type selects the input mode for native calls, pyBuf is the last
	 * input buffer, and picker caches candidate strings of the last search.
	 */
	private final IBaiduEngineService.Stub mBinder = new IBaiduEngineService.Stub() {
		private int type=TYPE_PY;
		private CandidatesPicker picker;
		private byte[] pyBuf;

		@Override
		public int getInt() throws RemoteException {
		    return 101203;
		}

        @Override
        public int imSearchByPos(byte[] py,int pos, int pyLen){
            // pos may equal py.length. A null buffer or an out-of-range position returns 0 without
            // touching count.
            if(py==null||pos<0||pos>py.length){
                return 0;
            }
            pyBuf=py;
            count=engine.PlFind(py, pos, type);
            if(count==0){
                return 0;
            }else{
                // With no hits the previous picker stays, but count is 0, so the readers' index
                // checks reject every index.
                picker=new CandidatesPicker(type, py);
                return count;
            }
        }
        
		@Override
		public int imSearch(byte[] py, int pyLen) throws RemoteException {
		    return imSearchByPos(py, 0, pyLen);
		}

		@Override
		public void imResetSearch() throws RemoteException {
			// Clears the buffer and picker but not count.
			pyBuf=null;
			picker=null;
		}

		@Override
		public String imGetPyStr() throws RemoteException {
			return engine.PlGetShow(pyBuf, type);
		}

		@Override
		public String imGetChoiceStr(int choicesIndex) throws RemoteException {
			String choiceStr = null;
			// Gives null for an index outside the current count or one the picker could not fill.
			if (picker != null && choicesIndex >= 0 && choicesIndex < count) {
				CoreString corestr=picker.getCoreString(choicesIndex);
				if(corestr!=null){
					choiceStr = corestr.value;
				}
			}
			return choiceStr;
		}

		@Override
		public int imGetChoiceType(int choicesIndex) throws RemoteException {
			if (picker != null && choicesIndex >= 0 && choicesIndex < count) {
				CoreString corestr=picker.getCoreString(choicesIndex);
				if(corestr!=null)
					return corestr.type;
			}
			// -1 marks that no candidate exists at that index.
			return -1;
		}
		@Override
		public List<String> imGetChoiceStrList(int choicesStart, int choicesNum)
				throws RemoteException {
			List<String> choicesList = new ArrayList<String>();
			if(picker!=null){
				// Stops at count, which the picker may lower while loading, so the list can be
				// shorter than choicesNum.
				for(int i=choicesStart,j=0;i<count&&j<choicesNum;++i,++j){
				 	CoreString corestr=picker.getCoreString(i);
					if(corestr!=null)
						choicesList.add(corestr.value);
				}
			}
			return choicesList;
		}

		@Override
		public int imGetPredictsNum(char[] input, int length)
				throws RemoteException {
			if(input==null||length<0||length>input.length){
				return 0;
			}
			// Predictions replace the search result: count and picker now refer to them and are
			// read with the last search buffer in pyBuf.
			count=engine.PlPyFindLe(input, length);
			picker=new CandidatesPicker(type, pyBuf);
			return count;
		}

		@Override
		public int imGetPredictsNumForStr(String input) throws RemoteException {
			// The fixed buffer is searched first and the same buffer goes to the picker, so
			// candidate reads use it rather than pyBuf.
			engine.PlFind(mCommonPy,0,type);
			count=engine.PlPyGetTi(input);
			picker=new CandidatesPicker(type, mCommonPy);
			return count;
		}

		@Override
		public List<String> imGetPinyinList(byte[] py, int pyLen)
				throws RemoteException {
			pyBuf=py;
			List<String> pinyinList=new ArrayList<String>();
			// Also replaces pyBuf, so later imGetPyStr and picker reads use this buffer. A single
			// CoreString is reused for every entry, and its value is copied out each time.
			int pyListCount=engine.PlGetList(py, type);
			CoreString cs=new CoreString();
			for(int i=0;i<pyListCount;++i){
				engine.PlGetListStr(cs, i,type);
				pinyinList.add(cs.value);
			}
			return pinyinList;
		}

		@Override
		public boolean supportHw() throws RemoteException {
			return PlumCore.nativeSupportHw();
		}

		@Override
		public boolean useEngineT9() throws RemoteException {
			return PlumCore.nativeUseT9();
		}

		@Override
		public int[] imGetChoiceInfo(int index) throws RemoteException {
			int[] choiceInfo=null;
			// The index is checked against count only; no picker is needed here.
			if(index>=0&&index<count){
				choiceInfo=engine.PlSelInfo(index);
			}
			return choiceInfo;
		}

		@Override
		public boolean imSetInputType(int inputType) throws RemoteException {
			// Changing mode drops the buffer and picker so candidates of the old type are not
			// read; the same type returns false and keeps the state.
			if(inputType!=type){
				imResetSearch();
				type=inputType;
				return true;
			}else{
				return false;
			}
		}

		@Override
		public boolean imPutLemma(String str, int type) throws RemoteException {
			return engine.PlPyAdd(str, type);
		}

		@Override
		public void addUseFrequency(char[] str, int length)
				throws RemoteException {
			if(str==null||length<0||length>str.length){
				return;
			}
			engine.PlPyPull(str, length);
		}

		@Override
		public void imFlush() throws RemoteException {
			engine.PlFlush();
		}

		@Override
		public int[] getSystemInfo() throws RemoteException {
			int[] genInfo = new int[]{0,0};
			// 256 empty entries are preallocated for PlCellGetinfo to fill; only the first
			// cell_count are examined.
			CellInfo[] cellinfo = new CellInfo[256];
			for(int i = 0; i < 256;i++){
				cellinfo[i] = new CellInfo();
			}
			int cell_count = engine.PlCellGetinfo(cellinfo);

			for (int i = 0;i < cell_count;i++)
			{
				// The first cell whose server_guid lies strictly between 100000 and 110000
				// supplies the id and inner version. Otherwise the id comes from PlGetSysver and
				// the version stays 0.
				if (cellinfo[i].server_guid > 100000 && cellinfo[i].server_guid < 110000){
					genInfo[0] = cellinfo[i].server_guid;
					genInfo[1] = cellinfo[i].inner_ver;
					break;
				}
			}
			if( 0 == genInfo[0] ){
				genInfo[0] = engine.PlGetSysver();
			}
			return genInfo;
		}

		@Override
		public int[] getPopularWordVersion() throws RemoteException {
			// Defaults to id 1000 with version 0 when no cell has server_guid 1000.
			int[] popular = new int[]{1000,0};
			CellInfo[] cellinfo = new CellInfo[256];
			for(int i = 0; i < 256;i++){
				cellinfo[i] = new CellInfo();
			}
			int cell_count = engine.PlCellGetinfo(cellinfo);

			for (int i = 0;i < cell_count;i++)
			{
				if (cellinfo[i].server_guid == 1000){
					popular[1] = cellinfo[i].inner_ver;
					break;
				}
			}
			return popular;
		}

		@Override
		public int[] imCellInstall(String file) throws RemoteException {
			int val = engine.PlCellInstall(file);
			int[] rets = new int[] {0, 0};

			// The high byte is masked in place, not shifted: for example, 0x01000005 gives rets[0]
			// 0x01000000 and rets[1] 5.
			rets[0] = val & 0xff000000;
			rets[1] = val & 0x00ffffff;

			return rets;
		}

        @Override
        public void imReload() throws RemoteException {
            // Reruns init, which reloads the core library, rechecks the asset copies and calls
            // PlInit; the binder's search state is left as it was.
            engine.PlClean();
            engine.PlClose();
            engine.init(BaiduEngineService.this);
        }

        @Override
        public int imGetTotalCandidatesNum() throws RemoteException {
            return count;
        }

        @Override
        public void imSetFuzzy(boolean useFuzzy, int fuzzyCodes) throws RemoteException {
            setFuzzyPinyin(useFuzzy,fuzzyCodes);
        }

        @Override
        public void imSetEngineParam(int pos,byte param) {
            setEngineParam(pos,param);
        }

        @Override
        public void imKeyboardTypeChange(boolean qwerty) throws RemoteException {
            // Mirrors setEngineParam: the stored auto-correct choice goes into params as 1 on
            // qwerty and 0 otherwise. PlSetStat is called only while auto-correct is on.
            if(mIsQwerty!=qwerty){
                mIsQwerty=qwerty;
                if(mAutoCorrect){
                    if(qwerty){
                        params[AUTO_CORRECT_POS]=1;
                    }else{
                        params[AUTO_CORRECT_POS]=0;
                    }
                    engine.PlSetStat(params);
                }
            }
        }

        @Override
        public boolean useEngineXT9() throws RemoteException {
            return PlumCore.nativeUseXT9();
        }

        @Override
        public int imDelLemma(List<String> lemmas,int wordLength) {
            if(lemmas==null||wordLength<=0){
                return 0;
            }
            // This local count shadows the shared candidate count, which this method leaves
            // unchanged.
            int count=lemmas.size();
            int deleted=0;
            if (count!=0) {
                // Scans every entry of the given word length with PlGetStr type 1 and records the
                // indices whose text appears in lemmas. The scan stops once there are as many
                // matches as list entries. Deletions then run by those recorded indices in
                // ascending order.
                int total=engine.PlGetCi(wordLength, true);
                byte[] buf=new byte[1];
                CoreString str=new CoreString();
                int[] poses=new int[count];
                for(int i=0;i<total&&deleted<count;++i){
                    engine.PlGetStr(str,i, 1,buf);
                    if(lemmas.contains(str.value)){
                        poses[deleted++]=i;
                    }
                }
                for (int index=0;index<deleted;++index) {
                    engine.PlDelCi(null, poses[index], wordLength, true);
                }
            }
            return deleted;
        }
	};
	
	/**
	 * Cleans, flushes and closes the engine before the service goes away.
	 */
	public void onDestroy(){
		engine.Clean();
		super.onDestroy();
	}
	public IBinder onBind(Intent intent){
		return mBinder;
	}

	/**
	 * Lazily loads candidate strings for one search. It keeps its own type and buffer, so later
	 * mode or buffer changes on the binder do not affect it.
	 */
	class CandidatesPicker{
		public static final int VALVE_SIZE = 20;
		public static final int BATCH_SIZE = 30;
		private List<CoreString> corestrList;
		private int pos;
		private int type;
		private byte[] pyBuf;
		public CandidatesPicker(int type, byte[] pyBuf){
			this.type=type;
			this.pyBuf=pyBuf;
			pos = 0;
			corestrList=new ArrayList<CoreString>();
			batchIfNeed(0);
		}

		public CoreString getCoreString(int pos) {
			batchIfNeed(pos);
			// Returns null when pos lies past the loaded entries, for example after count was cut.
			return pos<this.pos? corestrList.get(pos):null;
		}

		/**
		 * Does nothing once all count entries are loaded, or when more than VALVE_SIZE entries are
		 * already loaded past startPos. Otherwise it fetches at least BATCH_SIZE more and always
		 * reaches startPos. For example, with count 100 and 30 loaded, asking for 45 loads up to
		 * 60; asking for 35 after that loads nothing, since 60 minus 35 is 25.
		 */
		private void batchIfNeed(int startPos) {
			if (pos>=count) {
				return;
			} else if (pos-startPos>VALVE_SIZE) {
				return;
			}
			for (int i=0; pos<count&&(i<BATCH_SIZE||pos<=startPos); ++i) {
				CoreString  corestr=new CoreString();
				engine.PlGetStr(corestr, pos, type, pyBuf);
				// When StringUtils.isEmpty holds for the value, the list ends early and count is
				// cut to the entries loaded so far.
				if(StringUtils.isEmpty(corestr.value)){
					count=pos;
					return;
				}
				++pos;
				corestrList.add(corestr);
			}
		}
	}
}
