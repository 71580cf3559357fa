/*
 * Stand-in for libkl_media.so, the call SDK's native media library (not available).
 * Natives of media.kim.com.allefen.jnimanager: NativeCallManager (dispatcher header, relay
 * transport), NativeP2pManager (direct UDP session), VideoManager, FormatChanger, AudioEncoder.
 * No compression: video frames pass through (only turned upright by the camera angle), audio is
 * G.711 mu-law, one byte per sample, so a 20 ms frame (160 samples) fits the receiver's 160-byte
 * buffer (decoded by the HeavenTao.Audio.SpeexDecoder stand-in).
 *
 * Dispatcher header (16 bytes): int32 BE type, int32 BE body length, 8 zero bytes.
 * Relay and P2P datagrams, first byte = kind:
 *   1 register   [1][user id]                     client -> relay
 *   2 registered [2][int32 BE status]             relay -> client
 *   3 audio, 4 video: [kind][int64 BE timestamp][int32 BE frame no][uint16 BE fragment index]
 *     [uint16 BE fragment count][uint8 n][sender id][uint8 n][peer id][payload]
 *     payload <= 1200 bytes per fragment; the relay forwards the datagram unchanged to the
 *     address that registered the peer id.
 *   5 unregister [5][user id]                     client -> relay
 * P2P session description: "<ip>:<port>" of the local UDP socket.
 * Host names resolve as the JVM's do: through the hosts file it is given (-Djdk.net.hosts.file,
 * read at load), then the system resolver.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>
#include <netdb.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define FRAG 1200

static JavaVM *g_vm;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static char hosts_file[1024];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) == JNI_OK) {
        jclass sys = (*env)->FindClass(env, "java/lang/System");
        jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
        jstring path = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "jdk.net.hosts.file"));
        if (path) {
            const char *p = (*env)->GetStringUTFChars(env, path, NULL);
            snprintf(hosts_file, sizeof hosts_file, "%s", p);
            (*env)->ReleaseStringUTFChars(env, path, p);
        }
    }
    return JNI_VERSION_1_6;
}

/* ---------- helpers ---------- */

static void put_be(unsigned char *p, uint64_t v, int n) {
    for (int i = n - 1; i >= 0; i--) { p[i] = (unsigned char) v; v >>= 8; }
}

static uint64_t get_be(const unsigned char *p, int n) {
    uint64_t v = 0;
    for (int i = 0; i < n; i++) v = (v << 8) | p[i];
    return v;
}

/* The address the JVM's hosts file gives the name ("<ip> <name>..." lines, # comments): 1 if found. */
static int hosts_lookup(const char *host, struct in_addr *addr) {
    FILE *f = hosts_file[0] ? fopen(hosts_file, "r") : NULL;
    char line[4096], *save, *ip, *name;
    int found = 0;
    while (f && !found && fgets(line, sizeof line, f)) {
        line[strcspn(line, "#")] = 0;
        ip = strtok_r(line, " \t\r\n", &save);
        if (ip == NULL || inet_aton(ip, addr) == 0) continue;
        while (!found && (name = strtok_r(NULL, " \t\r\n", &save)) != NULL) found = strcasecmp(name, host) == 0;
    }
    if (f) fclose(f);
    return found;
}

static int resolve(const char *host, int port, struct sockaddr_in *out) {
    struct addrinfo hints, *res;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_DGRAM;
    if (host == NULL) return -1;
    memset(out, 0, sizeof *out);
    out->sin_family = AF_INET;
    if (!hosts_lookup(host, &out->sin_addr)) {
        if (getaddrinfo(host, NULL, &hints, &res) != 0) return -1;
        *out = *(struct sockaddr_in *) res->ai_addr;
        freeaddrinfo(res);
    }
    out->sin_port = htons((uint16_t) port);
    return 0;
}

static void set_ref(JNIEnv *env, jobject *slot, jobject obj) {
    pthread_mutex_lock(&mu);
    if (*slot) (*env)->DeleteGlobalRef(env, *slot);
    *slot = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
    pthread_mutex_unlock(&mu);
}

