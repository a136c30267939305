/*
 * Stand-in, not the real engine: a small pinyin engine for the natives of
 * com.baidu.input.PlumCore that BaiduEngineService calls, plus PlumCore's engine flags.
 *
 * Data: plain UTF-8 text files, the paths PlInit is given (PlumCore.init copies them from the
 * assets). A line starting with '#' is a comment; pinyin syllables are joined by '\''.
 *   Hz.bin   pinyin<TAB>characters     characters of that syllable, most frequent first
 *            "#sysver<TAB>N" gives the system dictionary's version (PlGetSysver)
 *   Cz.bin   pin'yin<TAB>word word ... words of that pinyin, most frequent first
 *   Uz.bin   pin'yin<TAB>word<TAB>count  user words and learned uses (written by PlFlush)
 *   En.bin   one English word a line   offered when mixed Chinese/English is on
 *   Cell.bin the installed cells, each "cell<TAB>guid<TAB>version<TAB>name" then Cz.bin lines;
 *            a cell file given to PlCellInstall has the same form.
 * Input (PlFind, PlGetShow, PlGetList): bytes from the position given up to a 0 byte or the end
 * of the array: letters (QWERTY), '2'-'9' (9-key: the letters of that phone key; a letter among
 * the digits is a syllable already chosen), '\'' or '1' as a syllable separator; any other byte
 * ends the input. It is split into syllables (fewest, whole syllables first; a letter standing
 * for its syllable costs more; the last may be unfinished).
 * Candidates: words spanning all syllables, else a sentence built from the best words, then
 * English words (mixed), then words spanning fewer syllables. PlSelInfo(i) = {end: the buffer
 * position after the pinyin candidate i covers, characters, type}. Types (CoreString.type):
 * 0 system, 1 user, 2 sentence, 3 English, 4 prediction.
 * PlGetList: the spellings of the first digit run's leading syllable ("64426": ni mi m n o).
 * Fuzzy pairs (PlPySetMohu) by index: z/zh c/ch s/sh n/l f/h r/l an/ang en/eng in/ing
 * ian/iang uan/uang. PlSetStat flags used: 0/1 learn characters/words, 3 single characters,
 * 5 sentence, 6 mixed Chinese/English, 10 auto-correct (swapped letters).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SYL_LEN 7
#define WORD_SYL 8
#define MAX_IN 64
#define TEXT_LEN 256
#define MAX_CELLS 64
#define MAX_OPTS 32
#define NPATHS 17

enum { P_HZ = 0, P_CZ = 1, P_UZ = 2, P_EN = 5, P_CELL = 9 };
enum { F_WORD = 0, F_LEMMA = 1, F_SINGLE = 3, F_SENTENCE = 5, F_MIX_EN = 6, F_CORRECT = 10 };
enum { T_SYSTEM = 0, T_USER = 1, T_SENTENCE = 2, T_ENGLISH = 3, T_PREDICT = 4 };
enum { K_FULL, K_PART };
enum { M_NONE, M_SEARCH, M_PREDICT, M_USER };

typedef struct {
    char *word;
    short syl[WORD_SYL];
    int nsyl;
    int rank;
    int count;
    int user;
    int cell;
    int deleted;
} Entry;

typedef struct {
    char text[TEXT_LEN];
    int ent;
    int end;
    int nchars;
    int type;
} Cand;

typedef struct {
    int start;
    int end;
    int kind;
    char txt[SYL_LEN];
} Token;

typedef struct {
    int guid;
    int ver;
    int from;
    int count;
    char name[64];
} Cell;

static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;
static const char s_keys[] = "22233344455566677778889999";
static char (*s_syls)[SYL_LEN];
static int s_nsyls, s_sylcap;
static Entry *s_ents;
static int s_nents, s_entcap;
static char **s_en;
static int s_nen, s_encap;
static Cand *s_cands;
static int s_ncands, s_candcap, s_mode, s_pos;
static char s_opts[MAX_OPTS][SYL_LEN];
static int s_nopts;
static Cell s_cells[MAX_CELLS];
static int s_ncells, s_curcell;
static char *s_paths[NPATHS];
static int s_sysver, s_lines;
static jbyte s_stat[12];
static jboolean s_mohu[11];

static void *grow(void *p, int *cap, int n, size_t size)
{
    if (n < *cap) {
        return p;
    }
    *cap = *cap ? *cap * 2 : 256;
    return realloc(p, *cap * size);
}

static char *read_file(const char *path)
{
    FILE *f = path ? fopen(path, "rb") : NULL;
    char *text;
    long len;

    if (!f) {
        return NULL;
    }
    fseek(f, 0, SEEK_END);
    len = ftell(f);
    fseek(f, 0, SEEK_SET);
    text = malloc(len + 1);
    len = (long) fread(text, 1, len, f);
    text[len] = 0;
    fclose(f);
    return text;
}

/* Cuts the next line off *p (in place); NULL at the end. */
static char *next_line(char **p)
{
    char *line = *p, *nl;

    if (!*line) {
        return NULL;
    }
    nl = strchr(line, '\n');
    if (nl) {
        *nl = 0;
        *p = nl + 1;
    } else {
        *p = line + strlen(line);
    }
    nl = strchr(line, '\r');
    if (nl) {
        *nl = 0;
    }
    return line;
}

