package com.huawei.inputmethod.hwpal.japanese;

import android.content.Context;

import com.huawei.inputmethod.hwpal.LanguageManage;
import com.huawei.inputmethod.hwpal.LatinEngine;
import com.huawei.inputmethod.hwpal.xt9latin.XT9LatinEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Japanese on the QWERTY keyboard: the letters typed (romaji) become hiragana, and the words of
 * the Japanese dictionary (JA_L.ldb of the Japanese pack, read by an XT9 engine set to Japanese)
 * that begin with that kana are the candidates, after the kana typed. An entry of the dictionary
 * is "kana=word" for a word written in kanji, or the kana word itself; the word is shown.
 */
public class JAPAEngine implements LatinEngine {
    // the langId of Japanese in LanguageManage's table
    private static final int LANG_JAPANESE = 0x100000;
    private static final String VOWELS = "aiueo";
    private static final String SMALL_VOWELS = "ゃぃゅぇょ";
    // a consonant and its kana with a, i, u, e and o
    private static final String[] KANA_ROWS = {
            "", "あいうえお", "k", "かきくけこ", "s", "さしすせそ", "t", "たちつてと",
            "n", "なにぬねの", "h", "はひふへほ", "m", "まみむめも", "y", "やいゆえよ",
            "r", "らりるれろ", "w", "わいうえを", "g", "がぎぐげご", "z", "ざじずぜぞ",
            "d", "だぢづでど", "b", "ばびぶべぼ", "p", "ぱぴぷぺぽ"
    };
    // sh, ch and j: their i kana, with a small ya, yu, ye or yo for the other vowels
    private static final String[] PALATAL_ROWS = { "sh", "し", "ch", "ち", "j", "じ" };
    private static final Map<String, String> ROMAJI = new HashMap<String, String>();

    static {
        for (int row = 0; row < KANA_ROWS.length; row += 2) {
            String consonant = KANA_ROWS[row];
            String kana = KANA_ROWS[row + 1];
            for (int v = 0; v < VOWELS.length(); v++) {
                ROMAJI.put(consonant + VOWELS.charAt(v), kana.substring(v, v + 1));
                // kya, nyu, ryo ...
                if (consonant.length() == 1 && !"yw".contains(consonant)) {
                    ROMAJI.put(consonant + "y" + VOWELS.charAt(v),
                            "" + kana.charAt(1) + SMALL_VOWELS.charAt(v));
                }
            }
        }
        for (int row = 0; row < PALATAL_ROWS.length; row += 2) {
            String kana = PALATAL_ROWS[row + 1];
            for (int v = 0; v < VOWELS.length(); v++) {
                ROMAJI.put(PALATAL_ROWS[row] + VOWELS.charAt(v),
                        v == 1 ? kana : kana + SMALL_VOWELS.charAt(v));
            }
        }
        ROMAJI.put("tsu", "つ");
        ROMAJI.put("fu", "ふ");
        ROMAJI.put("nn", "ん");
    }

    private XT9LatinEngine mEngine;
    // the kana typed, then the letters typed after them that make no kana yet
    private StringBuilder mKana = new StringBuilder();
    private StringBuilder mRomaji = new StringBuilder();
    // mCandidates as the engine names them: "kana=word" or the kana word
    private List<String> mEntries = new ArrayList<String>();
    private List<String> mCandidates = new ArrayList<String>();
    // 1 when the kana typed lead the candidates, the engine's candidates then follow
    private int mInputShown = 0;

    public JAPAEngine(Context ctx) {
        mEngine = new XT9LatinEngine(ctx, LANG_JAPANESE);
    }

    @Override
    public List<String> addKey(int key) {
        mRomaji.append((char) key);
        toKana();
        return search();
    }