static jobject get_ref(JNIEnv *env, jobject *slot) {
    pthread_mutex_lock(&mu);
    jobject r = *slot ? (*env)->NewLocalRef(env, *slot) : NULL;
    pthread_mutex_unlock(&mu);
    return r;
}

static void call(JNIEnv *env, jobject *slot, const char *name, const char *sig, ...) {
    jobject l = get_ref(env, slot);
    if (!l) return;
    jclass c = (*env)->GetObjectClass(env, l);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    va_list ap;
    va_start(ap, sig);
    if (m) (*env)->CallVoidMethodV(env, l, m, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    (*env)->DeleteLocalRef(env, c);
    (*env)->DeleteLocalRef(env, l);
}

/* ---------- UDP paths (relay and P2P) ---------- */

typedef struct {
    int frame, count, got;
    size_t len;
    unsigned char *buf;
} reasm;

typedef struct {
    int sock;
    struct sockaddr_in peer;
    int has_peer;
    jobject audio_cb, video_cb;
    const char *audio_m, *video_m;
    reasm ra, rv;
} path;

static path relay = {.sock = -1, .audio_m = "onRecAudioData", .video_m = "onRecVideoData"};
static path p2p = {.sock = -1, .audio_m = "onRecAudioDataByMediaSession", .video_m = "onRecVideoDataByMediaSession"};
static jobject regist_cb, session_cb;
static int pending_status = -1;
static char local_id[256];

static void send_media(JNIEnv *env, path *p, int kind, jbyteArray data, jlong ts, jint no,
                       jstring s, jstring d) {
    if (data == NULL || s == NULL || d == NULL) return;
    pthread_mutex_lock(&mu);
    int sock = p->sock, ok = p->has_peer;
    struct sockaddr_in to = p->peer;
    pthread_mutex_unlock(&mu);
    if (sock < 0 || !ok) return;
    const char *sender = (*env)->GetStringUTFChars(env, s, NULL);
    const char *peer = (*env)->GetStringUTFChars(env, d, NULL);
    size_t sl = strlen(sender) > 255 ? 255 : strlen(sender), pl = strlen(peer) > 255 ? 255 : strlen(peer);
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int count = len == 0 ? 1 : (len + FRAG - 1) / FRAG;
    unsigned char pkt[17 + 255 + 1 + 255 + FRAG];
    for (int i = 0; i < count; i++) {
        size_t n = 0, chunk = (size_t) (len - i * FRAG) > FRAG ? FRAG : (size_t) (len - i * FRAG);
        pkt[n++] = (unsigned char) kind;
        put_be(pkt + n, (uint64_t) ts, 8); n += 8;
        put_be(pkt + n, (uint32_t) no, 4); n += 4;
        put_be(pkt + n, i, 2); n += 2;
        put_be(pkt + n, count, 2); n += 2;
        pkt[n++] = (unsigned char) sl; memcpy(pkt + n, sender, sl); n += sl;
        pkt[n++] = (unsigned char) pl; memcpy(pkt + n, peer, pl); n += pl;
        memcpy(pkt + n, bytes + i * FRAG, chunk); n += chunk;
        sendto(sock, pkt, n, 0, (struct sockaddr *) &to, sizeof to);
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, s, sender);
    (*env)->ReleaseStringUTFChars(env, d, peer);
}

/* Adds one fragment; returns 1 when the frame is complete. */
static int reassemble(reasm *r, int frame, int idx, int count, const unsigned char *data, size_t n) {
    if (idx >= count || n > FRAG) return 0;
    if (r->buf == NULL || r->frame != frame || r->count != count) {
        free(r->buf);
        r->buf = malloc((size_t) count * FRAG);
        r->frame = frame; r->count = count; r->got = 0; r->len = 0;
        if (r->buf == NULL) return 0;
    }
    memcpy(r->buf + (size_t) idx * FRAG, data, n);
    if (idx == count - 1) r->len = (size_t) idx * FRAG + n;
    return ++r->got == count;
}

static void on_packet(JNIEnv *env, path *p, const unsigned char *b, size_t n) {
    if (n >= 5 && b[0] == 2 && p == &relay) {
        int status = (int) get_be(b + 1, 4);
        pthread_mutex_lock(&mu);
        int has = regist_cb != NULL;
        if (!has) pending_status = status;
        pthread_mutex_unlock(&mu);
        if (has) call(env, &regist_cb, "onRecCallStatus", "(I)V", status);
        return;
    }
    if (n < 19 || (b[0] != 3 && b[0] != 4)) return;
    size_t o = 17;
    o += 1 + b[o];
    if (o >= n) return;
    o += 1 + b[o];
    if (o > n) return;
    jlong ts = (jlong) get_be(b + 1, 8);
    int frame = (int) get_be(b + 9, 4), idx = (int) get_be(b + 13, 2), count = (int) get_be(b + 15, 2);
    reasm *r = b[0] == 3 ? &p->ra : &p->rv;
    if (!reassemble(r, frame, idx, count, b + o, n - o)) return;
    jbyteArray arr = (*env)->NewByteArray(env, (jsize) r->len);
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize) r->len, (const jbyte *) r->buf);
    free(r->buf);
    r->buf = NULL;
    if (b[0] == 3) call(env, &p->audio_cb, p->audio_m, "([BJI)V", arr, ts, frame);
    else call(env, &p->video_cb, p->video_m, "([BJI)V", arr, ts, frame);
    (*env)->DeleteLocalRef(env, arr);
}