static int utf8_chars(const char *s)
{
    int n = 0;

    for (; *s; s++) {
        if ((*s & 0xC0) != 0x80) {
            n++;
        }
    }
    return n;
}

/* UTF-16 to UTF-8 (at most TEXT_LEN bytes). */
static void to_utf8(const jchar *in, int len, char *out)
{
    int i, o = 0;

    for (i = 0; i < len && o < TEXT_LEN - 4; i++) {
        jchar c = in[i];
        if (c < 0x80) {
            out[o++] = (char) c;
        } else if (c < 0x800) {
            out[o++] = (char) (0xC0 | (c >> 6));
            out[o++] = (char) (0x80 | (c & 0x3F));
        } else {
            out[o++] = (char) (0xE0 | (c >> 12));
            out[o++] = (char) (0x80 | ((c >> 6) & 0x3F));
            out[o++] = (char) (0x80 | (c & 0x3F));
        }
    }
    out[o] = 0;
}

static int syl_index(const char *s, int add)
{
    int i;

    for (i = 0; i < s_nsyls; i++) {
        if (!strcmp(s_syls[i], s)) {
            return i;
        }
    }
    if (!add || !*s || strlen(s) >= SYL_LEN) {
        return -1;
    }
    s_syls = grow(s_syls, &s_sylcap, s_nsyls, SYL_LEN);
    strcpy(s_syls[s_nsyls], s);
    return s_nsyls++;
}

/* "pin'yin" -> syllable indexes; -1 when malformed. */
static int parse_py(const char *py, short *syl)
{
    char part[SYL_LEN];
    int n = 0, len = 0;

    for (;; py++) {
        if (*py == '\'' || !*py) {
            if (!len || n == WORD_SYL) {
                return -1;
            }
            part[len] = 0;
            syl[n++] = (short) syl_index(part, 1);
            len = 0;
            if (!*py) {
                return n;
            }
        } else if (*py >= 'a' && *py <= 'z' && len < SYL_LEN - 1) {
            part[len++] = *py;
        } else {
            return -1;
        }
    }
}

static void join_py(const Entry *e, char *out)
{
    int j;

    out[0] = 0;
    for (j = 0; j < e->nsyl; j++) {
        if (j) {
            strcat(out, "'");
        }
        strcat(out, s_syls[e->syl[j]]);
    }
}

static int find_entry(const char *word, const short *syl, int nsyl)
{
    int i;

    for (i = 0; i < s_nents; i++) {
        Entry *e = &s_ents[i];
        if (!e->deleted && e->nsyl == nsyl && !memcmp(e->syl, syl, nsyl * sizeof(short))
                && !strcmp(e->word, word)) {
            return i;
        }
    }
    return -1;
}

static int add_entry(const char *word, const short *syl, int nsyl, int rank, int user)
{
    Entry *e;

    s_ents = grow(s_ents, &s_entcap, s_nents, sizeof(Entry));
    e = &s_ents[s_nents];
    memset(e, 0, sizeof(Entry));
    e->word = strdup(word);
    memcpy(e->syl, syl, nsyl * sizeof(short));
    e->nsyl = nsyl;
    e->rank = rank;
    e->user = user;
    e->cell = s_curcell;
    return s_nents++;
}

/* A cell header: a cell of the same guid is replaced. */
static int start_cell(char *line)
{
    char *f[4] = { NULL, NULL, NULL, "" }, *save;
    int n = 0, i, k;

    for (f[n++] = strtok_r(line, "\t", &save); n < 4 && (f[n] = strtok_r(NULL, "\t", &save)); n++) {
    }
    if (n < 3 || atoi(f[1]) <= 0) {
        return -1;
    }
    for (k = 0; k < s_ncells && s_cells[k].guid != atoi(f[1]); k++) {
    }
    if (k == MAX_CELLS) {
        return -1;
    }
    s_cells[k].from = 0;
    if (k == s_ncells) {
        s_ncells++;
    } else {
        s_cells[k].from = s_cells[k].ver;
        for (i = 0; i < s_nents; i++) {
            if (s_ents[i].cell == s_cells[k].guid && !s_ents[i].user) {
                s_ents[i].deleted = 1;
            }
        }
    }
    s_cells[k].guid = atoi(f[1]);
    s_cells[k].ver = atoi(f[2]);
    s_cells[k].count = 0;
    snprintf(s_cells[k].name, sizeof(s_cells[k].name), "%s", f[3] ? f[3] : "");
    s_curcell = s_cells[k].guid;
    return k;
}

