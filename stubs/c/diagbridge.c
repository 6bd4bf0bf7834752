/*
 * Stand-in for the phone's native library diagbridge (diag service): implements the native
 * methods of com.qualcomm.qct.locsession.DeviceLogMgr by forwarding to the Java stand-in
 * com.qualcomm.qct.stub.device.DiagEngine (stubs/java), which does the device's part;
 * DiagEngine.deliver() hands DCI reports to DeviceLogMgr.onNativeDCILocEventHandler.
 */
#include <jni.h>
#include <stdarg.h>

#define DIAG_ENGINE "com/qualcomm/qct/stub/device/DiagEngine"

static jint diag_int(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls = (*env)->FindClass(env, DIAG_ENGINE);
    jmethodID mid = cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, sig);
    jint rc = -1;
    va_list args;
    if (mid == NULL)
        return rc;
    va_start(args, sig);
    rc = (*env)->CallStaticIntMethodV(env, cls, mid, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, cls);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locsession_DeviceLogMgr_nativeDiagInitiate(
    JNIEnv *env, jobject thiz)
{
    return diag_int(env, "initiate", "()I");
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locsession_DeviceLogMgr_nativeDiagTerminate(
    JNIEnv *env, jobject thiz)
{
    return diag_int(env, "terminate", "()I");
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locsession_DeviceLogMgr_nativeDiagReadMaskFile(
    JNIEnv *env, jobject thiz, jstring path)
{
    return diag_int(env, "readMaskFile", "(Ljava/lang/String;)I", path);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locsession_DeviceLogMgr_nativeDiagSwitchLogging(
    JNIEnv *env, jobject thiz, jint mode, jstring outputDir)
{
    return diag_int(env, "switchLogging", "(ILjava/lang/String;)I", mode, outputDir);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locsession_DeviceLogMgr_nativeDiagRunWBIQScript(
    JNIEnv *env, jobject thiz, jint clientId, jstring scriptFile)
{
    return diag_int(env, "runWbiqScript", "(ILjava/lang/String;)I", clientId, scriptFile);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locsession_DeviceLogMgr_nativeDiagDCIInitiate(
    JNIEnv *env, jobject thiz, jint clientType)
{
    return diag_int(env, "dciInitiate", "(I)I", clientType);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locsession_DeviceLogMgr_nativeDiagDCITerminate(
    JNIEnv *env, jobject thiz, jint clientId)
{
    return diag_int(env, "dciTerminate", "(I)I", clientId);
}

JNIEXPORT jint JNICALL Java_com_qualcomm_qct_locsession_DeviceLogMgr_nativeDiagRunDiagCmd(
    JNIEnv *env, jobject thiz, jint clientId, jint size, jbyteArray cmd)
{
    return diag_int(env, "runDiagCmd", "(II[B)I", clientId, size, cmd);
}

/* The diag service's report callback into the app, as the device's library makes it. */
JNIEXPORT void JNICALL Java_com_qualcomm_qct_stub_device_DiagEngine_deliver(
    JNIEnv *env, jclass engine, jobject report)
{
    jclass mgr = (*env)->FindClass(env, "com/qualcomm/qct/locsession/DeviceLogMgr");
    jmethodID mid = mgr == NULL ? NULL : (*env)->GetStaticMethodID(env, mgr,
        "onNativeDCILocEventHandler", "(Lcom/qualcomm/qct/locapi/DCILocEventReport;)V");
    if (mid != NULL)
        (*env)->CallStaticVoidMethod(env, mgr, mid, report);
}
