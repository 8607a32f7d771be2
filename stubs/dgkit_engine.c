/* Stand-in for the DGKit engine, libDGKit.so (native, not in this repository; a whole engine is not rebuilt).
   It runs no game: it records each call from the Java layer with its arguments, a line each and in order,
   answers the render size with a fixed one of its own, and hands the record to the start and the tests
   (Host.NativeTakeRecord, which also clears it). */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static char record[65536];
static size_t nUsed;

static void note(const char *format, ...) {
	va_list args;
	va_start(args, format);
	int n = vsnprintf(record + nUsed, sizeof(record) - nUsed, format, args);
	va_end(args);
	if(n > 0 && nUsed + n < sizeof(record)) nUsed += n;
	else record[nUsed] = 0;  /* Full: the call is left out. */
}

static const char *flag(jboolean b) { return b ? "true" : "false"; }

#define ACTIVITY(name) JNICALL Java_com_zalmevan_dgkit_DGKitActivity_##name

JNIEXPORT void ACTIVITY(NativeCreateApp)(JNIEnv *env, jobject self, jobject assetManager, jstring dataDir, jstring cacheDir, jfloat nDpi, jint nAPILevel) {
	const char *strData = (*env)->GetStringUTFChars(env, dataDir, NULL);
	const char *strCache = (*env)->GetStringUTFChars(env, cacheDir, NULL);
	note("NativeCreateApp(%s, %s, %s, %.1f, %d)\n", assetManager ? "assets" : "null", strData, strCache, nDpi, nAPILevel);
	(*env)->ReleaseStringUTFChars(env, dataDir, strData);
	(*env)->ReleaseStringUTFChars(env, cacheDir, strCache);
}

JNIEXPORT void ACTIVITY(NativeSetSurface)(JNIEnv *env, jobject self, jobject surface) {
	note("NativeSetSurface(%s)\n", surface ? "surface" : "null");
}

JNIEXPORT void ACTIVITY(NativeOnStart)(JNIEnv *env, jobject self) { note("NativeOnStart()\n"); }
JNIEXPORT void ACTIVITY(NativeOnResume)(JNIEnv *env, jobject self) { note("NativeOnResume()\n"); }
JNIEXPORT void ACTIVITY(NativeOnPause)(JNIEnv *env, jobject self) { note("NativeOnPause()\n"); }
JNIEXPORT void ACTIVITY(NativeOnStop)(JNIEnv *env, jobject self) { note("NativeOnStop()\n"); }
JNIEXPORT void ACTIVITY(NativeOnDestroy)(JNIEnv *env, jobject self) { note("NativeOnDestroy()\n"); }
JNIEXPORT void ACTIVITY(NativeOnBackPressed)(JNIEnv *env, jobject self) { note("NativeOnBackPressed()\n"); }

JNIEXPORT void ACTIVITY(NativeOnFocus)(JNIEnv *env, jobject self, jboolean hasFocus) {
	note("NativeOnFocus(%s)\n", flag(hasFocus));
}

JNIEXPORT void ACTIVITY(NativeOnIAPPurchaseComplete)(JNIEnv *env, jobject self, jstring strItemId, jboolean bSuccess) {
	const char *strItem = (*env)->GetStringUTFChars(env, strItemId, NULL);
	note("NativeOnIAPPurchaseComplete(%s, %s)\n", strItem, flag(bSuccess));
	(*env)->ReleaseStringUTFChars(env, strItemId, strItem);
}

/* The engine's own render size. */
JNIEXPORT jint ACTIVITY(NativeGetAppResolutionW)(JNIEnv *env, jobject self) { note("NativeGetAppResolutionW()\n"); return 800; }
JNIEXPORT jint ACTIVITY(NativeGetAppResolutionH)(JNIEnv *env, jobject self) { note("NativeGetAppResolutionH()\n"); return 480; }

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGLayout_NativeSetAdStatus(JNIEnv *env, jobject self, jint eAdStatus, jint nWidth, jint nHeight) {
	note("NativeSetAdStatus(%d, %d, %d)\n", eAdStatus, nWidth, nHeight);
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGView_NativeSetFingerPosition(JNIEnv *env, jobject self, jint iFinger, jfloat x, jfloat y) {
	note("NativeSetFingerPosition(%d, %.1f, %.1f)\n", iFinger, x, y);
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGView_NativeSetFingerDown(JNIEnv *env, jobject self, jint iFinger, jboolean bDown) {
	note("NativeSetFingerDown(%d, %s)\n", iFinger, flag(bDown));
}

JNIEXPORT jstring JNICALL Java_com_zalmevan_dgkit_Host_NativeTakeRecord(JNIEnv *env, jclass cls) {
	jstring taken = (*env)->NewStringUTF(env, record);
	nUsed = 0;
	record[0] = 0;
	return taken;
}
