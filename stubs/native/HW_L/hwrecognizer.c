/*
 * Stand-in for the handwriting recognizer, not the real engine: the natives of
 * com.huawei.inputmethod.hwpal.HandWritingService that the app calls, built as the library that
 * the handwriting pack stand-in carries as its asset HW_L.ldb. It reads the strokes it is given
 * (pairs x,y; -1,0 ends a stroke, -1,-1 the whole) and names each stroke by its direction from
 * its first point to its last: H across, V down, L falling to the left, R falling to the right,
 * D a dot. The candidates are the characters of a small table written with exactly those
 * strokes, then those whose strokes begin with them; none when the table knows no such strokes.
 * Language 0 answers simplified characters, any other traditional ones. After a character, a
 * few words that often follow it are the predictions.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define HW_FN(name) Java_com_huawei_inputmethod_hwpal_HandWritingService_##name
#define MAX_STROKES 32
#define MAX_CHOICES 32
#define DOT_SIZE 8

typedef struct {
    const char *strokes;
    const char *simplified;
    const char *traditional;
} hw_char;

static const hw_char CHARS[] = {
    {"H", "一", "一"}, {"HH", "二", "二"}, {"HHH", "三", "三"}, {"HV", "十", "十"},
    {"V", "丨", "丨"}, {"LR", "人", "人"}, {"LR", "八", "八"}, {"LR", "入", "入"},
    {"HLR", "大", "大"}, {"HVH", "土", "土"}, {"HVH", "工", "工"}, {"HHVH", "王", "王"},
    {"HHV", "干", "干"}, {"HVLR", "木", "木"}, {"VRH", "口", "口"}, {"VHH", "上", "上"},
    {"HVD", "下", "下"}, {"VLR", "小", "小"}, {"LRV", "个", "個"}, {"HL", "厂", "廠"},
    {"DHL", "广", "廣"}
};
#define CHAR_COUNT (int) (sizeof(CHARS) / sizeof(CHARS[0]))

/* What follows a character: its simplified and traditional forms, then the words of each. */
typedef struct {
    const char *simplified;
    const char *traditional;
    const char *next_simplified;
    const char *next_traditional;
} hw_next;

static const hw_next NEXT[] = {
    {"一", "一", "个 下 起 样", "個 下 起 樣"}, {"二", "二", "十 月", "十 月"},
    {"三", "三", "个 月 天", "個 月 天"}, {"十", "十", "分 年", "分 年"},
    {"人", "人", "们 民", "們 民"}, {"大", "大", "家 学", "家 學"}, {"上", "上", "海 面", "海 面"},
    {"下", "下", "午 面", "午 面"}, {"小", "小", "时 学", "時 學"}, {"口", "口", "语", "語"},
    {"王", "王", "国", "國"}, {"工", "工", "作 人", "作 人"}, {"个", "個", "人", "人"}
};
#define NEXT_COUNT (int) (sizeof(NEXT) / sizeof(NEXT[0]))

static int lang;
static const char *choices[MAX_CHOICES];
static int choiceCount;
static char predicts[64];
static const char *predictItems[16];
static int predictCount;

JNIEXPORT void JNICALL HW_FN(nativeHwInitEngine)(JNIEnv *env, jclass clazz)
{
    choiceCount = 0;
    predictCount = 0;
}

JNIEXPORT void JNICALL HW_FN(nativeHwUninitEngine)(JNIEnv *env, jclass clazz)
{
    choiceCount = 0;
    predictCount = 0;
}

JNIEXPORT void JNICALL HW_FN(nativeHwSetLangId)(JNIEnv *env, jclass clazz, jint langcode)
{
    lang = langcode;
}

static char direction(int x0, int y0, int x1, int y1)
{
    int dx = x1 - x0, dy = y1 - y0;
    int ax = abs(dx), ay = abs(dy);
    if (ax < DOT_SIZE && ay < DOT_SIZE) {
        return 'D';
    }
    if (ax >= 2 * ay) {
        return 'H';
    }
    if (ay >= 2 * ax) {
        return 'V';
    }
    return dx < 0 ? 'L' : 'R';
}