/* Loads Hz.bin (hz), Cz.bin and cells, or Uz.bin (user) lines; returns entries added. */
static int load_dict(char *text, int hz, int user)
{
    char *line, *tab, *w, *save;
    short syl[WORD_SYL];
    int nsyl, pos, added = 0, cell = -1, e;

    while ((line = next_line(&text))) {
        s_lines++;
        if (!strncmp(line, "#sysver\t", 8)) {
            s_sysver = atoi(line + 8);
        }
        if (!strncmp(line, "cell\t", 5)) {
            cell = start_cell(line);
            continue;
        }
        tab = strchr(line, '\t');
        if (line[0] == '#' || !tab) {
            continue;
        }
        *tab = 0;
        nsyl = parse_py(line, syl);
        if (nsyl <= 0) {
            continue;
        }
        if (hz) {
            for (w = tab + 1, pos = 0; *w; pos++) {
                char ch[8];
                int len = 1;
                while ((w[len] & 0xC0) == 0x80 && len < 7) {
                    len++;
                }
                memcpy(ch, w, len);
                ch[len] = 0;
                w += len;
                if (ch[0] != ' ') {
                    add_entry(ch, syl, 1, pos * 100000 + s_lines, 0);
                    added++;
                }
            }
        } else if (user) {
            w = strtok_r(tab + 1, "\t", &save);
            if (!w || utf8_chars(w) != nsyl) {
                continue;
            }
            tab = strtok_r(NULL, "\t", &save);
            e = find_entry(w, syl, nsyl);
            if (e < 0) {
                e = add_entry(w, syl, nsyl, 0, 1);
                added++;
            }
            s_ents[e].count = tab ? atoi(tab) : 0;
        } else {
            for (w = strtok_r(tab + 1, " ", &save), pos = 0; w; w = strtok_r(NULL, " ", &save), pos++) {
                if (utf8_chars(w) == nsyl) {
                    add_entry(w, syl, nsyl, pos * 100000 + s_lines, 0);
                    added++;
                    if (cell >= 0) {
                        s_cells[cell].count++;
                    }
                }
            }
        }
    }
    s_curcell = 0;
    return added;
}

static int load_file(int which, int hz, int user)
{
    char *text = read_file(s_paths[which]);
    int n = 0;

    if (text) {
        n = load_dict(text, hz, user);
        free(text);
    }
    return n;
}

static void load_english(void)
{
    char *text = read_file(s_paths[P_EN]), *p = text, *line;

    while (text && (line = next_line(&p))) {
        if (*line && *line != '#') {
            s_en = grow(s_en, &s_encap, s_nen, sizeof(char *));
            s_en[s_nen++] = strdup(line);
        }
    }
    free(text);
}

static void free_all(void)
{
    int i;

    for (i = 0; i < s_nents; i++) {
        free(s_ents[i].word);
    }
    for (i = 0; i < s_nen; i++) {
        free(s_en[i]);
    }
    for (i = 0; i < NPATHS; i++) {
        free(s_paths[i]);
        s_paths[i] = NULL;
    }
    free(s_ents);
    free(s_en);
    free(s_syls);
    free(s_cands);
    s_ents = NULL;
    s_en = NULL;
    s_syls = NULL;
    s_cands = NULL;
    s_nents = s_entcap = s_nen = s_encap = s_nsyls = s_sylcap = 0;
    s_ncands = s_candcap = s_ncells = s_nopts = s_sysver = s_lines = 0;
    s_mode = M_NONE;
}

/* ---- matching ---- */

static int ends(const char *s, const char *tail)
{
    size_t n = strlen(s), t = strlen(tail);

    return n >= t && !strcmp(s + n - t, tail);
}

/* Folds a spelling by the fuzzy pairs that are on. */
static void fold(const char *in, char *out)
{
    static const char *two[3] = { "zh", "ch", "sh" };
    size_t n;
    int i;
    char c = in[0];

    for (i = 0; i < 3; i++) {
        if (s_mohu[i] && !strncmp(in, two[i], 2)) {
            break;
        }
    }
    if (i < 3) {
        out[0] = in[0];
        in += 2;
    } else if (c) {
        if (c == 'h' && s_mohu[4]) {
            c = 'f';
        }
        if (c == 'r' && s_mohu[5]) {
            c = 'l';
        }
        if (c == 'l' && s_mohu[3]) {
            c = 'n';
        }
        out[0] = c;
        in++;
    }
    out[c ? 1 : 0] = 0;
    strcat(out, in);
    n = strlen(out);
    if (ends(out, "iang") ? s_mohu[9] : ends(out, "uang") ? s_mohu[10] : ends(out, "ang") ? s_mohu[6]
            : ends(out, "eng") ? s_mohu[7] : ends(out, "ing") ? s_mohu[8] : 0) {
        out[n - 1] = 0;
    }
}

/* Does syllable s spell t (letters, or digits standing for the letters of their key)? */
static int syl_match(const char *s, const char *t, int prefix)
{
    char a[SYL_LEN + 1], b[SYL_LEN + 1];
    int i, n = (int) strlen(t), digits = 0;

    for (i = 0; i < n; i++) {
        digits |= t[i] < 'a';
    }
    if (digits) {
        if ((int) strlen(s) < n) {
            return 0;
        }
        for (i = 0; i < n; i++) {
            if (t[i] >= 'a' ? s[i] != t[i] : s_keys[s[i] - 'a'] != t[i]) {
                return 0;
            }
        }
        return prefix || !s[n];
    }
    fold(s, a);
    fold(t, b);
    return prefix ? !strncmp(a, b, strlen(b)) : !strcmp(a, b);
}

static int valid(const char *t, int prefix)
{
    int i;

    for (i = 0; i < s_nsyls; i++) {
        if (syl_match(s_syls[i], t, prefix)) {
            return 1;
        }
    }
    return 0;
}

static int is_sep(char c)
{
    return c == '\'' || c == '1';
}

