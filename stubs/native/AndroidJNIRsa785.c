/*
 * Stand-in for libAndroidJNIRsa785.so, the IM body cipher, which is not in the repo.
 * Not the real algorithm: a reversible keyed cipher that the app loads; the IM stand-in server
 * (ImServer) has its own copy in Java. Output = 4-byte big-endian plain length, then the body
 * XORed with a stream made from the short[] key and the byte position, so an empty body still
 * gives a non-empty frame. Decrypting bad input returns null. doublekey is not used.
 */
#include <jni.h>
#include <stdlib.h>

static unsigned char ks(const jshort *k, jsize kn, jsize i) {
    return (unsigned char) ((kn > 0 ? k[i % kn] : 0) ^ (i * 131 + 7));
}

static jbyteArray run(JNIEnv *env, jshortArray key, jbyteArray in, int enc) {
    if (in == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, in), kn = key ? (*env)->GetArrayLength(env, key) : 0;
    jsize hl = enc ? 0 : 4, on = enc ? n + 4 : n - 4;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    if (!enc && (n < 4 || (((src[0] & 0xff) << 24 | (src[1] & 0xff) << 16 | (src[2] & 0xff) << 8 | (src[3] & 0xff)) != on))) {
        (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
        return NULL;
    }
    jshort *k = kn ? (*env)->GetShortArrayElements(env, key, NULL) : NULL;
    jbyte *dst = malloc(on + 4);
    jsize i, d = enc ? 4 : 0;
    if (enc) { dst[0] = n >> 24; dst[1] = n >> 16; dst[2] = n >> 8; dst[3] = n; }
    for (i = 0; i < (enc ? n : on); i++) dst[d + i] = src[hl + i] ^ ks(k, kn, i);
    if (k) (*env)->ReleaseShortArrayElements(env, key, k, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    jbyteArray out = (*env)->NewByteArray(env, on);
    (*env)->SetByteArrayRegion(env, out, 0, on, dst);
    free(dst);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_ixvivex_com_kimsdk_encryption_EncryptJni_RsaToBeEncrypt(
        JNIEnv *env, jclass cls, jint doublekey, jshortArray key, jbyteArray in) {
    return run(env, key, in, 1);
}

JNIEXPORT jbyteArray JNICALL Java_ixvivex_com_kimsdk_encryption_EncryptJni_RsaToBeDecrypt(
        JNIEnv *env, jclass cls, jint doublekey, jshortArray key, jbyteArray in) {
    return run(env, key, in, 0);
}
