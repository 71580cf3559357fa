/*
 * Stand-in for libklshoes.so, the health-shoe step and calorie algorithm (not available).
 * Natives of com.ixvivex.kl.healthy.NativeHelper, called by healthy/calculate/DataFrameCalculate as
 * smartDataNew_b(weight, height, age, gender (1 = male), hour of day, batch).
 *
 * A batch is 40 frames of 10 bytes (SingleDeviceConnectManager, one frame a second):
 *   bytes 0-2  steps counted since the connection began (big-endian, unsigned)
 *   byte  3    status (battery)
 *   bytes 4-9  three pressure samples, big-endian uint16, in 0.1 N
 * Result, 13 floats (read by index in DataFrameCalculate):
 *   0 steps since the connection began (last frame)   1 distance since then, m
 *   2 speed, m/s      3 step length, m      4 base calories of the day so far (BMR * hour / 24), kcal
 *   5 sport calories of this batch, kcal     6 step frequency, steps/min     7 leg peak, N
 *   8 frequency level (0 stand, 1 walk, 2 run)   9 activity (0-100)   10 exercise level (= 8)
 *   11 heart rate, beats/min     12 oxygen uptake, L/min
 * Formulas: step length = height * 0.415 (male) or 0.413; BMR (Mifflin-St Jeor); oxygen from the
 * ACSM walking equation VO2 = 3.5 + 0.1 * speed(m/min) mL/kg/min; sport calories = 5 kcal per litre
 * of oxygen above rest.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define FRAME 10
#define FRAME_SECONDS 1.0f

static int steps_of(const unsigned char *f) {
    return (f[0] << 16) | (f[1] << 8) | f[2];
}

static void calculate(int weight, int height, int age, int gender, int hour,
                      const unsigned char *b, int len, float *out) {
    int frames = len / FRAME;
    memset(out, 0, 13 * sizeof(float));
    if (frames == 0) {
        return;
    }
    int last = steps_of(b + (frames - 1) * FRAME);
    int batch = last - steps_of(b);
    if (batch < 0) {
        batch = 0;
    }
    float minutes = frames * FRAME_SECONDS / 60.0f;
    float stepLength = height * (gender == 1 ? 0.415f : 0.413f) / 100.0f;
    float freq = batch / minutes;
    float speed = batch * stepLength / (frames * FRAME_SECONDS);
    float bmr = 10.0f * weight + 6.25f * height - 5.0f * age + (gender == 1 ? 5.0f : -161.0f);
    int peak = 0;
    for (int i = 0; i < frames; i++) {
        for (int k = 4; k < FRAME; k += 2) {
            int sample = (b[i * FRAME + k] << 8) | b[i * FRAME + k + 1];
            if (sample > peak) {
                peak = sample;
            }
        }
    }
    float level = freq == 0 ? 0 : (freq < 120 ? 1 : 2);
    float vo2 = 3.5f + 0.1f * speed * 60.0f;
    float activity = freq * 100.0f / 180.0f;
    out[0] = last;
    out[1] = last * stepLength;
    out[2] = speed;
    out[3] = stepLength;
    out[4] = bmr * hour / 24.0f;
    out[5] = (vo2 - 3.5f) * weight / 1000.0f * 5.0f * minutes;
    out[6] = freq;
    out[7] = peak / 10.0f;
    out[8] = level;
    out[9] = activity > 100 ? 100 : activity;
    out[10] = level;
    out[11] = 70.0f + 0.3f * freq;
    out[12] = vo2 * weight / 1000.0f;
}

static jfloatArray result(JNIEnv *env, const float *values) {
    jfloatArray array = (*env)->NewFloatArray(env, 13);
    (*env)->SetFloatArrayRegion(env, array, 0, 13, values);
    return array;
}

JNIEXPORT jfloatArray JNICALL Java_com_ixvivex_kl_healthy_NativeHelper_smartDataNew_1b(
        JNIEnv *env, jclass cls, jint weight, jint height, jint age, jint gender, jint hour, jbyteArray b) {
    float out[13];
    jsize len = (*env)->GetArrayLength(env, b);
    jbyte *bytes = (*env)->GetByteArrayElements(env, b, NULL);
    calculate(weight, height, age, gender, hour, (const unsigned char *) bytes, len, out);
    (*env)->ReleaseByteArrayElements(env, b, bytes, JNI_ABORT);
    return result(env, out);
}

/* Same batch written as a hex string, two digits a byte. */
JNIEXPORT jfloatArray JNICALL Java_com_ixvivex_kl_healthy_NativeHelper_smartDataNew(
        JNIEnv *env, jclass cls, jint weight, jint height, jint age, jint gender, jint hour, jstring str) {
    float out[13];
    const char *hex = (*env)->GetStringUTFChars(env, str, NULL);
    int len = (int) strlen(hex) / 2;
    unsigned char *bytes = malloc(len > 0 ? len : 1);
    for (int i = 0; i < len; i++) {
        char pair[3] = {hex[2 * i], hex[2 * i + 1], 0};
        bytes[i] = (unsigned char) strtol(pair, NULL, 16);
    }
    (*env)->ReleaseStringUTFChars(env, str, hex);
    calculate(weight, height, age, gender, hour, bytes, len, out);
    free(bytes);
    return result(env, out);
}
