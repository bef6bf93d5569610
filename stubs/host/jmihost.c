/*
 * Stand-in for the native host that embeds this Java code. The real host, with its event loop,
 * windows, splash screen, about box and path, is not here. Loading this library starts a host
 * thread of its own that runs posted requests through NativeMatlab.dispatchMTRequests, and the
 * library implements the native methods of com.mathworks.jmi that the Java files reach.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <unistd.h>

/* must match Support.checksum */
#define SUPPORT_CHECKSUM 166986902L

/* Support's JMI_* levels */
#define JMI_JVM 2
#define JMI_AWT 3
#define JMI_SWING 4

static JavaVM *sVm;
static jclass sNativeMatlab;
static jmethodID sDispatch;
static jclass sThreadClass;
static jobject sHostThreadObject = NULL;
static pthread_t sHostThread;
static int sHostStarted = 0;

/* requests posted to the host thread, and notifications for matlabWait */
static pthread_mutex_t sLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t sPostedCond = PTHREAD_COND_INITIALIZER;
static pthread_cond_t sNotifyCond = PTHREAD_COND_INITIALIZER;
static int sReadyPending = 0, sIdlePending = 0, sNotifyPending = 0;

/* the writer that takes the host's output between NativeLabCmdWinSetup and NativeLabCmdWinRemove */
static pthread_mutex_t sOutLock = PTHREAD_MUTEX_INITIALIZER;
static jobject sOut = NULL;

/* writes one line of the host's output */
static void hostOutput(JNIEnv *env, const char *format, ...)
{
    char line[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof(line), format, args);
    va_end(args);

    pthread_mutex_lock(&sOutLock);
    if (sOut != NULL) {
        jclass writer = (*env)->GetObjectClass(env, sOut);
        jstring text = (*env)->NewStringUTF(env, line);
        (*env)->CallVoidMethod(env, sOut, (*env)->GetMethodID(env, writer, "write", "(Ljava/lang/String;)V"), text);
        if (!(*env)->ExceptionCheck(env)) {
            (*env)->CallVoidMethod(env, sOut, (*env)->GetMethodID(env, writer, "flush", "()V"));
        }
    } else {
        printf("%s", line);
        fflush(stdout);
    }
    pthread_mutex_unlock(&sOutLock);
}

static int isHostThread(void)
{
    int result;
    pthread_mutex_lock(&sLock);
    result = sHostStarted && pthread_equal(sHostThread, pthread_self());
    pthread_mutex_unlock(&sLock);
    return result;
}

/* The host thread: waits for posted requests and runs them, the ready queue, then the idle queue. */
static void *hostThreadMain(void *unused)
{
    JNIEnv *env;
    JavaVMAttachArgs attachArgs = { JNI_VERSION_1_6, "Host thread", NULL };
    jmethodID interrupted;
    jobject self;

    (*sVm)->AttachCurrentThreadAsDaemon(sVm, (void **)&env, &attachArgs);
    interrupted = (*env)->GetStaticMethodID(env, sThreadClass, "interrupted", "()Z");
    self = (*env)->CallStaticObjectMethod(env, sThreadClass,
        (*env)->GetStaticMethodID(env, sThreadClass, "currentThread", "()Ljava/lang/Thread;"));

    pthread_mutex_lock(&sLock);
    sHostThreadObject = (*env)->NewGlobalRef(env, self);
    sHostThread = pthread_self();
    sHostStarted = 1;
    for (;;) {
        while (!sReadyPending && !sIdlePending) {
            pthread_cond_wait(&sPostedCond, &sLock);
        }
        sReadyPending = 0;
        sIdlePending = 0;
        pthread_mutex_unlock(&sLock);

        (*env)->CallStaticVoidMethod(env, sNativeMatlab, sDispatch, JNI_TRUE);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
        }
        /* an interrupt left over from this pass must not hit the next task */
        (*env)->CallStaticBooleanMethod(env, sThreadClass, interrupted);

        pthread_mutex_lock(&sLock);
    }
    return NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    pthread_t thread;

    sVm = vm;
    (*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6);
    sNativeMatlab = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/mathworks/jmi/NativeMatlab"));
    sDispatch = (*env)->GetStaticMethodID(env, sNativeMatlab, "dispatchMTRequests", "(Z)V");
    sThreadClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Thread"));
    pthread_create(&thread, NULL, hostThreadMain, NULL);
    pthread_detach(thread);
    return JNI_VERSION_1_6;
}

