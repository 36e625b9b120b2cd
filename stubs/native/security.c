/* Stand-in for the project's missing native library "security" (com.fenvilin.letalk.security.Security).
 *
 * EncryptMsg(text) -> ASCII bytes: Base64( nonce[8] || XTEA-CTR( checksum[4] || UTF-8(text) ) )
 * DecryptMsg(text) -> the UTF-8 bytes of the original text, or an empty array when the text is not
 *                     in this scheme (bad Base64, too short, or checksum mismatch).
 * The cipher is XTEA (64-bit block, 128-bit key, 32 rounds) in counter mode, the key below is fixed
 * and shared by the app and the stub IM server; checksum = FNV-1a 32-bit of the plaintext, big-endian.
 * EncryptPass has no caller and is not provided.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static const uint32_t KEY[4] = {0x4c655461u, 0x6c6b4d73u, 0x67436970u, 0x68657231u};
static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static void xtea_block(uint32_t v[2]) {
    uint32_t v0 = v[0], v1 = v[1], sum = 0, delta = 0x9E3779B9u;
    for (int i = 0; i < 32; i++) {
        v0 += (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + KEY[sum & 3]);
        sum += delta;
        v1 += (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + KEY[(sum >> 11) & 3]);
    }
    v[0] = v0; v[1] = v1;
}

/* XORs data with the keystream E(nonce + counter); the same call encrypts and decrypts. */
static void ctr(const uint8_t nonce[8], uint8_t *data, size_t len) {
    uint32_t n0 = (uint32_t)nonce[0] << 24 | nonce[1] << 16 | nonce[2] << 8 | nonce[3];
    uint32_t n1 = (uint32_t)nonce[4] << 24 | nonce[5] << 16 | nonce[6] << 8 | nonce[7];
    for (size_t off = 0, counter = 0; off < len; off += 8, counter++) {
        uint32_t v[2] = {n0, n1 + (uint32_t)counter};
        xtea_block(v);
        uint8_t ks[8] = {v[0] >> 24, v[0] >> 16, v[0] >> 8, v[0], v[1] >> 24, v[1] >> 16, v[1] >> 8, v[1]};
        for (size_t i = 0; i < 8 && off + i < len; i++) data[off + i] ^= ks[i];
    }
}

static uint32_t fnv1a(const uint8_t *p, size_t n) {
    uint32_t h = 2166136261u;
    for (size_t i = 0; i < n; i++) { h ^= p[i]; h *= 16777619u; }
    return h;
}

static size_t b64_encode(const uint8_t *in, size_t n, char *out) {
    size_t o = 0;
    for (size_t i = 0; i < n; i += 3) {
        uint32_t v = in[i] << 16 | (i + 1 < n ? in[i + 1] << 8 : 0) | (i + 2 < n ? in[i + 2] : 0);
        out[o++] = B64[v >> 18 & 63];
        out[o++] = B64[v >> 12 & 63];
        out[o++] = i + 1 < n ? B64[v >> 6 & 63] : '=';
        out[o++] = i + 2 < n ? B64[v & 63] : '=';
    }
    return o;
}

/* Returns the decoded length, or -1 when the text is not padded Base64. */
static long b64_decode(const char *in, size_t n, uint8_t *out) {
    if (n == 0 || n % 4) return -1;
    size_t o = 0;
    for (size_t i = 0; i < n; i += 4) {
        int v[4], pad = 0;
        for (int k = 0; k < 4; k++) {
            char c = in[i + k];
            const char *p = c ? strchr(B64, c) : NULL;
            if (c == '=' && i + 4 == n && k >= 2) { v[k] = 0; pad++; continue; }
            if (!p || pad) return -1;
            v[k] = (int)(p - B64);
        }
        uint32_t w = v[0] << 18 | v[1] << 12 | v[2] << 6 | v[3];
        out[o++] = w >> 16;
        if (pad < 2) out[o++] = w >> 8 & 0xff;
        if (pad < 1) out[o++] = w & 0xff;
    }
    return (long)o;
}

/* The UTF-8 bytes of a Java string (String.getBytes("UTF-8")), malloc'ed; *len gets the size.
 * A null string throws NullPointerException and gives NULL. */
static uint8_t *utf8(JNIEnv *env, jstring s, size_t *len) {
    if (s == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "text is null");
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray arr = (jbyteArray)(*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    *len = (size_t)(*env)->GetArrayLength(env, arr);
    uint8_t *buf = malloc(*len + 1);
    (*env)->GetByteArrayRegion(env, arr, 0, (jsize)*len, (jbyte *)buf);
    return buf;
}

static jbyteArray bytes(JNIEnv *env, const void *p, size_t n) {
    jbyteArray r = (*env)->NewByteArray(env, (jsize)n);
    (*env)->SetByteArrayRegion(env, r, 0, (jsize)n, (const jbyte *)p);
    return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_fenvilin_letalk_security_Security_EncryptMsg(JNIEnv *env, jobject self, jstring text) {
    size_t n;
    uint8_t *plain = utf8(env, text, &n);
    if (!plain) return NULL;
    size_t raw_len = 8 + 4 + n;
    uint8_t *raw = malloc(raw_len);
    static uint32_t seq;
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    uint32_t a = (uint32_t)ts.tv_nsec ^ (uint32_t)(uintptr_t)raw, b = (uint32_t)ts.tv_sec + ++seq;
    uint8_t nonce[8] = {a >> 24, a >> 16, a >> 8, a, b >> 24, b >> 16, b >> 8, b};
    memcpy(raw, nonce, 8);
    uint32_t sum = fnv1a(plain, n);
    raw[8] = sum >> 24; raw[9] = sum >> 16; raw[10] = sum >> 8; raw[11] = sum;
    memcpy(raw + 12, plain, n);
    ctr(nonce, raw + 8, 4 + n);
    char *out = malloc((raw_len + 2) / 3 * 4 + 1);
    size_t out_len = b64_encode(raw, raw_len, out);
    jbyteArray r = bytes(env, out, out_len);
    free(plain); free(raw); free(out);
    return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_fenvilin_letalk_security_Security_DecryptMsg(JNIEnv *env, jobject self, jstring text) {
    size_t n;
    uint8_t *in = utf8(env, text, &n);
    if (!in) return NULL;
    uint8_t *raw = malloc(n / 4 * 3 + 3);
    long raw_len = b64_decode((const char *)in, n, raw);
    jbyteArray r;
    if (raw_len < 12) {
        r = bytes(env, "", 0);
    } else {
        ctr(raw, raw + 8, (size_t)raw_len - 8);
        uint32_t sum = (uint32_t)raw[8] << 24 | raw[9] << 16 | raw[10] << 8 | raw[11];
        size_t len = (size_t)raw_len - 12;
        r = fnv1a(raw + 12, len) == sum ? bytes(env, raw + 12, len) : bytes(env, "", 0);
    }
    free(in); free(raw);
    return r;
}
