/*
 * Stand-in, not a real engine: the word-list code (static inline, so each file that includes
 * it has its own copy and no name is exported) shared by the small stand-ins of the three
 * Latin word engines (xt9latin.c, t9latin.c, zialphabetic.c). Each of them keeps one lw_engine.
 *
 * Data (the dictionary files the Java opens): UTF-8 text, one entry a line, '#' starts a
 * comment line, a NUL byte ends the data.
 *   word freq             a word and its frequency (1 when left out)
 *   word: next next ...   the words predicted after word is chosen
 *   keys=word freq        for a language whose words are typed as codes (Zhuyin, Cangjie:
 *                         lw_engine.coded): the keys that type the word, and the word shown
 * Keys: a letter stands for itself (case folded), '2'-'9' for the letters of that phone key
 * (2=abc ... 9=wxyz), '1' for an apostrophe or a punctuation mark, '0' for nothing.
 * Candidates: the words the keys begin, by frequency (on the 9-key keyboard words of the typed
 * length first), then with spell correction on the words one edit away from the input; ahead of
 * them the typed letters themselves when asked for, when some word matches, the letters are no
 * word themselves and hold no digit; where words may take part of the keys (Zhuyin:
 * lw_engine.partial), last the words whose keys begin the input, and choosing one keeps the
 * keys after them. Choosing learns the word; next words follow a choice.
 * Words chosen or added are kept when a language is loaded again, for that language only.
 */
#ifndef LATINWORDS_H
#define LATINWORDS_H

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LW_MAXWORD 32
#define LW_MAXIN 64
#define LW_MAXCAND 64
#define LW_MAXNEXT 8
#define LW_EXACT (-1)
#define LW_USER_FREQ 100
#define LW_LEARN_FREQ 50

typedef struct {
    jchar text[LW_MAXWORD];
    int len;
    jchar shown[LW_MAXWORD];    /* the word of a coded entry, whose text holds its keys */
    int nshown;
    int freq;
    int user;                   /* added or learned: kept when a language is loaded */
    int lang;                   /* the language it belongs to */
    int next[LW_MAXNEXT];       /* words predicted after this one */
    int nnext;
} lw_word;

typedef struct {
    lw_word *words;
    int nwords, cap;
    jchar in[LW_MAXIN];
    int nin;                    /* keys held; past LW_MAXIN they are only counted */
    int cand[LW_MAXCAND];       /* word indices, LW_EXACT for the typed letters */
    int ncand, start;
    int consumed;               /* keys used by the last choice */
    int lang, exact, predict, correct, qwerty, coded, partial;
} lw_engine;

static inline int lw_fold(int c)
{
    if ((c >= 'A' && c <= 'Z') || (c >= 0xC0 && c <= 0xDE && c != 0xD7)
            || (c >= 0x391 && c <= 0x3AB && c != 0x3A2) || (c >= 0x410 && c <= 0x42F))
        return c + 32;
    if (c >= 0x400 && c <= 0x40F)
        return c + 80;
    return c;
}

static inline int lw_match(int key, int ch)
{
    static const char *const keys[10] = {
        "", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"
    };
    ch = lw_fold(ch);
    if (key >= '2' && key <= '9')
        return ch >= 'a' && ch <= 'z' && strchr(keys[key - '0'], ch) != NULL;
    if (key == '1')
        return ch > ' ' && ch < 0x7F && !(ch >= '0' && ch <= '9') && !(ch >= 'a' && ch <= 'z');
    if (key == '0')
        return 0;
    return lw_fold(key) == ch;
}

/* the entry of text s (and for a coded entry the word shown), or -1 */
static inline int lw_find_shown(lw_engine *e, const jchar *s, int n, const jchar *shown, int m)
{
    int i, k;
    for (i = 0; i < e->nwords; i++) {
        lw_word *w = &e->words[i];
        if (w->len != n || w->lang != e->lang || w->nshown != m
                || (m > 0 && memcmp(w->shown, shown, m * sizeof(jchar)) != 0))
            continue;
        for (k = 0; k < n && lw_fold(w->text[k]) == lw_fold(s[k]); k++)
            ;
        if (k == n)
            return i;
    }
    return -1;
}