JNIEXPORT jboolean JNICALL Java_com_mathworks_jmi_NativeMatlab_NativeIsMatlabThread(JNIEnv *env, jclass cls)
{
    return isHostThread() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_mathworks_jmi_NativeMatlab_PostMatlabRunnable(JNIEnv *env, jobject obj, jlong mcrid, jboolean idleWait)
{
    pthread_mutex_lock(&sLock);
    if (idleWait) {
        sIdlePending = 1;
    } else {
        sReadyPending = 1;
    }
    pthread_cond_signal(&sPostedCond);
    pthread_mutex_unlock(&sLock);
}

/* called on the busy host thread: runs the ready queue now and leaves the idle queue to the loop */
JNIEXPORT jboolean JNICALL Java_com_mathworks_jmi_NativeMatlab_ProcessPendingEvents(JNIEnv *env, jclass cls)
{
    int pending;
    pthread_mutex_lock(&sLock);
    pending = sReadyPending;
    sReadyPending = 0;
    pthread_mutex_unlock(&sLock);
    if (pending) {
        (*env)->CallStaticVoidMethod(env, sNativeMatlab, sDispatch, JNI_FALSE);
    }
    return pending ? JNI_TRUE : JNI_FALSE;
}

/* the stand-in has no windows to expose */
JNIEXPORT jboolean JNICALL Java_com_mathworks_jmi_NativeMatlab_ProcessExposeEvents(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_mathworks_jmi_NativeMatlab_MatlabWait(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&sLock);
    while (!sNotifyPending) {
        pthread_cond_wait(&sNotifyCond, &sLock);
    }
    sNotifyPending = 0;
    pthread_mutex_unlock(&sLock);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_mathworks_jmi_NativeMatlab_MatlabNotify(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&sLock);
    sNotifyPending = 1;
    pthread_cond_signal(&sNotifyCond);
    pthread_mutex_unlock(&sLock);
}

/* the JVM always; AWT and Swing unless headless; no MWT and no desktop */
static jboolean javaLevel(JNIEnv *env, jint level)
{
    jclass graphics;
    if (level == JMI_JVM) {
        return JNI_TRUE;
    }
    if (level == JMI_AWT || level == JMI_SWING) {
        graphics = (*env)->FindClass(env, "java/awt/GraphicsEnvironment");
        return !(*env)->CallStaticBooleanMethod(env, graphics,
            (*env)->GetStaticMethodID(env, graphics, "isHeadless", "()Z"));
    }
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_mathworks_jmi_NativeMatlab_UseJava(JNIEnv *env, jclass cls, jint level)
{
    return javaLevel(env, level);
}

JNIEXPORT jboolean JNICALL Java_com_mathworks_jmi_NativeMatlab_WasJavaLevelRequested(JNIEnv *env, jclass cls, jint level)
{
    return javaLevel(env, level);
}

/* Support's JMIP_* index of the platform this library was built for */
JNIEXPORT jint JNICALL Java_com_mathworks_jmi_NativeMatlab_PlatformIndex(JNIEnv *env, jclass cls, jlong checksum)
{
    if (checksum != SUPPORT_CHECKSUM) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/UnsatisfiedLinkError"), "Support checksum does not match the host");
        return -1;
    }
#if defined(__APPLE__)
    return sizeof(void *) == 8 ? 3 : 2;
#elif defined(__sun)
    return 4;
#else
    return sizeof(void *) == 8 ? 1 : 0;
#endif
}

JNIEXPORT jstring JNICALL Java_com_mathworks_jmi_NativeMatlab_GetMatlabVersion_1(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "native host stand-in");
}

JNIEXPORT jlong JNICALL Java_com_mathworks_jmi_NativeMatlab_NativeRetrieveMCRID(JNIEnv *env, jclass cls)
{
    return (jlong)getpid();
}

JNIEXPORT void JNICALL Java_com_mathworks_jmi_NativeMatlab_RestoreMatlabWindows(JNIEnv *env, jclass cls)
{
    hostOutput(env, "host: RestoreMatlabWindows()\n");
}

JNIEXPORT void JNICALL Java_com_mathworks_jmi_NativeMatlab_DisableMatlabWindows(JNIEnv *env, jclass cls)
{
    hostOutput(env, "host: DisableMatlabWindows()\n");
}

JNIEXPORT void JNICALL Java_com_mathworks_jmi_NativeMatlab_NativeKillSplashScreen(JNIEnv *env, jclass cls)
{
    hostOutput(env, "host: NativeKillSplashScreen()\n");
}

JNIEXPORT void JNICALL Java_com_mathworks_jmi_NativeMatlab_NativeDisplayAboutBox(JNIEnv *env, jclass cls, jlong id)
{
    hostOutput(env, "host: NativeDisplayAboutBox(%lld)\n", (long long)id);
}

JNIEXPORT void JNICALL Java_com_mathworks_jmi_NativeMatlab_PostUserEventToMatlab(JNIEnv *env, jclass cls, jint event, jlong id)
{
    hostOutput(env, "host: PostUserEventToMatlab(%d, %lld)\n", (int)event, (long long)id);
}

JNIEXPORT void JNICALL Java_com_mathworks_jmi_NativeMatlab_NativeReleaseDeletedDirFromPath(JNIEnv *env, jclass cls, jstring path)
{
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    hostOutput(env, "host: NativeReleaseDeletedDirFromPath(%s)\n", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT void JNICALL Java_com_mathworks_jmi_NativeMatlab_NativeLabCmdWinSetup(JNIEnv *env, jclass cls, jobject out, jobject err)
{
    pthread_mutex_lock(&sOutLock);
    if (sOut != NULL) {
        (*env)->DeleteGlobalRef(env, sOut);
    }
    sOut = (*env)->NewGlobalRef(env, out);
    pthread_mutex_unlock(&sOutLock);
}

JNIEXPORT void JNICALL Java_com_mathworks_jmi_NativeMatlab_NativeLabCmdWinRemove(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&sOutLock);
    if (sOut != NULL) {
        (*env)->DeleteGlobalRef(env, sOut);
        sOut = NULL;
    }
    pthread_mutex_unlock(&sOutLock);
}

/* not runtime variant 3: the stand-in's instances have no ids of their own */
JNIEXPORT jint JNICALL Java_com_mathworks_jmi_Matlab_NativeGetRuntimeVariant(JNIEnv *env, jclass cls)
{
    return 0;
}

/* interrupts the task that the host thread is running */
JNIEXPORT void JNICALL Java_com_mathworks_jmi_MatlabMCR_NativeInterrupt(JNIEnv *env, jobject obj)
{
    jobject hostThread;
    pthread_mutex_lock(&sLock);
    hostThread = sHostThreadObject;
    pthread_mutex_unlock(&sLock);
    if (hostThread != NULL) {
        (*env)->CallVoidMethod(env, hostThread, (*env)->GetMethodID(env, sThreadClass, "interrupt", "()V"));
    }
}