/* Copies the input at pos of buf (lower case) into in; returns its length. */
static int read_input(JNIEnv *env, jbyteArray buf, int pos, char *in)
{
    jbyte b[MAX_IN];
    int len = buf ? (*env)->GetArrayLength(env, buf) : 0, n = 0;

    in[0] = 0;
    if (pos < 0 || pos >= len) {
        return 0;
    }
    len = len - pos < MAX_IN ? len - pos : MAX_IN;
    (*env)->GetByteArrayRegion(env, buf, pos, len, b);
    for (; n < len; n++) {
        char c = (char) b[n];
        if (c >= 'A' && c <= 'Z') {
            c += 'a' - 'A';
        }
        if (!((c >= 'a' && c <= 'z') || (c >= '2' && c <= '9') || is_sep(c))) {
            break;
        }
        in[n] = c;
    }
    in[n] = 0;
    return n;
}

/* Splits in[0..n) into syllables at the least cost; returns the token count. */
static int tokenize(const char *in, int n, Token *toks)
{
    int cost[MAX_IN + 1], from[MAX_IN + 1], kind[MAX_IN + 1];
    char txt[MAX_IN + 1][SYL_LEN];
    int i, len, k, c, kd, last = 0, nt = 0;
    char t[SYL_LEN], sw[SYL_LEN];

    for (i = 0; i <= n; i++) {
        cost[i] = 1 << 20;
    }
    cost[0] = 0;
    for (i = 0; i < n; i++) {
        if (cost[i] == 1 << 20) {
            continue;
        }
        if (is_sep(in[i])) {
            if (cost[i] < cost[i + 1]) {
                cost[i + 1] = cost[i];
                from[i + 1] = -1;
            }
            continue;
        }
        for (len = 1; len < SYL_LEN && i + len <= n && !is_sep(in[i + len - 1]); len++) {
            int digits = 0;
            memcpy(t, in + i, len);
            t[len] = 0;
            for (k = 0; k < len; k++) {
                digits |= t[k] < 'a';
            }
            strcpy(sw, t);
            c = 0;
            kd = K_PART;
            if (valid(t, 0)) {
                c = 2;
                kd = K_FULL;
            } else if (i + len == n && valid(t, 1)) {
                c = 2;
            } else if (len <= 2 && valid(t, 1)) {
                c = 4;
            } else if (s_stat[F_CORRECT] && !digits) {
                for (k = 0; k + 1 < len && !c; k++) {
                    strcpy(sw, t);
                    sw[k] = t[k + 1];
                    sw[k + 1] = t[k];
                    c = valid(sw, 0) ? 3 : 0;
                }
                kd = K_FULL;
            }
            if (c && cost[i] + c < cost[i + len]) {
                cost[i + len] = cost[i] + c;
                from[i + len] = i;
                kind[i + len] = kd;
                strcpy(txt[i + len], sw);
            }
        }
    }
    for (i = n; i > 0 && cost[i] == 1 << 20; i--) {
    }
    last = i;
    for (i = last; i > 0; i = from[i] < 0 ? i - 1 : from[i]) {
        if (from[i] >= 0) {
            nt++;
        }
    }
    for (k = nt, i = last; i > 0; i = from[i] < 0 ? i - 1 : from[i]) {
        if (from[i] >= 0) {
            Token *tk = &toks[--k];
            tk->start = from[i];
            tk->end = i;
            tk->kind = kind[i];
            strcpy(tk->txt, txt[i]);
        }
    }
    return nt;
}

static int match_at(const Entry *e, const Token *t, int first)
{
    int j;

    for (j = 0; j < e->nsyl; j++) {
        if (!syl_match(s_syls[e->syl[j]], t[first + j].txt, t[first + j].kind != K_FULL)) {
            return 0;
        }
    }
    return 1;
}

static int better(int a, int b)
{
    if (s_ents[a].count != s_ents[b].count) {
        return s_ents[a].count > s_ents[b].count;
    }
    return s_ents[a].rank < s_ents[b].rank;
}

static int cmp_ent(const void *a, const void *b)
{
    int x = *(const int *) a, y = *(const int *) b;

    return better(x, y) ? -1 : better(y, x) ? 1 : 0;
}

/* The best word over the most tokens from first on; -1 if none. */
static int best_entry(const Token *t, int first, int nt)
{
    int i, best = -1;

    for (i = 0; i < s_nents; i++) {
        Entry *e = &s_ents[i];
        if (e->deleted || e->nsyl > nt - first || (s_stat[F_SINGLE] && e->nsyl > 1)) {
            continue;
        }
        if ((best < 0 || e->nsyl > s_ents[best].nsyl || (e->nsyl == s_ents[best].nsyl && better(i, best)))
                && match_at(e, t, first)) {
            best = i;
        }
    }
    return best;
}

static void add_cand(const char *text, int ent, int end, int nchars, int type)
{
    Cand *c;
    int i;

    for (i = 0; i < s_ncands; i++) {
        if (!strcmp(s_cands[i].text, text)) {
            return;
        }
    }
    s_cands = grow(s_cands, &s_candcap, s_ncands, sizeof(Cand));
    c = &s_cands[s_ncands++];
    snprintf(c->text, TEXT_LEN, "%s", text);
    c->ent = ent;
    c->end = end;
    c->nchars = nchars;
    c->type = type;
}

/* Adds, best first, the words that match m syllables from token first on. */
static void add_words(const Token *t, int first, int m, int end)
{
    int *idx = malloc(sizeof(int) * (s_nents + 1));
    int i, n = 0;

    for (i = 0; i < s_nents; i++) {
        if (!s_ents[i].deleted && s_ents[i].nsyl == m && match_at(&s_ents[i], t, first)) {
            idx[n++] = i;
        }
    }
    qsort(idx, n, sizeof(int), cmp_ent);
    for (i = 0; i < n; i++) {
        add_cand(s_ents[idx[i]].word, idx[i], end, m, s_ents[idx[i]].user ? T_USER : T_SYSTEM);
    }
    free(idx);
}