typedef struct { path *p; int sock; } loop_arg;

static void *recv_loop(void *arg) {
    loop_arg a = *(loop_arg *) arg;
    free(arg);
    JNIEnv *env;
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);
    unsigned char *buf = malloc(65536);
    for (;;) {
        ssize_t n = recv(a.sock, buf, 65536, 0);
        pthread_mutex_lock(&mu);
        int current = a.p->sock == a.sock;
        pthread_mutex_unlock(&mu);
        if (!current) break;
        if (n > 0) on_packet(env, a.p, buf, (size_t) n);
    }
    free(buf);
    close(a.sock);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* Opens the path's socket (bound to any port) and its receive thread. */
static int open_path(path *p) {
    int s = socket(AF_INET, SOCK_DGRAM, 0);
    if (s < 0) return -1;
    struct sockaddr_in any;
    memset(&any, 0, sizeof any);
    any.sin_family = AF_INET;
    if (bind(s, (struct sockaddr *) &any, sizeof any) != 0) { close(s); return -1; }
    pthread_mutex_lock(&mu);
    p->sock = s;
    p->has_peer = 0;
    pthread_mutex_unlock(&mu);
    loop_arg *a = malloc(sizeof *a);
    a->p = p;
    a->sock = s;
    pthread_t t;
    pthread_create(&t, NULL, recv_loop, a);
    pthread_detach(t);
    return 0;
}

static void close_path(path *p) {
    pthread_mutex_lock(&mu);
    int s = p->sock;
    p->sock = -1;
    p->has_peer = 0;
    pthread_mutex_unlock(&mu);
    if (s >= 0) shutdown(s, SHUT_RDWR);
}

/* ---------- NativeCallManager ---------- */

#define NCM(name) Java_media_kim_com_allefen_jnimanager_NativeCallManager_##name

JNIEXPORT jbyteArray JNICALL NCM(getMsgHead)(JNIEnv *env, jobject self, jint type, jint len) {
    unsigned char h[16] = {0};
    put_be(h, (uint32_t) type, 4);
    put_be(h + 4, (uint32_t) len, 4);
    jbyteArray arr = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, arr, 0, 16, (const jbyte *) h);
    return arr;
}

JNIEXPORT jintArray JNICALL NCM(getMsgType)(JNIEnv *env, jobject self, jbyteArray head) {
    jint v[2] = {-1, 0};
    if (head != NULL && (*env)->GetArrayLength(env, head) >= 8) {
        unsigned char h[8];
        (*env)->GetByteArrayRegion(env, head, 0, 8, (jbyte *) h);
        v[0] = (jint) get_be(h, 4);
        v[1] = (jint) get_be(h + 4, 4);
    }
    jintArray arr = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, arr, 0, 2, v);
    return arr;
}