static inline int lw_find(lw_engine *e, const jchar *s, int n)
{
    return lw_find_shown(e, s, n, NULL, 0);
}

static inline int lw_add_shown(lw_engine *e, const jchar *s, int n, const jchar *shown, int m,
        int freq, int user)
{
    int i;
    lw_word *w;
    if (n <= 0 || n > LW_MAXWORD || m > LW_MAXWORD)
        return -1;
    i = lw_find_shown(e, s, n, shown, m);
    if (i >= 0) {
        w = &e->words[i];
        if (freq > w->freq)
            w->freq = freq;
        w->user |= user;
        return i;
    }
    if (e->nwords == e->cap) {
        int cap = e->cap ? e->cap * 2 : 1024;
        lw_word *p = realloc(e->words, cap * sizeof(lw_word));
        if (!p)
            return -1;
        e->words = p;
        e->cap = cap;
    }
    w = &e->words[e->nwords];
    memcpy(w->text, s, n * sizeof(jchar));
    w->len = n;
    if (m > 0)
        memcpy(w->shown, shown, m * sizeof(jchar));
    w->nshown = m;
    w->freq = freq;
    w->user = user;
    w->lang = e->lang;
    w->nnext = 0;
    return e->nwords++;
}

static inline int lw_add(lw_engine *e, const jchar *s, int n, int freq, int user)
{
    return lw_add_shown(e, s, n, NULL, 0, freq, user);
}

static inline void lw_reset(lw_engine *e)
{
    e->nin = 0;
    e->ncand = 0;
    e->start = 0;
}

/* drops what the language files brought, keeps the user's words and turns to language lang */
static inline void lw_clear_dict(lw_engine *e, int lang)
{
    int i, n = 0;
    for (i = 0; i < e->nwords; i++) {
        if (e->words[i].user) {
            e->words[n] = e->words[i];
            e->words[n++].nnext = 0;
        }
    }
    e->nwords = n;
    e->lang = lang;
    lw_reset(e);
}

static inline void lw_free(lw_engine *e)
{
    free(e->words);
    e->words = NULL;
    e->nwords = e->cap = 0;
    lw_reset(e);
}

static inline int lw_utf8(const unsigned char **pp, const unsigned char *end)
{
    const unsigned char *p = *pp;
    int c = *p++;
    if (c >= 0xE0 && c < 0xF0 && end - p >= 2) {
        c = ((c & 0x0F) << 12) | ((p[0] & 0x3F) << 6) | (p[1] & 0x3F);
        p += 2;
    } else if (c >= 0xC0 && c < 0xE0 && end - p >= 1) {
        c = ((c & 0x1F) << 6) | (p[0] & 0x3F);
        p += 1;
    } else if (c >= 0x80) {
        c = '?';
    }
    *pp = p;
    return c;
}

/* parses size bytes of list data; returns the number of entries read */
static inline int lw_load(lw_engine *e, const unsigned char *p, int size, int user)
{
    const unsigned char *end = p + size;
    int entries = 0;
    while (p < end && *p) {
        const unsigned char *eol = p;
        jchar tok[LW_MAXWORD + 1];
        int ntok = 0, head = -1, word = -1;
        while (eol < end && *eol && *eol != '\n')
            eol++;
        if (*p == '#') {
            p = eol;
        }
        while (p < eol) {
            int n = 0;
            while (p < eol && (*p == ' ' || *p == '\t' || *p == '\r'))
                p++;
            if (p >= eol)
                break;
            while (p < eol && *p != ' ' && *p != '\t' && *p != '\r') {
                int c = lw_utf8(&p, eol);
                if (n <= LW_MAXWORD)
                    tok[n++] = (jchar) c;
            }
            if (n > LW_MAXWORD)
                n = 0;
            if (ntok == 0 && n > 1 && tok[n - 1] == ':') {
                head = lw_add(e, tok, n - 1, 1, 0);
            } else if (ntok == 0) {
                int k = 0;
                while (e->coded && k < n && tok[k] != '=')
                    k++;
                word = e->coded && k < n ? lw_add_shown(e, tok, k, tok + k + 1, n - k - 1, 1, user)
                        : lw_add(e, tok, n, 1, user);
            } else if (head >= 0) {
                int next = lw_add(e, tok, n, 1, 0);
                lw_word *h = &e->words[head];
                if (next >= 0 && h->nnext < LW_MAXNEXT)
                    h->next[h->nnext++] = next;
            } else if (word >= 0 && ntok == 1) {
                int k, freq = 0;
                for (k = 0; k < n && tok[k] >= '0' && tok[k] <= '9'; k++)
                    freq = freq * 10 + (tok[k] - '0');
                if (freq > e->words[word].freq)
                    e->words[word].freq = freq;
            }
            ntok++;
        }
        if (head >= 0 || word >= 0)
            entries++;
        p = eol + 1;
    }
    return entries;
}