    /**
     * Turns the letters typed into kana as far as they go: "kak" gives "か" and keeps "k". An n
     * before a letter no kana of n goes on with is "ん", a doubled consonant a small "っ"; a letter
     * no kana begins with stays as typed.
     */
    private void toKana() {
        while (mRomaji.length() > 0) {
            String romaji = mRomaji.toString();
            String kana = ROMAJI.get(romaji);
            if (kana != null) {
                mKana.append(kana);
                mRomaji.setLength(0);
            } else if (isRomajiStart(romaji)) {
                break;
            } else {
                char first = romaji.charAt(0);
                if (first == 'n') {
                    mKana.append('ん');
                } else if (romaji.length() > 1 && first == romaji.charAt(1)) {
                    mKana.append('っ');
                } else {
                    mKana.append(first);
                }
                mRomaji.deleteCharAt(0);
            }
        }
    }

    private static boolean isRomajiStart(String romaji) {
        for (String key : ROMAJI.keySet()) {
            if (key.startsWith(romaji)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the engine the kana typed again (the letters after them are left out) and takes its
     * words.
     */
    private List<String> search() {
        mEngine.reset();
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < mKana.length(); i++) {
            entries = mEngine.addKey(mKana.charAt(i));
        }
        return show(entries);
    }

    /**
     * The words of the entries, after the kana typed unless one of them is just that.
     */
    private List<String> show(List<String> entries) {
        mEntries = new ArrayList<String>(entries);
        mCandidates = new ArrayList<String>();
        for (String entry : mEntries) {
            mCandidates.add(word(entry));
        }
        String input = getInputString();
        mInputShown = 0;
        if (input.length() > 0 && !mCandidates.contains(input)) {
            mEntries.add(0, input);
            mCandidates.add(0, input);
            mInputShown = 1;
        }
        return mCandidates;
    }

    private static String word(String entry) {
        return entry.substring(entry.indexOf('=') + 1);
    }

    @Override
    public List<String> deleteKey() {
        if (mRomaji.length() > 0) {
            mRomaji.deleteCharAt(mRomaji.length() - 1);
        } else if (mKana.length() > 0) {
            mKana.deleteCharAt(mKana.length() - 1);
        }
        return search();
    }

    /**
     * The input ends; the engine learns the word and the words that follow it are returned.
     */
    @Override
    public List<String> choose(String cdd) {
        int index = mCandidates.indexOf(cdd);
        List<String> next = mEngine.choose(index < 0 ? cdd : mEntries.get(index));
        mKana.setLength(0);
        mRomaji.setLength(0);
        return show(next);
    }

    @Override
    public List<String> getCandidatesForInput(String str) {
        return choose(str);
    }

    /**
     * Appends to the candidates the engine's from fetchStart on, and returns them.
     */
    @Override
    public List<String> getMoreCandidates(int fetchStart) {
        List<String> more = new ArrayList<String>();
        for (String entry : mEngine.getMoreCandidates(fetchStart - mInputShown)) {
            mEntries.add(entry);
            more.add(word(entry));
        }
        mCandidates.addAll(more);
        return more;
    }

    /**
     * Takes the character as typed, without kana or candidates.
     */
    @Override
    public List<String> addChar(int c) {
        mKana.append(mRomaji).append((char) c);
        mRomaji.setLength(0);
        return null;
    }

    @Override
    public List<String> getAlternates(int code) {
        return null;
    }

    @Override
    public boolean hasAlternates(int keyCode) {
        return false;
    }

    @Override
    public void reset() {
        mKana.setLength(0);
        mRomaji.setLength(0);
        mEntries.clear();
        mCandidates.clear();
        mInputShown = 0;
        mEngine.reset();
    }

    @Override
    public void shutdownEngine() {
        mEngine.shutdownEngine();
    }

    @Override
    public void keyboardTypeChanged(int language, boolean numToQwerty) {
        mEngine.keyboardTypeChanged(language, numToQwerty);
    }

    /**
     * Only Japanese is served.
     */
    @Override
    public boolean setLanguage(int lang) {
        return LanguageManage.getEngineLangIdFormLangId(lang) == LanguageManage.XT9_LANG_Japanese;
    }

    @Override
    public String getInputString() {
        return mKana.toString() + mRomaji;
    }

    @Override
    public void setPredictNextWord(boolean enable) {
        mEngine.setPredictNextWord(enable);
    }

    @Override
    public int getLanguage() {
        return mEngine.getLanguage();
    }
}