/* Called with the relay's ip and port. */
JNIEXPORT void JNICALL NCM(initUser)(JNIEnv *env, jobject self, jstring ip, jint port) {
    const char *host = ip ? (*env)->GetStringUTFChars(env, ip, NULL) : NULL;
    struct sockaddr_in addr;
    int ok = resolve(host, port, &addr) == 0;
    if (host) (*env)->ReleaseStringUTFChars(env, ip, host);
    if (relay.sock < 0) open_path(&relay);
    pthread_mutex_lock(&mu);
    if (ok) { relay.peer = addr; relay.has_peer = 1; }
    pthread_mutex_unlock(&mu);
}

static void send_id(int kind) {
    pthread_mutex_lock(&mu);
    int s = relay.sock, ok = relay.has_peer;
    struct sockaddr_in to = relay.peer;
    unsigned char pkt[257];
    size_t n = strlen(local_id);
    pkt[0] = (unsigned char) kind;
    memcpy(pkt + 1, local_id, n);
    pthread_mutex_unlock(&mu);
    if (s >= 0 && ok && n > 0) sendto(s, pkt, n + 1, 0, (struct sockaddr *) &to, sizeof to);
}

JNIEXPORT void JNICALL NCM(registUser)(JNIEnv *env, jobject self, jstring id, jstring ip, jint port) {
    NCM(initUser)(env, self, ip, port);
    const char *s = (*env)->GetStringUTFChars(env, id, NULL);
    pthread_mutex_lock(&mu);
    snprintf(local_id, sizeof local_id, "%s", s);
    pending_status = -1;
    pthread_mutex_unlock(&mu);
    (*env)->ReleaseStringUTFChars(env, id, s);
    send_id(1);
}

JNIEXPORT void JNICALL NCM(addRegistBack)(JNIEnv *env, jobject self, jobject l) {
    set_ref(env, &regist_cb, l);
    pthread_mutex_lock(&mu);
    int status = pending_status;
    pending_status = -1;
    pthread_mutex_unlock(&mu);
    if (status >= 0) call(env, &regist_cb, "onRecCallStatus", "(I)V", status);
}

