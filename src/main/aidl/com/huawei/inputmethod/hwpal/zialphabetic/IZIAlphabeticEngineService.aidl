package com.huawei.inputmethod.hwpal.zialphabetic;

interface IZIAlphabeticEngineService {
    boolean setLanguage(int language);
    int getLanguage();
    boolean addKey(int keyCode);
    boolean deleteKey();
    void choose(String text);
    void addWord(String text);
    String getCandidates();
    void reset();
    boolean keyboardTypeChanged(int language, boolean qwerty);
    boolean addWordForCandidates(String text);
    String getInputs();
    boolean getMoreCand(int maxNum);
}
