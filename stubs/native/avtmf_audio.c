/* Stand-in for the native avtmf_audio library (RTMP audio device, mp3 encoder, noise suppression): no audio device or encoder here; only the functions AudioHelper calls. */
#include <jni.h>

#define JNI(name) Java_com_meltavel_audio_internal_AudioHelperJni_##name

static int next_stream = 0;

JNIEXPORT void JNICALL JNI(Init)(JNIEnv *env, jclass cls, jint device_type) {}

JNIEXPORT void JNICALL JNI(SetAPPAliveFlag)(JNIEnv *env, jclass cls, jboolean status) {}

/* No audio device: a stream id is handed out and nothing is played or recorded. */
JNIEXPORT jint JNICALL JNI(StartAudioPlay)(JNIEnv *env, jobject obj, jstring url, jboolean echo) {
    return next_stream++;
}

JNIEXPORT jboolean JNICALL JNI(StopAudioPlay)(JNIEnv *env, jobject obj, jint stream) { return JNI_TRUE; }

JNIEXPORT jint JNICALL JNI(StartAudioRecord)(JNIEnv *env, jobject obj, jstring url) {
    return next_stream++;
}

JNIEXPORT jboolean JNICALL JNI(StopAudioRecord)(JNIEnv *env, jobject obj, jint stream) { return JNI_TRUE; }

/* No mp3 encoder: encoding yields no bytes. */
JNIEXPORT void JNICALL JNI(mp3lameInit)(JNIEnv *env, jclass cls, jint in_rate, jint channels, jint out_rate,
                                        jint bitrate, jint quality) {}

JNIEXPORT jint JNICALL JNI(mp3lameEncode)(JNIEnv *env, jclass cls, jshortArray left, jshortArray right,
                                          jint samples, jbyteArray out) { return 0; }

JNIEXPORT void JNICALL JNI(mp3lameClose)(JNIEnv *env, jclass cls) {}

JNIEXPORT jint JNICALL JNI(mp3lameFlush)(JNIEnv *env, jclass cls, jbyteArray out) { return 0; }

/* Volume of a PCM buffer, 0..100, from its mean absolute amplitude. */
JNIEXPORT jint JNICALL JNI(calcAudioVolume)(JNIEnv *env, jclass cls, jshortArray buff, jint len) {
    jsize n = (*env)->GetArrayLength(env, buff);
    if (len > n) len = n;
    if (len <= 0) return 0;
    jshort *s = (*env)->GetShortArrayElements(env, buff, NULL);
    double sum = 0;
    for (jint i = 0; i < len; i++) sum += s[i] < 0 ? -(double) s[i] : s[i];
    (*env)->ReleaseShortArrayElements(env, buff, s, JNI_ABORT);
    return (jint) (sum / len * 100.0 / 32768.0);
}

/* No noise suppression: the samples pass through unchanged. */
JNIEXPORT void JNICALL JNI(InitAudioNs)(JNIEnv *env, jclass cls, jint channels, jint rate) {}

JNIEXPORT void JNICALL JNI(UnInitAudioNs)(JNIEnv *env, jclass cls) {}

JNIEXPORT jint JNICALL JNI(GetNsData)(JNIEnv *env, jclass cls, jshortArray src, jint frames) { return frames; }
