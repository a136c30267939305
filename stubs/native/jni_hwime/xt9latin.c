/*
 * Stand-in for the XT9 Latin engine, not the real engine: the natives of
 * com.huawei.inputmethod.hwpal.xt9latin.XT9LatinEngine that the Java calls, answering from the
 * small word list in the language's dictionary file (<files>/EN_L.ldb for English, opened by
 * the path the Java passes; format in latinwords.h).
 * Keys: 'a'-'z' and other letters as typed, '1'-'9' phone keys. Candidates: space separated,
 * the typed letters first when they are no word (so the Java adds no raw entry of its own),
 * choose indices count from that first entry. Zhuyin, Cangjie, Japanese and Korean get no
 * typed-letters entry.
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
    lw_clear_dict(e, lang);
    return lw_load_file(e, path) >= 0;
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
    return lw_add_key(xt9_of(env, thiz), key);
}

JNIEXPORT jboolean JNICALL XT9_FN(nativeDeleteKey)(JNIEnv *env, jobject thiz)
{
    return lw_delete_key(xt9_of(env, thiz));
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
