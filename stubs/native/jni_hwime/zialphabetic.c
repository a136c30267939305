/*
 * Stand-in for the ZI alphabetic engine, not the real engine: the natives of
 * com.huawei.inputmethod.hwpal.zialphabetic.ZIAlphabeticEngineService that the Java calls,
 * answering from the small word list in the <lang>.uwd buffer the service reads from its
 * assets (en.uwd; format in latinwords.h; a missing file comes as zeros: no words).
 * Keys: 'a'-'z' and other letters as typed, 0xEFF1-0xEFF9 the phone keys '1'-'9', 0xEFFA '0'.
 * Candidates: space separated, the typed letters first when they are no word (Zhuyin and
 * Cangjie excepted); choose, addWord and the next-word list work on the text.
 */
#include "latinwords.h"

#define ZI_FN(name) Java_com_huawei_inputmethod_hwpal_zialphabetic_ZIAlphabeticEngineService_##name
#define ZI_KEY_BASE 0xEFF0
#define ZI_KEY_0 0xEFFA

static lw_engine zi;

static int zi_key(int code)
{
    if (code == ZI_KEY_0)
        return '0';
    if (code > ZI_KEY_BASE && code < ZI_KEY_0)
        return '0' + (code - ZI_KEY_BASE);
    return code;
}

static jboolean zi_load(JNIEnv *env, jint lang, jbyteArray uwd, jint size)
{
    lw_clear_dict(&zi, lang);
    zi.exact = lang != 200 && lang != 201;
    return lw_load_array(env, &zi, uwd, size, 0) > 0;
}

JNIEXPORT jboolean JNICALL ZI_FN(nativeZIInitializeEngine)(JNIEnv *env, jobject thiz,
        jint lang, jbyteArray uwd, jint size)
{
    zi.predict = 1;
    zi.qwerty = 1;
    return zi_load(env, lang, uwd, size);
}

JNIEXPORT jboolean JNICALL ZI_FN(nativeZISetLanguage)(JNIEnv *env, jobject thiz, jint lang,
        jbyteArray uwd, jint size)
{
    return zi_load(env, lang, uwd, size);
}

JNIEXPORT void JNICALL ZI_FN(nativeZIShutdown)(JNIEnv *env, jobject thiz)
{
    lw_free(&zi);
}

JNIEXPORT void JNICALL ZI_FN(nativeZIReset)(JNIEnv *env, jobject thiz)
{
    lw_reset(&zi);
}

JNIEXPORT jboolean JNICALL ZI_FN(nativeZIAddKey)(JNIEnv *env, jobject thiz, jint code)
{
    return lw_add_key(&zi, zi_key(code));
}

JNIEXPORT jboolean JNICALL ZI_FN(nativeZIDeleteKey)(JNIEnv *env, jobject thiz)
{
    return lw_delete_key(&zi);
}

JNIEXPORT jstring JNICALL ZI_FN(nativeZIGetCandidates)(JNIEnv *env, jobject thiz)
{
    return lw_candidates(env, &zi);
}

JNIEXPORT jboolean JNICALL ZI_FN(nativeZIGetMoreCand)(JNIEnv *env, jobject thiz, jint start)
{
    return lw_more(&zi, start);
}

JNIEXPORT jstring JNICALL ZI_FN(nativeZIGetInput)(JNIEnv *env, jobject thiz)
{
    return lw_input(env, &zi);
}

/* the keys typed so far stay; only the order of later lists follows the keyboard */
JNIEXPORT jboolean JNICALL ZI_FN(nativeZIKeyboardTypeChanged)(JNIEnv *env, jobject thiz,
        jint lang, jboolean qwerty)
{
    zi.qwerty = qwerty;
    return JNI_TRUE;
}

/* the chosen text is learned (a new one without digits added) and ends the input */
JNIEXPORT void JNICALL ZI_FN(nativeZIChoose)(JNIEnv *env, jobject thiz, jstring text)
{
    jchar buf[LW_MAXWORD] = {0};
    int n = lw_jstring(env, text, buf, LW_MAXWORD);
    if (n <= LW_MAXWORD && lw_commit_text(&zi, buf, n))
        return;
    lw_reset(&zi);
}

JNIEXPORT void JNICALL ZI_FN(nativeZIAddWord)(JNIEnv *env, jobject thiz, jstring text)
{
    ZI_FN(nativeZIChoose)(env, thiz, text);
}

/* the text replaces the input, one key a char */
JNIEXPORT jboolean JNICALL ZI_FN(nativeZIAddWordForCandidates)(JNIEnv *env, jobject thiz,
        jstring text)
{
    jchar buf[LW_MAXIN];
    int k, n = lw_jstring(env, text, buf, LW_MAXIN);
    lw_reset(&zi);
    for (k = 0; k < n && k < LW_MAXIN; k++)
        zi.in[k] = (jchar) zi_key(buf[k]);
    zi.nin = n;
    lw_search(&zi);
    return zi.ncand > 0;
}
