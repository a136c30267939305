/*
 * Stand-in for the XT9 Latin engine, not the real engine: the natives of
 * com.huawei.inputmethod.hwpal.xt9latin.XT9LatinEngine that the Java calls, answering from the
 * small word list in the language's dictionary file (<files>/EN_L.ldb for English, <TAG>_L.ldb
 * copied from a language's pack, opened by the path the Java passes; format in latinwords.h).
 * Keys: 'a'-'z' and other letters as typed, '1'-'9' phone keys. Candidates: space separated,
 * the typed letters first when they are no word (so the Java adds no raw entry of its own),
 * choose indices count from that first entry. Zhuyin, Cangjie, Japanese and Korean get no
 * typed-letters entry.
 * Zhuyin (224) and Cangjie (226): the list's entries are "keys=word" (the bopomofo and tones
 * typed, or the Cangjie letters), the words are the candidates; a Zhuyin word may take the
 * first keys only, nativeGetCompleteInputLen then tells how many and the rest stay typed.
 * Korean (18): the jamo typed (initial consonants U+1100.., vowels U+1161..) are composed into
 * syllables, which come first and are searched as the typed letters.
 * Japanese (engine language 17, the XT9LatinEngine inside JAPAEngine) keeps a list of its own
 * beside the one of the other languages; the object's mLanguage tells which one a call is for.
 */
#include "latinwords.h"

#define XT9_FN(name) Java_com_huawei_inputmethod_hwpal_xt9latin_XT9LatinEngine_##name

static lw_engine xt9, xt9ja;

static lw_engine *xt9_of(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID lang = (*env)->GetFieldID(env, cls, "mLanguage", "I");
    return (*env)->GetIntField(env, thiz, lang) == 17 ? &xt9ja : &xt9;
}

static jboolean xt9_load(JNIEnv *env, lw_engine *e, jint lang, jbyteArray script,
        jint scriptLen)
{
    char path[1024];
    int n = 0;
    if (script != NULL) {
        n = (*env)->GetArrayLength(env, script);
        if (scriptLen < n)
            n = scriptLen < 0 ? 0 : scriptLen;
        if (n > (int) sizeof(path) - 1)
            n = sizeof(path) - 1;
        (*env)->GetByteArrayRegion(env, script, 0, n, (jbyte *) path);
    }
    path[n] = '\0';
    e->exact = !(lang == 17 || lang == 18 || lang == 224 || lang == 226);
    e->coded = lang == 224 || lang == 226;
    e->partial = lang == 224;
    lw_clear_dict(e, lang);
    return lw_load_file(e, path) >= 0;
}

/* Korean: the jamo typed; an initial consonant's final form, double finals (the final, its
 * first final, its second initial) and double vowels (the vowel, its two vowels) */
#define KO_LANG 18
static jchar ko_keys[LW_MAXIN];
static int ko_n;
static const unsigned char ko_final[19] = {
    1, 2, 4, 7, 0, 8, 16, 17, 0, 19, 20, 21, 22, 0, 23, 24, 25, 26, 27
};
static const unsigned char ko_pairs[11][3] = {
    {3, 1, 9}, {5, 4, 12}, {6, 4, 18}, {9, 8, 0}, {10, 8, 6}, {11, 8, 7}, {12, 8, 9},
    {13, 8, 16}, {14, 8, 17}, {15, 8, 18}, {18, 17, 9}
};
static const unsigned char ko_vowels[7][3] = {
    {9, 8, 0}, {10, 8, 1}, {11, 8, 20}, {14, 13, 4}, {15, 13, 5}, {16, 13, 20}, {19, 18, 20}
};
/* an initial consonant alone, as a compatibility jamo U+3130 + n */
static const unsigned char ko_alone[19] = {
    1, 2, 4, 7, 8, 9, 17, 18, 19, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30
};

static int ko_flush(jchar *out, int n, int l, int v, int t)
{
    if (l >= 0 && v >= 0)
        out[n++] = (jchar) (0xAC00 + (l * 21 + v) * 28 + t);
    else if (l >= 0)
        out[n++] = (jchar) (0x3130 + ko_alone[l]);
    else if (v >= 0)
        out[n++] = (jchar) (0x314F + v);
    return n;
}

