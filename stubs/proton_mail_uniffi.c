/* Stand-in for the native mail core, which can't be had: it serves a mailbox file (see README.md). */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#define FN(type, name, ...) type uniffi_proton_mail_uniffi_fn_##name(__VA_ARGS__, RustCallStatus *st)

typedef struct { int64_t capacity, len; uint8_t *data; } RustBuffer;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;
typedef void (*Callback)(void);
enum { MAX = 256 };
/* ref: a label's type, a conversation's label id */
typedef struct { uint64_t id, ref; char text[200]; } Item;
typedef struct { char *path; Item labels[MAX], convs[MAX]; int nl, nc, ncb; uint64_t active; Callback cbs[MAX]; } Mailbox;

static uint8_t out[1 << 16];
static int64_t pos;

static void put(uint64_t v, int n) { while (n--) out[pos++] = v >> 8 * n; }
static void put_str(char *s) { size_t n = strlen(s); put(n, 4); memcpy(out + pos, s, n); pos += n; }
static void put_item(Item *it) { put(it->id, 8); put_str(it->text); }
static RustBuffer take(void) { RustBuffer b = { pos, pos, memcpy(malloc(pos), out, pos) }; pos = 0; return b; }
/* n items put from byte 4 on */
static RustBuffer list(int n) { int64_t end = pos; pos = 0; put(n, 4); pos = end; return take(); }
static void fail(RustCallStatus *st, char *msg) { pos = 0; put_str(msg); st->code = 1; st->error_buf = take(); }

static int load(Mailbox *m) {
    FILE *f = fopen(m->path, "r");
    char line[300], kind[8]; Item it;
    if (!f) return 0;
    m->nl = m->nc = 0;
    while (fgets(line, sizeof line, f)) {
        if (sscanf(line, "%7s %lu %lu %199[^\n]", kind, &it.id, &it.ref, it.text) < 4) continue;
        if (!strcmp(kind, "label") && m->nl < MAX) m->labels[m->nl++] = it;
        else if (!strcmp(kind, "conv") && m->nc < MAX) m->convs[m->nc++] = it;
    }
    fclose(f);
    return 1;
}
static Item *find(Mailbox *m, uint64_t id) {
    for (int i = 0; i < m->nl; i++) if (m->labels[i].id == id) return &m->labels[i];
    return NULL;
}

void *stub_user_context_new(char *mailbox_file) { return strdup(mailbox_file); }
void ffi_proton_mail_uniffi_rustbuffer_free(RustBuffer b, RustCallStatus *st) { free(b.data); }

FN(void *, constructor_mailbox_new, char *ctx) {
    Mailbox *m = calloc(1, sizeof *m);
    m->path = ctx;
    if (!load(m)) { fail(st, "cannot open the file"); free(m); return NULL; }
    m->active = m->labels[0].id;
    return m;
}
FN(void *, clone_mailbox, void *m) { return m; }
FN(void, free_mailbox, void *m) { free(m); }

FN(RustBuffer, method_mailbox_active_label, Mailbox *m) {
    Item *l = find(m, m->active);
    if (!l) { fail(st, "no active label"); return (RustBuffer){ 0 }; }
    put_item(l);
    return take();
}
FN(RustBuffer, method_mailbox_conversations, Mailbox *m, int64_t count) {
    int n = 0;
    pos = 4;
    for (int i = 0; i < m->nc && n < count; i++)
        if (m->convs[i].ref == m->active) { put_item(&m->convs[i]); n++; }
    return list(n);
}
FN(RustBuffer, method_mailbox_labels_by_type, Mailbox *m, int32_t type) {
    int n = 0;
    pos = 4;
    for (Item *l = m->labels; l < m->labels + m->nl; l++) if (l->ref == type) {
        int64_t count = 0;
        for (int j = 0; j < m->nc; j++) count += m->convs[j].ref == l->id;
        put_item(l); put(count, 8); n++;
    }
    return list(n);
}

/* a live query is the slot of its callback */
static void *observe(Mailbox *m, Callback cb, RustCallStatus *st) {
    if (m->ncb == MAX) { fail(st, "too many live queries"); return NULL; }
    m->cbs[m->ncb] = cb;
    return &m->cbs[m->ncb++];
}
FN(void *, method_mailbox_new_conversation_observed_query, Mailbox *m, int64_t limit, Callback cb) { return observe(m, cb, st); }
#define OBSERVE(kind) FN(void *, method_mailbox_new_##kind##_labels_observed_query, Mailbox *m, Callback cb) { return observe(m, cb, st); }
OBSERVE(folder) OBSERVE(label) OBSERVE(system)

FN(void, method_mailbox_switch_label, Mailbox *m, uint64_t label_id, int64_t message_count, Callback cb) {
    if (!find(m, label_id)) { fail(st, "unknown label"); return; }
    m->active = label_id;
    load(m); /* stands in for fetching message_count messages from the server */
    for (int i = 0; i < m->ncb; i++) m->cbs[i]();
    if (cb) cb();
}