/* returns -1 when the file cannot be read */
static inline int lw_load_file(lw_engine *e, const char *path)
{
    FILE *f = fopen(path, "rb");
    unsigned char *buf;
    long size;
    int n = -1;
    if (!f)
        return -1;
    if (fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
            && (buf = malloc(size + 1)) != NULL) {
        if (fread(buf, 1, size, f) == (size_t) size)
            n = lw_load(e, buf, (int) size, 0);
        free(buf);
    }
    fclose(f);
    return n;
}

/* parses the first size bytes of a Java byte array; size may be 0 or -1 (nothing read) */
static inline int lw_load_array(JNIEnv *env, lw_engine *e, jbyteArray arr, jint size, int user)
{
    jbyte *buf;
    int n = 0;
    if (arr == NULL || size <= 0)
        return 0;
    if (size > (*env)->GetArrayLength(env, arr))
        size = (*env)->GetArrayLength(env, arr);
    buf = (*env)->GetByteArrayElements(env, arr, NULL);
    if (buf) {
        n = lw_load(e, (const unsigned char *) buf, size, user);
        (*env)->ReleaseByteArrayElements(env, arr, buf, JNI_ABORT);
    }
    return n;
}

/* the first n keys spell the first n letters of w */
static inline int lw_keys(const lw_engine *e, const lw_word *w, int n)
{
    int k;
    if (w->lang != e->lang)
        return 0;
    for (k = 0; k < n; k++) {
        if (!lw_match(e->in[k], w->text[k]))
            return 0;
    }
    return 1;
}

static inline int lw_prefix(const lw_engine *e, const lw_word *w)
{
    return w->len >= e->nin && lw_keys(e, w, e->nin);
}

/* the keys spell w with exactly one key changed, added or left out */
static inline int lw_near(const lw_engine *e, const lw_word *w)
{
    int n = e->nin, m = w->len, i = 0, j = 0, edits = 0;
    if (n - m > 1 || m - n > 1 || w->lang != e->lang)
        return 0;
    while (i < n && j < m) {
        if (lw_match(e->in[i], w->text[j])) {
            i++;
            j++;
            continue;
        }
        if (++edits > 1)
            return 0;
        if (n == m) {
            i++;
            j++;
        } else if (n > m) {
            i++;
        } else {
            j++;
        }
    }
    return edits + (n - i) + (m - j) == 1;
}

static inline void lw_search(lw_engine *e)
{
    int cls[LW_MAXCAND];
    int i, k, limit = LW_MAXCAND - 1;
    e->ncand = 0;
    e->start = 0;
    if (e->nin == 0 || e->nin > LW_MAXIN)
        return;
    for (i = 0; i < e->nwords; i++) {
        lw_word *w = &e->words[i];
        int c, p;
        if (lw_prefix(e, w))
            c = (e->qwerty || w->len == e->nin) ? 0 : 1;
        else if (e->correct && e->nin >= 3 && lw_near(e, w))
            c = 2;
        else if (e->partial && w->len < e->nin && lw_keys(e, w, w->len))
            c = 3;
        else
            continue;
        for (p = e->ncand; p > 0 && (cls[p - 1] > c
                || (cls[p - 1] == c && e->words[e->cand[p - 1]].freq < w->freq)); p--)
            ;
        if (p >= limit)
            continue;
        if (e->ncand < limit)
            e->ncand++;
        for (k = e->ncand - 1; k > p; k--) {
            e->cand[k] = e->cand[k - 1];
            cls[k] = cls[k - 1];
        }
        e->cand[p] = i;
        cls[p] = c;
    }
    if (!e->exact || e->ncand == 0)
        return;
    for (k = 0; k < e->nin; k++) {
        if (e->in[k] >= '0' && e->in[k] <= '9')
            return;
    }
    if (lw_find(e, e->in, e->nin) >= 0)
        return;
    memmove(e->cand + 1, e->cand, e->ncand * sizeof(int));
    e->cand[0] = LW_EXACT;
    e->ncand++;
}