JNIEXPORT void JNICALL NCM(resetUser)(JNIEnv *env, jobject self) {
    send_id(5);
    pthread_mutex_lock(&mu);
    local_id[0] = 0;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL NCM(sendAudioData)(JNIEnv *env, jobject self, jbyteArray d, jlong ts, jint no, jstring s, jstring p) {
    send_media(env, &relay, 3, d, ts, no, s, p);
}

JNIEXPORT void JNICALL NCM(sendVideoData)(JNIEnv *env, jobject self, jbyteArray d, jlong ts, jint no, jstring s, jstring p) {
    send_media(env, &relay, 4, d, ts, no, s, p);
}

JNIEXPORT void JNICALL NCM(addAudioBack)(JNIEnv *env, jobject self, jobject l) { set_ref(env, &relay.audio_cb, l); }

JNIEXPORT void JNICALL NCM(addRecVideoBack)(JNIEnv *env, jobject self, jobject l) { set_ref(env, &relay.video_cb, l); }

/* ---------- NativeP2pManager ---------- */

#define P2P(name) Java_media_kim_com_allefen_jnimanager_NativeP2pManager_##name

typedef struct { int code; char offer[64]; int create; } session_result;

/* Answers after a short delay: the Java side arms its timeout right after the call returns. */
static void *session_answer(void *arg) {
    session_result r = *(session_result *) arg;
    free(arg);
    JNIEnv *env;
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);
    usleep(200 * 1000);
    if (r.create) {
        jstring offer = (*env)->NewStringUTF(env, r.offer);
        call(env, &session_cb, "onRecCreateMediaSession", "(ILjava/lang/String;)V", r.code, offer);
        (*env)->DeleteLocalRef(env, offer);
    } else {
        call(env, &session_cb, "onRecOpenMediaSession", "(I)V", r.code);
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void answer_later(int create, int code, const char *offer) {
    session_result *r = calloc(1, sizeof *r);
    r->create = create;
    r->code = code;
    if (offer) snprintf(r->offer, sizeof r->offer, "%s", offer);
    pthread_t t;
    pthread_create(&t, NULL, session_answer, r);
    pthread_detach(t);
}

/* Called with the STUN host and port; the offer is this host's address as seen towards it. */
JNIEXPORT void JNICALL P2P(createMediaSession)(JNIEnv *env, jobject self, jstring host, jint port, jint type) {
    const char *h = host ? (*env)->GetStringUTFChars(env, host, NULL) : NULL;
    struct sockaddr_in stun, local, bound;
    int ok = resolve(h, port, &stun) == 0;
    if (h) (*env)->ReleaseStringUTFChars(env, host, h);
    close_path(&p2p);
    socklen_t sl = sizeof local;
    int probe = socket(AF_INET, SOCK_DGRAM, 0);
    ok = ok && probe >= 0 && connect(probe, (struct sockaddr *) &stun, sizeof stun) == 0
         && getsockname(probe, (struct sockaddr *) &local, &sl) == 0 && open_path(&p2p) == 0;
    if (probe >= 0) close(probe);
    sl = sizeof bound;
    if (!ok || getsockname(p2p.sock, (struct sockaddr *) &bound, &sl) != 0) {
        answer_later(1, -1, "");
        return;
    }
    char offer[64];
    snprintf(offer, sizeof offer, "%s:%d", inet_ntoa(local.sin_addr), ntohs(bound.sin_port));
    answer_later(1, 0, offer);
}

JNIEXPORT void JNICALL P2P(openMediaSession)(JNIEnv *env, jobject self, jstring sdp) {
    const char *s = sdp ? (*env)->GetStringUTFChars(env, sdp, NULL) : NULL;
    char host[64] = {0};
    int port = 0;
    struct sockaddr_in peer;
    int ok = s && sscanf(s, "%63[^:]:%d", host, &port) == 2 && resolve(host, port, &peer) == 0;
    if (s) (*env)->ReleaseStringUTFChars(env, sdp, s);
    if (ok && p2p.sock < 0) ok = open_path(&p2p) == 0;
    pthread_mutex_lock(&mu);
    if (ok) { p2p.peer = peer; p2p.has_peer = 1; }
    pthread_mutex_unlock(&mu);
    answer_later(0, ok ? 0 : -1, NULL);
}

JNIEXPORT void JNICALL P2P(closeMediaSession)(JNIEnv *env, jobject self) { close_path(&p2p); }

JNIEXPORT void JNICALL P2P(addMediaSessionRecListener)(JNIEnv *env, jobject self, jobject l) { set_ref(env, &session_cb, l); }

JNIEXPORT void JNICALL P2P(sendAudioDataByMediaSession)(JNIEnv *env, jobject self, jbyteArray d, jlong ts, jint no, jstring s, jstring p) {
    send_media(env, &p2p, 3, d, ts, no, s, p);
}

JNIEXPORT void JNICALL P2P(sendVideoDataByMediaSession)(JNIEnv *env, jobject self, jbyteArray d, jlong ts, jint no, jstring s, jstring p) {
    send_media(env, &p2p, 4, d, ts, no, s, p);
}

JNIEXPORT void JNICALL P2P(addAudioDataByMediaSession)(JNIEnv *env, jobject self, jobject l) { set_ref(env, &p2p.audio_cb, l); }

JNIEXPORT void JNICALL P2P(addVideoDataByMediaSession)(JNIEnv *env, jobject self, jobject l) { set_ref(env, &p2p.video_cb, l); }

/* ---------- VideoManager ---------- */

#define VM(name) Java_media_kim_com_allefen_jnimanager_VideoManager_##name

static int enc_w, enc_h, dec_w, dec_h;
static jobject encode_cb, decode_cb;

/* Called with (window w, h, local fps, remote w, h, remote fps, local angle, local mirror). */
JNIEXPORT jboolean JNICALL VM(initVideo)(JNIEnv *env, jobject self, jint w, jint h, jint fps, jint rw, jint rh,
                                         jint rfps, jint angle, jint mirror) {
    enc_w = w; enc_h = h; dec_w = rw; dec_h = rh;
    return JNI_TRUE;
}

static void rotate_plane(const unsigned char *src, unsigned char *dst, int w, int h, int angle) {
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            unsigned char v = src[y * w + x];
            if (angle == 90) dst[x * h + (h - 1 - y)] = v;
            else if (angle == 180) dst[(h - 1 - y) * w + (w - 1 - x)] = v;
            else dst[(w - 1 - x) * h + y] = v;
        }
}

/* One output per input, in order: the I420 frame turned upright by the camera angle. */
JNIEXPORT void JNICALL VM(encodeVideoData)(JNIEnv *env, jobject self, jbyteArray data, jstring s, jstring p,
                                           jint no, jint angle, jint mirror) {
    jsize len = (*env)->GetArrayLength(env, data);
    int w = enc_w, h = enc_h, ysz = w * h, csz = (w / 2) * (h / 2);
    angle = ((angle % 360) + 360) % 360;
    jbyteArray out = data;
    if (angle != 0 && w > 0 && h > 0 && len >= ysz + 2 * csz && angle % 90 == 0) {
        jbyte *src = (*env)->GetByteArrayElements(env, data, NULL);
        unsigned char *dst = malloc((size_t) len);
        memcpy(dst, src, (size_t) len);
        rotate_plane((unsigned char *) src, dst, w, h, angle);
        rotate_plane((unsigned char *) src + ysz, dst + ysz, w / 2, h / 2, angle);
        rotate_plane((unsigned char *) src + ysz + csz, dst + ysz + csz, w / 2, h / 2, angle);
        (*env)->ReleaseByteArrayElements(env, data, src, JNI_ABORT);
        out = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) dst);
        free(dst);
    }
    call(env, &encode_cb, "onReturnEncodeVideo", "([B)V", out);
}