static void search(const char *in, int n, int pos)
{
    Token t[MAX_IN];
    int nt = tokenize(in, n, t), m, i, e, english = 1;
    char text[TEXT_LEN];

    if (nt > 0 && nt <= WORD_SYL && (nt == 1 || !s_stat[F_SINGLE])) {
        add_words(t, 0, nt, pos + t[nt - 1].end);
    }
    if (nt > 1 && !s_ncands && s_stat[F_SENTENCE] && !s_stat[F_SINGLE]) {
        text[0] = 0;
        for (i = 0; i < nt && (e = best_entry(t, i, nt)) >= 0; i += s_ents[e].nsyl) {
            strncat(text, s_ents[e].word, TEXT_LEN - 1 - strlen(text));
        }
        if (i == nt) {
            add_cand(text, -1, pos + t[nt - 1].end, utf8_chars(text), T_SENTENCE);
        }
    }
    for (i = 0; i < n; i++) {
        english &= in[i] >= 'a';
    }
    for (i = 0, m = 0; s_stat[F_MIX_EN] && english && n > 0 && i < s_nen && m < 3; i++) {
        if (!strncmp(s_en[i], in, n)) {
            add_cand(s_en[i], -1, pos + n, (int) strlen(s_en[i]), T_ENGLISH);
            m++;
        }
    }
    for (m = (nt - 1 < WORD_SYL ? nt - 1 : WORD_SYL); m >= 1; m--) {
        if (m == 1 || !s_stat[F_SINGLE]) {
            add_words(t, 0, m, pos + t[m - 1].end);
        }
    }
}

/* The composing display of in: syllables joined by '\'', digits spelt by the best words. */
static void show(const char *in, int n, char *out)
{
    Token t[MAX_IN];
    int nt = tokenize(in, n, t), i, j, e, s;

    out[0] = 0;
    for (i = 0; i < nt; i += j) {
        e = best_entry(t, i, nt);
        for (j = 0; j < (e >= 0 ? s_ents[e].nsyl : 1); j++) {
            const char *spell = t[i + j].txt;
            if (e >= 0) {
                spell = s_syls[s_ents[e].syl[j]];
            } else {
                for (s = 0; s < s_nsyls && !syl_match(s_syls[s], spell, 1); s++) {
                }
                spell = s < s_nsyls ? s_syls[s] : spell;
            }
            if (i + j) {
                strcat(out, "'");
            }
            if (strpbrk(t[i + j].txt, "23456789")) {
                strncat(out, spell, strlen(t[i + j].txt));
            } else {
                strcat(out, t[i + j].txt);
            }
        }
    }
    if (nt < 1 || t[nt - 1].end < n) {
        for (i = nt ? t[nt - 1].end : 0; i < n && is_sep(in[i]); i++) {
        }
        if (nt && i < n) {
            strcat(out, "'");
        }
        strcat(out, in + i);
    }
}

/* Words following the end of text (its last 4 characters down to the last one). */
static void predict(const jchar *text, int len)
{
    char ctx[TEXT_LEN];
    int *idx = malloc(sizeof(int) * (s_nents + 1));
    int l, i, n;
    size_t cl;

    for (l = len < 4 ? len : 4; l >= 1; l--) {
        to_utf8(text + len - l, l, ctx);
        cl = strlen(ctx);
        for (i = 0, n = 0; i < s_nents; i++) {
            if (!s_ents[i].deleted && s_ents[i].nsyl > l && !strncmp(s_ents[i].word, ctx, cl)) {
                idx[n++] = i;
            }
        }
        qsort(idx, n, sizeof(int), cmp_ent);
        for (i = 0; i < n; i++) {
            add_cand(s_ents[idx[i]].word + cl, idx[i], 0, s_ents[idx[i]].nsyl - l, T_PREDICT);
        }
    }
    free(idx);
}

/* The syllable of a character: its most frequent reading. */
static int char_syl(const char *ch)
{
    int i, best = -1;

    for (i = 0; i < s_nents; i++) {
        if (!s_ents[i].deleted && s_ents[i].nsyl == 1 && !s_ents[i].user && !strcmp(s_ents[i].word, ch)
                && (best < 0 || s_ents[i].rank < s_ents[best].rank)) {
            best = i;
        }
    }
    return best < 0 ? -1 : s_ents[best].syl[0];
}

/* The entry of a word (a user word is added when new); -1 if a character has no pinyin. */
static int user_word(const char *word)
{
    short syl[WORD_SYL];
    char ch[8];
    int n = 0, len, e;
    const char *w = word;

    while (*w) {
        for (len = 1; (w[len] & 0xC0) == 0x80 && len < 7; len++) {
        }
        memcpy(ch, w, len);
        ch[len] = 0;
        w += len;
        if (n == WORD_SYL || (syl[n] = (short) char_syl(ch)) < 0) {
            return -1;
        }
        n++;
    }
    if (!n) {
        return -1;
    }
    e = find_entry(word, syl, n);
    return e >= 0 ? e : add_entry(word, syl, n, 0, 1);
}

static void clear_list(int mode)
{
    s_ncands = 0;
    s_mode = mode;
}

