/*
 * Stand-in for the XT9 Latin engine, not the real engine: the natives of
 * com.huawei.inputmethod.hwpal.xt9latin.XT9LatinEngine that the Java calls, answering from the
 * small word list in the language's dictionary file (<files>/EN_L.ldb for English, opened by
 * the path the Java passes; format in latinwords.h).
 * Keys: 'a'-'z' and other letters as typed, '1'-'9' phone keys. Candidates: space separated,
 * the typed letters first when they are no word (so the Java adds no raw entry of its own),
 * choose indices count from that first entry. Zhuyin, Cangjie, Japanese and Korean get no
 * typed-letters entry.
 */
#include "latinwords.h"

#define XT9_FN(name) Java_com_huawei_inputmethod_hwpal_xt9latin_XT9LatinEngine_##name

static lw_engine xt9;

static jboolean xt9_load(JNIEnv *env, jint lang, jbyteArray script, jint scriptLen)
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
    xt9.exact = !(lang == 17 || lang == 18 || lang == 224 || lang == 226);
    lw_clear_dict(&xt9, lang);
    return lw_load_file(&xt9, path) >= 0;
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeInitialize)(JNIEnv *env, jobject thiz, jint lang,
        jbyteArray script, jint scriptLen)
{
    xt9.predict = 1;
    xt9.correct = 0;
    xt9.qwerty = 1;
    return xt9_load(env, lang, script, scriptLen);
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeSetLanguage)(JNIEnv *env, jobject thiz, jint lang,
        jbyteArray script, jint scriptLen)
{
    return xt9_load(env, lang, script, scriptLen);
}

JNIEXPORT void JNICALL XT9_FN(nativeShutdown)(JNIEnv *env, jobject thiz)
{
    lw_free(&xt9);
}

JNIEXPORT void JNICALL XT9_FN(nativeReset)(JNIEnv *env, jobject thiz)
{
    lw_reset(&xt9);
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeOpenNextWordPrediction)(JNIEnv *env, jobject thiz,
        jboolean enable)
{
    xt9.predict = enable;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeSetSpellCorrection)(JNIEnv *env, jobject thiz,
        jboolean correct)
{
    xt9.correct = correct;
    return JNI_TRUE;
}

/* the keys typed so far stay; only the order of later lists follows the keyboard */
JNIEXPORT jboolean JNICALL XT9_FN(nativeKeyboardTypeChanged)(JNIEnv *env, jobject thiz,
        jint lang, jboolean qwerty)
{
    xt9.qwerty = qwerty;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeAddKey)(JNIEnv *env, jobject thiz, jint key)
{
    return lw_add_key(&xt9, key);
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeDeleteKey)(JNIEnv *env, jobject thiz)
{
    return lw_delete_key(&xt9);
}

JNIEXPORT jstring JNICALL XT9_FN(nativeGetCandidates)(JNIEnv *env, jobject thiz)
{
    return lw_candidates(env, &xt9);
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeChoose)(JNIEnv *env, jobject thiz, jint index)
{
    return lw_choose(&xt9, index);
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeGetMoreCand)(JNIEnv *env, jobject thiz, jint start)
{
    return lw_more(&xt9, start);
}

JNIEXPORT jint JNICALL XT9_FN(nativeGetCompleteInputLen)(JNIEnv *env, jobject thiz)
{
    return xt9.consumed;
}

/* the typed text is taken as a new word and ends the input */
JNIEXPORT void JNICALL XT9_FN(nativeAddWord)(JNIEnv *env, jobject thiz, jstring word)
{
    jchar buf[LW_MAXWORD] = {0};
    int n = lw_jstring(env, word, buf, LW_MAXWORD);
    if (n <= LW_MAXWORD && lw_commit_text(&xt9, buf, n))
        return;
    lw_reset(&xt9);
}
