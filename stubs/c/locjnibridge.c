/*
 * Stand-in for the phone's native library locjnibridge (LocAPI 1): implements the native methods
 * of com.qualcomm.qct.locapi.qc.QCLocConnection by forwarding to the Java stand-in
 * com.qualcomm.qct.stub.device.LocEngine (stubs/java), which does the device's part.
 */
#include "locengine.h"

#define API_LEVEL 1

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locapi_qc_QCLocConnection_locInitialize(
    JNIEnv *env, jclass cls)
{
    return engine_int(env, "initialize", "(I)I", (jint) API_LEVEL);
}

JNIEXPORT jlong JNICALL Java_com_qualcomm_qct_locapi_qc_QCLocConnection_locOpen(
    JNIEnv *env, jobject thiz, jlong eventMask)
{
    return engine_long(env, "open", "(Ljava/lang/Class;IJ)J",
                       (*env)->GetObjectClass(env, thiz), (jint) API_LEVEL, eventMask);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locapi_qc_QCLocConnection_locClose(
    JNIEnv *env, jobject thiz, jlong handle)
{
    return engine_int(env, "close", "(J)I", handle);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locapi_qc_QCLocConnection_locIOControl(
    JNIEnv *env, jobject thiz, jlong handle, jobject ioControl)
{
    return engine_int(env, "ioControl", "(JLjava/lang/Object;)I", handle, ioControl);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locapi_qc_QCLocConnection_locStartFix(
    JNIEnv *env, jobject thiz, jlong handle)
{
    return engine_int(env, "startFix", "(J)I", handle);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locapi_qc_QCLocConnection_locStopFix(
    JNIEnv *env, jobject thiz, jlong handle)
{
    return engine_int(env, "stopFix", "(J)I", handle);
}