static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

/* I420 of the remote size -> ARGB_8888 pixels. */
JNIEXPORT void JNICALL VM(decodeVideoData)(JNIEnv *env, jobject self, jbyteArray data, jlong ts, jint no) {
    int w = dec_w, h = dec_h;
    jsize len = (*env)->GetArrayLength(env, data);
    if (w <= 0 || h <= 0 || len < w * h + 2 * (w / 2) * (h / 2)) return;
    unsigned char *src = (unsigned char *) (*env)->GetByteArrayElements(env, data, NULL);
    const unsigned char *u = src + w * h, *v = u + (w / 2) * (h / 2);
    jint *argb = malloc(sizeof(jint) * (size_t) (w * h));
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int cx = x / 2 < w / 2 ? x / 2 : w / 2 - 1, cy = y / 2 < h / 2 ? y / 2 : h / 2 - 1;
            int c = src[y * w + x] - 16, d = u[cy * (w / 2) + cx] - 128, e = v[cy * (w / 2) + cx] - 128;
            int r = clamp((298 * c + 409 * e + 128) >> 8), g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8),
                b = clamp((298 * c + 516 * d + 128) >> 8);
            argb[y * w + x] = (jint) (0xFF000000u | (unsigned) (r << 16) | (unsigned) (g << 8) | (unsigned) b);
        }
    (*env)->ReleaseByteArrayElements(env, data, (jbyte *) src, JNI_ABORT);
    jintArray arr = (*env)->NewIntArray(env, w * h);
    (*env)->SetIntArrayRegion(env, arr, 0, w * h, argb);
    free(argb);
    call(env, &decode_cb, "onReturnDecodeVideo", "([IJI)V", arr, ts, no);
    (*env)->DeleteLocalRef(env, arr);
}

JNIEXPORT void JNICALL VM(addEncodeVideoCallBack)(JNIEnv *env, jobject self, jobject l) { set_ref(env, &encode_cb, l); }

JNIEXPORT void JNICALL VM(addDecodeVideoCallBack)(JNIEnv *env, jobject self, jobject l) { set_ref(env, &decode_cb, l); }

JNIEXPORT jboolean JNICALL VM(free)(JNIEnv *env, jobject self) {
    enc_w = enc_h = 0;
    return JNI_TRUE;
}

/* ---------- FormatChanger ---------- */

#define FC(name) Java_media_kim_com_allefen_jnimanager_FormatChanger_##name

