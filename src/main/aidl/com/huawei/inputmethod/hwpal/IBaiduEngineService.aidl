package com.huawei.inputmethod.hwpal;

interface IBaiduEngineService {
    int getInt();
    int imSearchByPos(in byte[] py, int pos, int pyLen);
    int imSearch(in byte[] py, int pyLen);
    void imResetSearch();
    String imGetPyStr();
    String imGetChoiceStr(int choicesIndex);
    int imGetChoiceType(int choicesIndex);
    List<String> imGetChoiceStrList(int choicesStart, int choicesNum);
    int imGetPredictsNum(in char[] input, int length);
    int imGetPredictsNumForStr(String input);
    List<String> imGetPinyinList(in byte[] py, int pyLen);
    boolean supportHw();
    boolean useEngineT9();
    int[] imGetChoiceInfo(int index);
    boolean imSetInputType(int type);
    boolean imPutLemma(String str, int type);
    void addUseFrequency(in char[] str, int length);
    void imFlush();
    int[] getSystemInfo();
    int[] getPopularWordVersion();
    int[] imCellInstall(String file);
    void imReload();
    int imGetTotalCandidatesNum();
    void imSetFuzzy(boolean useFuzzy, int fuzzyCodes);
    void imSetEngineParam(int pos, byte param);
    void imKeyboardTypeChange(boolean qwerty);
    boolean useEngineXT9();
    int imDelLemma(in List<String> lemmas, int id);
}