static void set_core(JNIEnv *env, jobject cs, const char *value, int type)
{
    jclass c = (*env)->GetObjectClass(env, cs);
    jstring s = value ? (*env)->NewStringUTF(env, value) : NULL;

    (*env)->SetObjectField(env, cs, (*env)->GetFieldID(env, c, "value", "Ljava/lang/String;"), s);
    (*env)->SetIntField(env, cs, (*env)->GetFieldID(env, c, "type", "I"), type);
    if (s) {
        (*env)->DeleteLocalRef(env, s);
    }
    (*env)->DeleteLocalRef(env, c);
}

/* ---- JNI ---- */

JNIEXPORT jboolean JNICALL Java_com_baidu_input_PlumCore_PlInit(JNIEnv *env, jobject thiz, jint filenum,
        jobjectArray names, jintArray lengths)
{
    int i, n = names ? (*env)->GetArrayLength(env, names) : 0;
    jboolean ok;

    pthread_mutex_lock(&s_lock);
    free_all();
    for (i = 0; i < n && i < NPATHS; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, names, i);
        if (s) {
            const char *p = (*env)->GetStringUTFChars(env, s, NULL);
            s_paths[i] = strdup(p);
            (*env)->ReleaseStringUTFChars(env, s, p);
            (*env)->DeleteLocalRef(env, s);
        }
    }
    ok = load_file(P_HZ, 1, 0) > 0;
    load_file(P_CZ, 0, 0);
    load_file(P_CELL, 0, 0);
    load_file(P_UZ, 0, 1);
    load_english();
    pthread_mutex_unlock(&s_lock);
    return ok;
}

JNIEXPORT jint JNICALL Java_com_baidu_input_PlumCore_PlFind(JNIEnv *env, jobject thiz, jbyteArray buf,
        jint pos, jint type)
{
    char in[MAX_IN + 1];
    int n, count;

    pthread_mutex_lock(&s_lock);
    clear_list(M_SEARCH);
    s_pos = pos;
    n = read_input(env, buf, pos, in);
    if (type == 1 && n > 0) {
        search(in, n, pos);
    }
    count = s_ncands;
    pthread_mutex_unlock(&s_lock);
    return count;
}

JNIEXPORT void JNICALL Java_com_baidu_input_PlumCore_PlGetStr(JNIEnv *env, jobject thiz, jobject cs,
        jint index, jint type, jbyteArray buf)
{
    pthread_mutex_lock(&s_lock);
    if (cs) {
        int ok = index >= 0 && index < s_ncands;
        set_core(env, cs, ok ? s_cands[index].text : NULL, ok ? s_cands[index].type : 0);
    }
    pthread_mutex_unlock(&s_lock);
}

JNIEXPORT jintArray JNICALL Java_com_baidu_input_PlumCore_PlSelInfo(JNIEnv *env, jobject thiz, jint index)
{
    jintArray arr = NULL;

    pthread_mutex_lock(&s_lock);
    if (index >= 0 && index < s_ncands) {
        jint info[3] = { s_cands[index].end, s_cands[index].nchars, s_cands[index].type };
        arr = (*env)->NewIntArray(env, 3);
        (*env)->SetIntArrayRegion(env, arr, 0, 3, info);
    }
    pthread_mutex_unlock(&s_lock);
    return arr;
}