JNIEXPORT jbyteArray JNICALL FC(nv21ToI420)(JNIEnv *env, jobject self, jbyteArray nv21, jint w, jint h) {
    int ysz = w * h, csz = (w / 2) * (h / 2);
    if ((*env)->GetArrayLength(env, nv21) < ysz + 2 * csz) return nv21;
    unsigned char *src = (unsigned char *) (*env)->GetByteArrayElements(env, nv21, NULL);
    unsigned char *dst = malloc((size_t) (ysz + 2 * csz));
    memcpy(dst, src, (size_t) ysz);
    for (int i = 0; i < csz; i++) {
        dst[ysz + i] = src[ysz + 2 * i + 1];       /* U */
        dst[ysz + csz + i] = src[ysz + 2 * i];     /* V */
    }
    (*env)->ReleaseByteArrayElements(env, nv21, (jbyte *) src, JNI_ABORT);
    jbyteArray out = (*env)->NewByteArray(env, ysz + 2 * csz);
    (*env)->SetByteArrayRegion(env, out, 0, ysz + 2 * csz, (const jbyte *) dst);
    free(dst);
    return out;
}

static void scale_plane(const unsigned char *s, int sw, int sh, unsigned char *d, int dw, int dh) {
    for (int y = 0; y < dh; y++)
        for (int x = 0; x < dw; x++) d[y * dw + x] = s[(y * sh / dh) * sw + x * sw / dw];
}

/* Nearest-neighbour scaling of each plane. */
JNIEXPORT jbyteArray JNICALL FC(scaleI420)(JNIEnv *env, jobject self, jbyteArray i420, jint iw, jint ih,
                                           jint ow, jint oh, jint mode) {
    int isz = iw * ih + 2 * (iw / 2) * (ih / 2), osz = ow * oh + 2 * (ow / 2) * (oh / 2);
    if (ow <= 0 || oh <= 0 || (*env)->GetArrayLength(env, i420) < isz) return i420;
    unsigned char *s = (unsigned char *) (*env)->GetByteArrayElements(env, i420, NULL);
    unsigned char *d = malloc((size_t) osz);
    scale_plane(s, iw, ih, d, ow, oh);
    scale_plane(s + iw * ih, iw / 2, ih / 2, d + ow * oh, ow / 2, oh / 2);
    scale_plane(s + iw * ih + (iw / 2) * (ih / 2), iw / 2, ih / 2, d + ow * oh + (ow / 2) * (oh / 2), ow / 2, oh / 2);
    (*env)->ReleaseByteArrayElements(env, i420, (jbyte *) s, JNI_ABORT);
    jbyteArray out = (*env)->NewByteArray(env, osz);
    (*env)->SetByteArrayRegion(env, out, 0, osz, (const jbyte *) d);
    free(d);
    return out;
}

/* ---------- AudioEncoder ---------- */

#define AE(name) Java_media_kim_com_allefen_jnimanager_AudioEncoder_##name

JNIEXPORT void JNICALL AE(initAudio)(JNIEnv *env, jobject self, jlong fd, jint rate, jint channels) {}

JNIEXPORT void JNICALL AE(endAudio)(JNIEnv *env, jobject self) {}

static unsigned char mulaw(int pcm) {
    int sign = pcm < 0 ? 0x80 : 0, exp = 7;
    if (pcm < 0) pcm = -pcm;
    if (pcm > 32635) pcm = 32635;
    pcm += 0x84;
    for (int mask = 0x4000; (pcm & mask) == 0 && exp > 0; mask >>= 1) exp--;
    return (unsigned char) ~(sign | (exp << 4) | ((pcm >> (exp + 3)) & 0x0F));
}

/* 16-bit little-endian PCM -> one mu-law byte per sample. */
JNIEXPORT jbyteArray JNICALL AE(encodeAudioData2)(JNIEnv *env, jobject self, jbyteArray pcm) {
    jsize len = (*env)->GetArrayLength(env, pcm), n = len / 2;
    unsigned char *s = (unsigned char *) (*env)->GetByteArrayElements(env, pcm, NULL);
    unsigned char *d = malloc((size_t) n + 1);
    for (jsize i = 0; i < n; i++) d[i] = mulaw((int16_t) (s[2 * i] | (s[2 * i + 1] << 8)));
    (*env)->ReleaseByteArrayElements(env, pcm, (jbyte *) s, JNI_ABORT);
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) d);
    free(d);
    return out;
}
