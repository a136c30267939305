package com.huawei.inputmethod.hwpal;

interface IHandWritingService {
    void initHwEngine();
    void uninitHwEngine();
    void hwSetLangId(int langcode);
    int hwGetLangId();
    void hwSetRange(int rangeid);
    int hwRecognize(in int[] tracks, int cnt);
    String hwGetChoice(int id);
    List<String> hwGetChoiceList(int choices_start, int choices_num);
    int hwGetPredictsNum(String fixed_str);
    String hwGetPredictItem(int predictNo);
    List<String> hwGetPredictList(int predicts_start, int predicts_num);
}
