/*
 * Declares methods and holds no code of its own. Callers pass in text, chars, keys or a chosen
 * string and receive string lists back. They can also set and read the language, switch keyboard
 * type, reset the engine or shut it down.
 */
package com.huawei.inputmethod.hwpal;

import java.util.List;

public interface LatinEngine {
    List<String> getCandidatesForInput(String str);

    List<String> addChar(int c);

    List<String> deleteKey();

    List<String> addKey(int key);

    List<String> choose(String str);

    List<String> getMoreCandidates(int count);

    List<String> getAlternates(int code);

    boolean hasAlternates(int keyCode);
    
    void reset();
    
    void shutdownEngine();

    void keyboardTypeChanged(int language, boolean numToQwerty);
    
    boolean setLanguage(int lang);

    String getInputString();

    void setPredictNextWord(boolean enable);
    int getLanguage();
}
