/*
 * Stand-in for libHWColorPen, the pen renderer, not the real renderer: the natives of
 * com.jalmetor.colorpen.HWColorPen that HwCanvas calls. It draws plain ink into the caller's
 * ARGB pixel buffer: each segment a solid line in the pen's colour and width (round ends), the
 * first point after pen up a dot. The colour is the index of the pen colour setting (the colour
 * its row shows, the first one for the blended rows), the width the index of the pen width
 * setting; the style and the transparency are not drawn.
 */
#include <jni.h>

#define PEN_FN(name) Java_com_jalmetor_colorpen_HWColorPen_##name

static const unsigned int PEN_COLORS[] = {
    0xFF0000FF, 0xFF00FF00, 0xFF00FFFF, 0xFFFF0000, 0xFFFF00FF, 0xFFFFFF00, 0xFF000000,
    0xFF000080, 0xFF008000, 0xFF008080, 0xFF800000, 0xFF800080, 0xFF808000, 0xFFC0C0C0,
    0xFF808080, 0xFF0000FF, 0xFF0032FF, 0xFF0060FF, 0xFF00FFAE, 0xFF19C7F9, 0xFF7186DF,
    0xFF496E4E, 0xFF8CF8F7, 0xFFF8E88C, 0xFFDF039F, 0xFFBDB7B8, 0xFF000000, 0xFF236A0C
};
#define PEN_COLOR_COUNT (int) (sizeof(PEN_COLORS) / sizeof(PEN_COLORS[0]))

static int width, height;
static unsigned int color = 0xFF0000FF;
static int radius = 1;
/* The last point drawn; -1 after pen up. */
static int lastX = -1, lastY = -1;

JNIEXPORT jboolean JNICALL PEN_FN(initializeEx)(JNIEnv *env, jclass clazz, jint w, jint h, jintArray pixels)
{
    width = w;
    height = h;
    lastX = lastY = -1;
    return w > 0 && h > 0;
}

JNIEXPORT void JNICALL PEN_FN(setPen)(JNIEnv *env, jclass clazz, jint colorType, jint style, jint colorIndex,
        jint widthIndex, jint transparency)
{
    color = PEN_COLORS[colorIndex >= 0 && colorIndex < PEN_COLOR_COUNT ? colorIndex : 0];
    /* Width indices 0..4 give lines 2, 4, 6, 8 and 10 pixels wide. */
    radius = widthIndex < 0 ? 1 : widthIndex + 1;
}

static void dot(jint *px, int cx, int cy)
{
    int x, y;
    for (y = cy - radius; y <= cy + radius; y++) {
        for (x = cx - radius; x <= cx + radius; x++) {
            if (x >= 0 && y >= 0 && x < width && y < height
                    && (x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius) {
                px[y * width + x] = (jint) color;
            }
        }
    }
}

static int clamp(int v, int max)
{
    return v < 0 ? 0 : (v > max ? max : v);
}

/* Draws from the last point to (x, y), or a dot at a first point; (-1, -1) lifts the pen. The
   rectangle [left, top, right, bottom) drawn goes to rect (empty for pen up). */
JNIEXPORT void JNICALL PEN_FN(drawLine)(JNIEnv *env, jclass clazz, jint x, jint y, jintArray rect, jintArray pixels)
{
    jint r[4] = {0, 0, 0, 0};
    if (x >= 0 && y >= 0 && width > 0) {
        int fromX = lastX < 0 ? x : lastX, fromY = lastX < 0 ? y : lastY;
        int dx = x - fromX, dy = y - fromY;
        int steps = (dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy) ? (dx < 0 ? -dx : dx) : (dy < 0 ? -dy : dy);
        int i;
        jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
        if (px == NULL) {
            return;
        }
        for (i = 0; i <= steps; i++) {
            dot(px, fromX + (steps == 0 ? 0 : dx * i / steps), fromY + (steps == 0 ? 0 : dy * i / steps));
        }
        (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
        r[0] = clamp((fromX < x ? fromX : x) - radius, width);
        r[1] = clamp((fromY < y ? fromY : y) - radius, height);
        r[2] = clamp((fromX > x ? fromX : x) + radius + 1, width);
        r[3] = clamp((fromY > y ? fromY : y) + radius + 1, height);
        lastX = x;
        lastY = y;
    } else {
        lastX = lastY = -1;
    }
    (*env)->SetIntArrayRegion(env, rect, 0, 4, r);
}
