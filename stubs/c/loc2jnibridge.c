/*
 * Stand-in for the phone's native library loc2jnibridge (LocAPI 2): implements the native methods
 * of com.qualcomm.qct.locapi.qc2.QCLocApi2Connection and of
 * com.qualcomm.qct.dlt.SensorPlaybackLocSessionListener (whose natives are found in this library)
 * by forwarding to the Java stand-in com.qualcomm.qct.stub.device.LocEngine (stubs/java), which
 * does the device's part.
 */
#include "locengine.h"

#define API_LEVEL 2

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locapi_qc2_QCLocApi2Connection_locInitialize(
    JNIEnv *env, jclass cls)
{
    return engine_int(env, "initialize", "(I)I", (jint) API_LEVEL);
}

JNIEXPORT jlong JNICALL Java_com_qualcomm_qct_locapi_qc2_QCLocApi2Connection_locOpen(
    JNIEnv *env, jobject thiz, jlong eventMask)
{
    return engine_long(env, "open", "(Ljava/lang/Class;IJ)J",
                       (*env)->GetObjectClass(env, thiz), (jint) API_LEVEL, eventMask);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locapi_qc2_QCLocApi2Connection_locClose(
    JNIEnv *env, jobject thiz, jlong handle)
{
    return engine_int(env, "close", "(J)I", handle);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locapi_qc2_QCLocApi2Connection_locStartFix(
    JNIEnv *env, jobject thiz, jlong handle)
{
    return engine_int(env, "startFix", "(J)I", handle);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locapi_qc2_QCLocApi2Connection_locStopFix(
    JNIEnv *env, jobject thiz, jlong handle)
{
    return engine_int(env, "stopFix", "(J)I", handle);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locapi_qc2_QCLocApi2Connection_locIOControl(
    JNIEnv *env, jobject thiz, jlong handle, jobject ioControl)
{
    return engine_int(env, "ioControl", "(JLjava/lang/Object;)I", handle, ioControl);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locapi_qc2_QCLocApi2Connection_getMagState(
    JNIEnv *env, jobject thiz, jlong handle)
{
    return engine_int(env, "getMagState", "(J)I", handle);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locapi_qc2_QCLocApi2Connection_setStatisticsConf(
    JNIEnv *env, jobject thiz, jlong handle, jboolean enable, jint timeInterval)
{
    return engine_int(env, "setStatisticsConf", "(JZI)I", handle, enable, timeInterval);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locapi_qc2_QCLocApi2Connection_setPDRMode(
    JNIEnv *env, jobject thiz, jlong handle, jint mode)
{
    return engine_int(env, "setPdrMode", "(JI)I", handle, mode);
}

JNIEXPORT void JNICALL Java_com_qualcomm_qct_locapi_qc2_QCLocApi2Connection_locConfigRobustLocation(
    JNIEnv *env, jobject thiz, jlong handle, jboolean enable)
{
    engine_void(env, "configRobustLocation", "(JZ)V", handle, enable);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_dlt_SensorPlaybackLocSessionListener_sensorPlaybackStart(
    JNIEnv *env, jobject thiz, jstring logFileName, jint halFixDistance, jint apMpSendLatency)
{
    return engine_int(env, "sensorPlaybackStart", "(Ljava/lang/String;II)I",
                      logFileName, halFixDistance, apMpSendLatency);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_dlt_SensorPlaybackLocSessionListener_sensorPlaybackStop(
    JNIEnv *env, jobject thiz)
{
    return engine_int(env, "sensorPlaybackStop", "()I");
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_dlt_SensorPlaybackLocSessionListener_sensorPlaybackInjectGpsTime(
    JNIEnv *env, jobject thiz, jint gpsWeek, jlong gpsTowMs)
{
    return engine_int(env, "sensorPlaybackInjectGpsTime", "(IJ)I", gpsWeek, gpsTowMs);
}

/* A phone whose engine has only LocAPI 1 (system property dlt.device.locapi=1) lacks this
 * library: the load fails as it would there. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    jclass sys;
    jmethodID get;
    jstring value;
    const char *level;
    jint rc = JNI_VERSION_1_6;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    sys = (*env)->FindClass(env, "java/lang/System");
    get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    value = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "dlt.device.locapi"));
    if (value != NULL) {
        level = (*env)->GetStringUTFChars(env, value, NULL);
        if (level[0] == '1' && level[1] == '\0')
            rc = JNI_ERR;
        (*env)->ReleaseStringUTFChars(env, value, level);
    }
    return rc;
}