JNIEXPORT jstring JNICALL Java_com_baidu_input_PlumCore_PlGetShow(JNIEnv *env, jobject thiz, jbyteArray buf,
        jint type)
{
    char in[MAX_IN + 1], out[MAX_IN * 8];
    int len = buf ? (*env)->GetArrayLength(env, buf) : 0;

    pthread_mutex_lock(&s_lock);
    show(in, read_input(env, buf, s_pos < len ? s_pos : 0, in), out);
    pthread_mutex_unlock(&s_lock);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jint JNICALL Java_com_baidu_input_PlumCore_PlGetList(JNIEnv *env, jobject thiz, jbyteArray buf,
        jint type)
{
    char in[MAX_IN + 1], s[SYL_LEN];
    int n, p, run, len, i, k, count;

    pthread_mutex_lock(&s_lock);
    s_nopts = 0;
    n = read_input(env, buf, 0, in);
    for (p = 0; p < n && (in[p] < '2' || in[p] > '9'); p++) {
    }
    for (run = 0; p + run < n && in[p + run] >= '2' && in[p + run] <= '9'; run++) {
    }
    for (len = run < SYL_LEN - 1 ? run : SYL_LEN - 1; len >= 2; len--) {
        for (i = 0; i < s_nsyls && s_nopts < MAX_OPTS; i++) {
            for (k = 0; k < len && s_syls[i][k] && s_keys[s_syls[i][k] - 'a'] == in[p + k]; k++) {
            }
            if (k == len && !s_syls[i][len]) {
                strcpy(s_opts[s_nopts++], s_syls[i]);
            }
        }
    }
    for (k = 0; run > 0 && k < 26 && s_nopts < MAX_OPTS; k++) {
        s[0] = (char) ('a' + k);
        s[1] = 0;
        if (s_keys[k] == in[p] && valid(s, 1)) {
            strcpy(s_opts[s_nopts++], s);
        }
    }
    count = s_nopts;
    pthread_mutex_unlock(&s_lock);
    return count;
}

JNIEXPORT void JNICALL Java_com_baidu_input_PlumCore_PlGetListStr(JNIEnv *env, jobject thiz, jobject cs,
        jint index, jint type)
{
    pthread_mutex_lock(&s_lock);
    if (cs) {
        int ok = index >= 0 && index < s_nopts;
        set_core(env, cs, ok ? s_opts[index] : NULL, ok ? (int) strlen(s_opts[index]) : 0);
    }
    pthread_mutex_unlock(&s_lock);
}

JNIEXPORT jint JNICALL Java_com_baidu_input_PlumCore_PlPyFindLe(JNIEnv *env, jobject thiz, jcharArray buf,
        jint length)
{
    jchar text[MAX_IN];
    int total = buf ? (*env)->GetArrayLength(env, buf) : 0, n, count;

    total = length < total ? length : total;
    n = total < MAX_IN ? total : MAX_IN;
    pthread_mutex_lock(&s_lock);
    clear_list(M_PREDICT);
    if (n > 0) {
        (*env)->GetCharArrayRegion(env, buf, total - n, n, text);
        predict(text, n);
    }
    count = s_ncands;
    pthread_mutex_unlock(&s_lock);
    return count;
}

JNIEXPORT jint JNICALL Java_com_baidu_input_PlumCore_PlPyGetTi(JNIEnv *env, jobject thiz, jstring spell)
{
    int n = spell ? (*env)->GetStringLength(env, spell) : 0, count;
    jchar text[MAX_IN];

    n = n < MAX_IN ? n : MAX_IN;
    pthread_mutex_lock(&s_lock);
    clear_list(M_PREDICT);
    if (n > 0) {
        (*env)->GetStringRegion(env, spell, (*env)->GetStringLength(env, spell) - n, n, text);
        predict(text, n);
    }
    count = s_ncands;
    pthread_mutex_unlock(&s_lock);
    return count;
}

JNIEXPORT void JNICALL Java_com_baidu_input_PlumCore_PlPyPull(JNIEnv *env, jobject thiz, jcharArray buf,
        jint length)
{
    jchar text[MAX_IN];
    char word[TEXT_LEN];
    int n = buf ? (*env)->GetArrayLength(env, buf) : 0, i, k, e = -1;

    n = length < n ? length : n;
    if (n <= 0 || n > MAX_IN) {
        return;
    }
    (*env)->GetCharArrayRegion(env, buf, 0, n, text);
    to_utf8(text, n, word);
    pthread_mutex_lock(&s_lock);
    if (s_stat[n == 1 ? F_WORD : F_LEMMA]) {
        for (i = 0; s_mode == M_SEARCH && i < s_ncands && e < 0; i++) {
            if (s_cands[i].ent >= 0 && !strcmp(s_cands[i].text, word)) {
                e = s_cands[i].ent;
            }
        }
        for (i = 0, k = -1; i < s_nents && e < 0; i++) {
            if (!s_ents[i].deleted && !strcmp(s_ents[i].word, word) && (k < 0 || s_ents[i].rank < s_ents[k].rank)) {
                k = i;
            }
        }
        e = e < 0 ? k : e;
        if (e < 0 && n > 1) {
            e = user_word(word);
        }
        if (e >= 0) {
            s_ents[e].count++;
        }
    }
    pthread_mutex_unlock(&s_lock);
}

JNIEXPORT jboolean JNICALL Java_com_baidu_input_PlumCore_PlPyAdd(JNIEnv *env, jobject thiz, jstring word,
        jint len)
{
    const char *w;
    int e;

    if (!word) {
        return JNI_FALSE;
    }
    w = (*env)->GetStringUTFChars(env, word, NULL);
    pthread_mutex_lock(&s_lock);
    e = user_word(w);
    pthread_mutex_unlock(&s_lock);
    (*env)->ReleaseStringUTFChars(env, word, w);
    return e >= 0;
}

JNIEXPORT jint JNICALL Java_com_baidu_input_PlumCore_PlGetCi(JNIEnv *env, jobject thiz, jint len,
        jboolean all)
{
    int i, count;

    pthread_mutex_lock(&s_lock);
    clear_list(M_USER);
    for (i = 0; i < s_nents; i++) {
        if (s_ents[i].user && !s_ents[i].deleted && (len <= 0 || s_ents[i].nsyl == len)) {
            add_cand(s_ents[i].word, i, 0, s_ents[i].nsyl, T_USER);
        }
    }
    count = s_ncands;
    pthread_mutex_unlock(&s_lock);
    return count;
}

JNIEXPORT void JNICALL Java_com_baidu_input_PlumCore_PlDelCi(JNIEnv *env, jobject thiz, jbyteArray buf,
        jint index, jint len, jboolean flag)
{
    pthread_mutex_lock(&s_lock);
    if (s_mode == M_USER && index >= 0 && index < s_ncands && s_cands[index].ent >= 0) {
        s_ents[s_cands[index].ent].deleted = 1;
    }
    pthread_mutex_unlock(&s_lock);
}

JNIEXPORT void JNICALL Java_com_baidu_input_PlumCore_PlFlush(JNIEnv *env, jobject thiz)
{
    char py[WORD_SYL * SYL_LEN];
    FILE *f;
    int i;

    pthread_mutex_lock(&s_lock);
    f = s_paths[P_UZ] ? fopen(s_paths[P_UZ], "w") : NULL;
    for (i = 0; f && i < s_nents; i++) {
        Entry *e = &s_ents[i];
        if (!e->deleted && (e->user || e->count > 0)) {
            join_py(e, py);
            fprintf(f, "%s\t%s\t%d\n", py, e->word, e->count);
        }
    }
    if (f) {
        fclose(f);
    }
    pthread_mutex_unlock(&s_lock);
}

JNIEXPORT void JNICALL Java_com_baidu_input_PlumCore_PlClean(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&s_lock);
    clear_list(M_NONE);
    s_nopts = 0;
    pthread_mutex_unlock(&s_lock);
}