/* composes the jamo into syllables (out holds at least n chars); returns their number */
static int ko_compose(const jchar *keys, int nkeys, jchar *out)
{
    int i, k, n = 0, l = -1, v = -1, t = 0;
    for (i = 0; i < nkeys; i++) {
        int c = keys[i];
        if (c >= 0x1100 && c <= 0x1112) {
            c -= 0x1100;
            if (l >= 0 && v >= 0 && t == 0 && ko_final[c]) {
                t = ko_final[c];
                continue;
            }
            for (k = 0; t && k < 11 && !(ko_pairs[k][1] == t && ko_pairs[k][2] == c); k++)
                ;
            if (t && k < 11) {
                t = ko_pairs[k][0];
                continue;
            }
            n = ko_flush(out, n, l, v, t);
            l = c;
            v = -1;
            t = 0;
        } else if (c >= 0x1161 && c <= 0x1175) {
            c -= 0x1161;
            for (k = 0; v >= 0 && t == 0 && k < 7
                    && !(ko_vowels[k][1] == v && ko_vowels[k][2] == c); k++)
                ;
            if (v >= 0 && t == 0 && k < 7) {
                v = ko_vowels[k][0];
            } else if (l >= 0 && v < 0) {
                v = c;
            } else if (t) {
                /* the last consonant begins the next syllable */
                int next = -1;
                for (k = 0; k < 11 && ko_pairs[k][0] != t; k++)
                    ;
                if (k < 11) {
                    next = ko_pairs[k][2];
                    t = ko_pairs[k][1];
                } else {
                    while (ko_final[++next] != t)
                        ;
                    t = 0;
                }
                n = ko_flush(out, n, l, v, t);
                l = next;
                v = c;
                t = 0;
            } else {
                n = ko_flush(out, n, l, v, t);
                l = -1;
                v = c;
            }
        } else {
            n = ko_flush(out, n, l, v, t);
            l = v = -1;
            t = 0;
            out[n++] = (jchar) keys[i];
        }
    }
    return ko_flush(out, n, l, v, t);
}

/* the syllables typed lead the candidates, once; the Java shows the first as the text typed */
static jboolean ko_search(lw_engine *e)
{
    int i, k = 0;
    e->nin = ko_compose(ko_keys, ko_n, e->in);
    lw_search(e);
    for (i = 0; i < e->ncand; i++) {
        lw_word *w = &e->words[e->cand[i]];
        if (w->len != e->nin || memcmp(w->text, e->in, e->nin * sizeof(jchar)) != 0)
            e->cand[k++] = e->cand[i];
    }
    memmove(e->cand + 1, e->cand, k * sizeof(int));
    e->cand[0] = LW_EXACT;
    e->ncand = e->nin > 0 ? k + 1 : 0;
    return e->ncand > 0;
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeInitialize)(JNIEnv *env, jobject thiz, jint lang,
        jbyteArray script, jint scriptLen)
{
    lw_engine *e = xt9_of(env, thiz);
    e->predict = 1;
    e->correct = 0;
    e->qwerty = 1;
    return xt9_load(env, e, lang, script, scriptLen);
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeSetLanguage)(JNIEnv *env, jobject thiz, jint lang,
        jbyteArray script, jint scriptLen)
{
    return xt9_load(env, xt9_of(env, thiz), lang, script, scriptLen);
}

JNIEXPORT void JNICALL XT9_FN(nativeShutdown)(JNIEnv *env, jobject thiz)
{
    lw_free(xt9_of(env, thiz));
}

JNIEXPORT void JNICALL XT9_FN(nativeReset)(JNIEnv *env, jobject thiz)
{
    lw_reset(xt9_of(env, thiz));
    ko_n = 0;
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeOpenNextWordPrediction)(JNIEnv *env, jobject thiz,
        jboolean enable)
{
    xt9_of(env, thiz)->predict = enable;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeSetSpellCorrection)(JNIEnv *env, jobject thiz,
        jboolean correct)
{
    xt9_of(env, thiz)->correct = correct;
    return JNI_TRUE;
}

/* the keys typed so far stay; only the order of later lists follows the keyboard */
JNIEXPORT jboolean JNICALL XT9_FN(nativeKeyboardTypeChanged)(JNIEnv *env, jobject thiz,
        jint lang, jboolean qwerty)
{
    xt9_of(env, thiz)->qwerty = qwerty;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeAddKey)(JNIEnv *env, jobject thiz, jint key)
{
    lw_engine *e = xt9_of(env, thiz);
    if (e->lang != KO_LANG)
        return lw_add_key(e, key);
    if (e->nin == 0)
        ko_n = 0;
    if (ko_n == LW_MAXIN)
        return JNI_FALSE;
    ko_keys[ko_n++] = (jchar) key;
    return ko_search(e);
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeDeleteKey)(JNIEnv *env, jobject thiz)
{
    lw_engine *e = xt9_of(env, thiz);
    if (e->lang != KO_LANG)
        return lw_delete_key(e);
    if (ko_n == 0)
        return JNI_FALSE;
    if (--ko_n == 0)
        lw_reset(e);
    else
        ko_search(e);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL XT9_FN(nativeGetCandidates)(JNIEnv *env, jobject thiz)
{
    return lw_candidates(env, xt9_of(env, thiz));
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeChoose)(JNIEnv *env, jobject thiz, jint index)
{
    return lw_choose(xt9_of(env, thiz), index);
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeGetMoreCand)(JNIEnv *env, jobject thiz, jint start)
{
    return lw_more(xt9_of(env, thiz), start);
}

JNIEXPORT jint JNICALL XT9_FN(nativeGetCompleteInputLen)(JNIEnv *env, jobject thiz)
{
    return xt9_of(env, thiz)->consumed;
}

/* the typed text is taken as a new word and ends the input */
JNIEXPORT void JNICALL XT9_FN(nativeAddWord)(JNIEnv *env, jobject thiz, jstring word)
{
    jchar buf[LW_MAXWORD] = {0};
    int n = lw_jstring(env, word, buf, LW_MAXWORD);
    if (n <= LW_MAXWORD && lw_commit_text(xt9_of(env, thiz), buf, n))
        return;
    lw_reset(xt9_of(env, thiz));
}