/* adds a key; returns whether any word matches the keys now */
static inline int lw_add_key(lw_engine *e, int key)
{
    if (e->nin < LW_MAXIN)
        e->in[e->nin] = (jchar) key;
    e->nin++;
    lw_search(e);
    return e->ncand > 0;
}

static inline int lw_delete_key(lw_engine *e)
{
    if (e->nin == 0)
        return 0;
    e->nin--;
    lw_search(e);
    return 1;
}

/* the word is used: learned, the input ends and its next words become the candidates */
static inline void lw_commit(lw_engine *e, int word)
{
    lw_word *w = &e->words[word];
    w->freq += LW_LEARN_FREQ;
    w->user = 1;
    if (e->partial && w->len < e->nin && e->nin <= LW_MAXIN) {
        /* the word took the first keys: the rest are searched on */
        e->consumed = w->len;
        e->nin -= w->len;
        memmove(e->in, e->in + w->len, e->nin * sizeof(jchar));
        lw_search(e);
        return;
    }
    e->consumed = e->nin;
    lw_reset(e);
    if (e->predict) {
        memcpy(e->cand, w->next, w->nnext * sizeof(int));
        e->ncand = w->nnext;
    }
}

/* chooses candidate index (counted from the first, whatever page is shown) */
static inline int lw_choose(lw_engine *e, int index)
{
    int word;
    if (index < 0 || index >= e->ncand) {
        e->consumed = e->nin;
        lw_reset(e);
        return 0;
    }
    word = e->cand[index];
    if (word == LW_EXACT)
        word = lw_add(e, e->in, e->nin, LW_USER_FREQ, 1);
    if (word < 0) {
        lw_reset(e);
        return 0;
    }
    lw_commit(e, word);
    return 1;
}

/* the text is used as it stands: a known word is learned, a new one without digits added */
static inline int lw_commit_text(lw_engine *e, const jchar *s, int n)
{
    int k, word = lw_find(e, s, n);
    if (word < 0) {
        for (k = 0; k < n && !(s[k] >= '0' && s[k] <= '9'); k++)
            ;
        if (k == n)
            word = lw_add(e, s, n, LW_USER_FREQ, 1);
    }
    if (word < 0) {
        e->consumed = e->nin;
        lw_reset(e);
        return 0;
    }
    lw_commit(e, word);
    return 1;
}

/* shows the candidates from index start on; false when there are none there */
static inline int lw_more(lw_engine *e, int start)
{
    if (start < 0 || start >= e->ncand)
        return 0;
    e->start = start;
    return 1;
}

/* the candidates from the current start, separated by single spaces */
static inline jstring lw_candidates(JNIEnv *env, const lw_engine *e)
{
    jchar buf[LW_MAXCAND * (LW_MAXIN + 1)];
    int i, n = 0;
    for (i = e->start; i < e->ncand; i++) {
        const jchar *s = e->in;
        int len = e->nin;
        if (e->cand[i] != LW_EXACT) {
            const lw_word *w = &e->words[e->cand[i]];
            s = w->nshown > 0 ? w->shown : w->text;
            len = w->nshown > 0 ? w->nshown : w->len;
        }
        if (n > 0)
            buf[n++] = ' ';
        memcpy(buf + n, s, len * sizeof(jchar));
        n += len;
    }
    return (*env)->NewString(env, buf, n);
}

static inline jstring lw_input(JNIEnv *env, const lw_engine *e)
{
    return (*env)->NewString(env, e->in, e->nin < LW_MAXIN ? e->nin : LW_MAXIN);
}

/* copies at most max chars of a Java string; returns its length */
static inline int lw_jstring(JNIEnv *env, jstring str, jchar *buf, int max)
{
    int n;
    if (str == NULL)
        return 0;
    n = (*env)->GetStringLength(env, str);
    (*env)->GetStringRegion(env, str, 0, n < max ? n : max, buf);
    return n;
}

#endif