JNIEXPORT jboolean JNICALL Java_com_baidu_input_PlumCore_PlClose(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&s_lock);
    free_all();
    pthread_mutex_unlock(&s_lock);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_baidu_input_PlumCore_PlSetStat(JNIEnv *env, jobject thiz, jbyteArray cls)
{
    int n = cls ? (*env)->GetArrayLength(env, cls) : 0;

    pthread_mutex_lock(&s_lock);
    if (n > 0) {
        (*env)->GetByteArrayRegion(env, cls, 0, n < 12 ? n : 12, s_stat);
    }
    pthread_mutex_unlock(&s_lock);
}

JNIEXPORT void JNICALL Java_com_baidu_input_PlumCore_PlPySetMohu(JNIEnv *env, jobject thiz, jbooleanArray mohu)
{
    int n = mohu ? (*env)->GetArrayLength(env, mohu) : 0;

    pthread_mutex_lock(&s_lock);
    if (n > 0) {
        (*env)->GetBooleanArrayRegion(env, mohu, 0, n < 11 ? n : 11, s_mohu);
    }
    pthread_mutex_unlock(&s_lock);
}

JNIEXPORT jint JNICALL Java_com_baidu_input_PlumCore_PlGetSysver(JNIEnv *env, jobject thiz)
{
    return s_sysver;
}

/* Installs a cell file into the engine and Cell.bin; returns its word count, or -1. */
JNIEXPORT jint JNICALL Java_com_baidu_input_PlumCore_PlCellInstall(JNIEnv *env, jobject thiz, jstring file)
{
    const char *path;
    char *text, *copy, *old, *p, *line, *first;
    int guid, keep = 1, k, count = -1;
    FILE *f;

    if (!file) {
        return -1;
    }
    path = (*env)->GetStringUTFChars(env, file, NULL);
    text = read_file(path);
    (*env)->ReleaseStringUTFChars(env, file, path);
    if (!text) {
        return -1;
    }
    pthread_mutex_lock(&s_lock);
    for (p = text; *p == '\n' || *p == '\r'; p++) {
    }
    guid = strncmp(p, "cell\t", 5) ? 0 : atoi(p + 5);
    if (guid > 0) {
        old = read_file(s_paths[P_CELL]);
        copy = strdup(p);
        load_dict(copy, 0, 0);
        free(copy);
        for (k = 0; k < s_ncells && s_cells[k].guid != guid; k++) {
        }
        count = k < s_ncells ? s_cells[k].count : -1;
        f = s_paths[P_CELL] ? fopen(s_paths[P_CELL], "w") : NULL;
        for (first = old; f && first && (line = next_line(&first));) {
            if (!strncmp(line, "cell\t", 5)) {
                keep = atoi(line + 5) != guid;
            }
            if (keep) {
                fprintf(f, "%s\n", line);
            }
        }
        if (f) {
            fprintf(f, "%s%s", p, p[0] && p[strlen(p) - 1] != '\n' ? "\n" : "");
            fclose(f);
        }
        free(old);
    }
    pthread_mutex_unlock(&s_lock);
    free(text);
    return count;
}

JNIEXPORT jint JNICALL Java_com_baidu_input_PlumCore_PlCellGetinfo(JNIEnv *env, jobject thiz, jobjectArray infos)
{
    int n = infos ? (*env)->GetArrayLength(env, infos) : 0, i;
    jmethodID setInt = NULL, setStr = NULL;

    pthread_mutex_lock(&s_lock);
    for (i = 0; i < s_ncells && i < n; i++) {
        Cell *c = &s_cells[i];
        jobject ci = (*env)->GetObjectArrayElement(env, infos, i);
        jstring name, empty;
        if (!ci) {
            continue;
        }
        if (!setInt) {
            jclass cls = (*env)->GetObjectClass(env, ci);
            setInt = (*env)->GetMethodID(env, cls, "set_int", "(IIIIIIIIIIII)V");
            setStr = (*env)->GetMethodID(env, cls, "set_str",
                    "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
            (*env)->DeleteLocalRef(env, cls);
        }
        (*env)->CallVoidMethod(env, ci, setInt, c->guid, (jint) ((i + 1) | 0x80000000), c->ver, 0, 0, 0,
                c->from, c->ver, 0, 0, 0, c->count);
        name = (*env)->NewStringUTF(env, c->name);
        empty = (*env)->NewStringUTF(env, "");
        (*env)->CallVoidMethod(env, ci, setStr, name, empty, empty, empty);
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, empty);
        (*env)->DeleteLocalRef(env, ci);
    }
    pthread_mutex_unlock(&s_lock);
    return i;
}

JNIEXPORT jboolean JNICALL Java_com_baidu_input_PlumCore_nativeSupportHw(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_baidu_input_PlumCore_nativeUseT9(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_baidu_input_PlumCore_nativeUseXT9(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}