static const char *form(const hw_char *c)
{
    return lang == 0 ? c->simplified : c->traditional;
}

/* Reads the strokes (cnt ints, or up to the -1,-1 terminator when cnt < 0) and fills choices. */
JNIEXPORT jint JNICALL HW_FN(nativeHwRecognize)(JNIEnv *env, jclass clazz, jintArray tracks, jint cnt)
{
    char strokes[MAX_STROKES + 1];
    int n = 0, i, len = (*env)->GetArrayLength(env, tracks);
    int startX = -1, startY = -1, lastX = -1, lastY = -1;
    jint *t = (*env)->GetIntArrayElements(env, tracks, NULL);
    if (t == NULL) {
        return 0;
    }
    if (cnt >= 0 && cnt < len) {
        len = cnt;
    }
    for (i = 0; i + 1 < len; i += 2) {
        int x = t[i], y = t[i + 1];
        if (x == -1 && (y == 0 || y == -1)) {
            if (startX >= 0 && n < MAX_STROKES) {
                strokes[n++] = direction(startX, startY, lastX, lastY);
            }
            startX = -1;
            if (y == -1) {
                break;
            }
        } else {
            if (startX < 0) {
                startX = x;
                startY = y;
            }
            lastX = x;
            lastY = y;
        }
    }
    (*env)->ReleaseIntArrayElements(env, tracks, t, JNI_ABORT);
    strokes[n] = '\0';

    choiceCount = 0;
    predictCount = 0;
    if (n == 0) {
        return 0;
    }
    for (i = 0; i < CHAR_COUNT && choiceCount < MAX_CHOICES; i++) {
        if (strcmp(CHARS[i].strokes, strokes) == 0) {
            choices[choiceCount++] = form(&CHARS[i]);
        }
    }
    for (i = 0; i < CHAR_COUNT && choiceCount < MAX_CHOICES; i++) {
        if (strlen(CHARS[i].strokes) > (size_t) n && strncmp(CHARS[i].strokes, strokes, n) == 0) {
            choices[choiceCount++] = form(&CHARS[i]);
        }
    }
    return choiceCount;
}

JNIEXPORT jstring JNICALL HW_FN(nativeHwGetChoice)(JNIEnv *env, jclass clazz, jint id)
{
    return id >= 0 && id < choiceCount ? (*env)->NewStringUTF(env, choices[id]) : NULL;
}

/* The predictions after the last character of fixed_str; their number. */
JNIEXPORT jint JNICALL HW_FN(nativeHwGetPredictsNum)(JNIEnv *env, jclass clazz, jstring fixed)
{
    const char *s;
    size_t end, start;
    int i;
    predictCount = 0;
    if (fixed == NULL) {
        return 0;
    }
    s = (*env)->GetStringUTFChars(env, fixed, NULL);
    end = strlen(s);
    start = end;
    while (start > 0 && ((unsigned char) s[start - 1] & 0xC0) == 0x80) {
        start--;
    }
    if (start > 0) {
        start--;
    }
    for (i = 0; i < NEXT_COUNT && end > 0; i++) {
        const char *next;
        char *item;
        if (strcmp(NEXT[i].simplified, s + start) != 0 && strcmp(NEXT[i].traditional, s + start) != 0) {
            continue;
        }
        next = lang == 0 ? NEXT[i].next_simplified : NEXT[i].next_traditional;
        strncpy(predicts, next, sizeof(predicts) - 1);
        predicts[sizeof(predicts) - 1] = '\0';
        for (item = strtok(predicts, " "); item != NULL && predictCount < 16; item = strtok(NULL, " ")) {
            predictItems[predictCount++] = item;
        }
        break;
    }
    (*env)->ReleaseStringUTFChars(env, fixed, s);
    return predictCount;
}

JNIEXPORT jstring JNICALL HW_FN(nativeHwGetPredictItem)(JNIEnv *env, jclass clazz, jint predictNo)
{
    return predictNo >= 0 && predictNo < predictCount ? (*env)->NewStringUTF(env, predictItems[predictNo]) : NULL;
}
