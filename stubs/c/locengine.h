/*
 * Stand-in helpers shared by locjnibridge.c and loc2jnibridge.c (the phone's LocAPI JNI
 * libraries): each native method calls a static method of the Java stand-in
 * com.qualcomm.qct.stub.device.LocEngine, and LocEngine.deliver() hands the engine's events to
 * the connection class's static onNativeLocEventHandler(handle, event).
 */
#ifndef LOCENGINE_H
#define LOCENGINE_H

#include <jni.h>
#include <stdarg.h>

#define LOC_ENGINE "com/qualcomm/qct/stub/device/LocEngine"
#define LOC_GENERAL_FAILURE 1

static jclass engine_method(JNIEnv *env, const char *name, const char *sig, jmethodID *mid)
{
    jclass cls = (*env)->FindClass(env, LOC_ENGINE);
    *mid = cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, sig);
    return *mid == NULL ? NULL : cls;
}

static jint engine_int(JNIEnv *env, const char *name, const char *sig, ...)
{
    jmethodID mid;
    jclass cls = engine_method(env, name, sig, &mid);
    jint rc = LOC_GENERAL_FAILURE;
    va_list args;
    if (cls == NULL)
        return rc;
    va_start(args, sig);
    rc = (*env)->CallStaticIntMethodV(env, cls, mid, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, cls);
    return rc;
}

static jlong engine_long(JNIEnv *env, const char *name, const char *sig, ...)
{
    jmethodID mid;
    jclass cls = engine_method(env, name, sig, &mid);
    jlong rc = -1;
    va_list args;
    if (cls == NULL)
        return rc;
    va_start(args, sig);
    rc = (*env)->CallStaticLongMethodV(env, cls, mid, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, cls);
    return rc;
}

static void engine_void(JNIEnv *env, const char *name, const char *sig, ...)
{
    jmethodID mid;
    jclass cls = engine_method(env, name, sig, &mid);
    va_list args;
    if (cls == NULL)
        return;
    va_start(args, sig);
    (*env)->CallStaticVoidMethodV(env, cls, mid, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, cls);
}

/* The engine's event callback into the app, as the device's library makes it. */
JNIEXPORT void JNICALL Java_com_qualcomm_qct_stub_device_LocEngine_deliver(
    JNIEnv *env, jclass engine, jclass connection, jlong handle, jobject event)
{
    jmethodID mid = (*env)->GetStaticMethodID(env, connection, "onNativeLocEventHandler",
                                              "(JLcom/qualcomm/qct/locapi/LocEvent;)V");
    if (mid != NULL)
        (*env)->CallStaticVoidMethod(env, connection, mid, handle, event);
}

#endif
