/*
 * Stand-in for the T9 Latin engine, not the real engine: the natives of
 * com.huawei.inputmethod.hwpal.t9latin.T9LatinEngine that the Java calls. The three buffers
 * the Java reads from its assets hold small plain lists (format in latinwords.h):
 * Huawei_740_ENlbUN.ldb the words, en.udb the user's words, en.cdb the next-word lines.
 * Keys: 0-9 (the Java maps letters to their phone key), 20 deletes the last key; every key
 * is held, so the Java's input and the engine's stay alike. Candidates: space separated,
 * blank when none; after a choice, the words that follow the chosen one.
 */
#include "latinwords.h"

#define T9_FN(name) Java_com_huawei_inputmethod_hwpal_t9latin_T9LatinEngine_##name
#define T9_KEY_BACKSPACE 20

static lw_engine t9;

static jboolean t9_load(JNIEnv *env, jint lang, jbyteArray ldb, jint ldbSize, jbyteArray udb,
        jint udbSize, jbyteArray cdb, jint cdbSize)
{
    int words;
    lw_clear_dict(&t9, lang);
    t9.predict = 1;
    t9.qwerty = 0;
    words = lw_load_array(env, &t9, ldb, ldbSize, 0);
    lw_load_array(env, &t9, udb, udbSize, 1);
    lw_load_array(env, &t9, cdb, cdbSize, 0);
    return words > 0;
}

JNIEXPORT jboolean JNICALL T9_FN(nativeInitializeExpensive)(JNIEnv *env, jobject thiz,
        jint lang, jbyteArray ldb, jint ldbSize, jbyteArray udb, jint udbSize,
        jbyteArray cdb, jint cdbSize)
{
    return t9_load(env, lang, ldb, ldbSize, udb, udbSize, cdb, cdbSize);
}

JNIEXPORT jboolean JNICALL T9_FN(nativeSetLanguageExpensive)(JNIEnv *env, jobject thiz,
        jint lang, jbyteArray ldb, jint ldbSize, jbyteArray udb, jint udbSize,
        jbyteArray cdb, jint cdbSize)
{
    return t9_load(env, lang, ldb, ldbSize, udb, udbSize, cdb, cdbSize);
}

JNIEXPORT void JNICALL T9_FN(nativeShutdown)(JNIEnv *env, jobject thiz)
{
    lw_free(&t9);
}

JNIEXPORT void JNICALL T9_FN(nativeReset)(JNIEnv *env, jobject thiz)
{
    lw_reset(&t9);
}

JNIEXPORT jboolean JNICALL T9_FN(nativeAddKey)(JNIEnv *env, jobject thiz, jint key)
{
    if (key == T9_KEY_BACKSPACE)
        return lw_delete_key(&t9);
    if (key < 0 || key > 9)
        return JNI_FALSE;
    lw_add_key(&t9, '0' + key);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL T9_FN(nativeGetCandidates)(JNIEnv *env, jobject thiz)
{
    return lw_candidates(env, &t9);
}

JNIEXPORT void JNICALL T9_FN(nativeChoose)(JNIEnv *env, jobject thiz, jint index)
{
    lw_choose(&t9, index);
}
