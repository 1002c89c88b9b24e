/*
 * Stand-in for the game's native engine (libgame.so), which is not part of this project.
 * Each native method that the Java side declares gets a body here: it prints the call and its
 * arguments on one line, so a run shows what reached the engine, and returns a harmless value.
 * nativeCanInterrupt answers 1, since Game.onPause waits until it is nonzero.
 */
#include <jni.h>
#include <stdio.h>

#define FN(cls, name) Java_com_solsatra_android_ANMP_GloftSRHM_##cls##_##name

static void say(const char *call) {
	printf("engine: %s\n", call);
	fflush(stdout);
}

static void sayString(JNIEnv *env, const char *call, jstring s) {
	const char *text = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	printf("engine: %s(\"%s\")\n", call, text ? text : "null");
	fflush(stdout);
	if (text) {
		(*env)->ReleaseStringUTFChars(env, s, text);
	}
}

static void sayFloats(const char *call, float a, float b, float c) {
	printf("engine: %s(%g, %g, %g)\n", call, a, b, c);
	fflush(stdout);
}

/* Game */
JNIEXPORT void JNICALL FN(Game, nativeGetInfo)(JNIEnv *env, jclass c, jstring density, jstring xdpi, jstring ydpi, jstring id) { say("Game.nativeGetInfo"); }
JNIEXPORT void JNICALL FN(Game, nativeInit)(JNIEnv *env, jclass c) { say("Game.nativeInit()"); }
JNIEXPORT void JNICALL FN(Game, nativeContextRecreated)(JNIEnv *env, jclass c) { say("Game.nativeContextRecreated()"); }
JNIEXPORT void JNICALL FN(Game, nativeOnEditorEnd)(JNIEnv *env, jclass c, jstring text) { sayString(env, "Game.nativeOnEditorEnd", text); }
JNIEXPORT void JNICALL FN(Game, nativeContextDestroyed)(JNIEnv *env, jclass c) { say("Game.nativeContextDestroyed()"); }
JNIEXPORT void JNICALL FN(Game, nativeOnKeyDown)(JNIEnv *env, jclass c, jint key) { printf("engine: Game.nativeOnKeyDown(%d)\n", key); fflush(stdout); }
JNIEXPORT void JNICALL FN(Game, nativeOnKeyUp)(JNIEnv *env, jclass c, jint key) { printf("engine: Game.nativeOnKeyUp(%d)\n", key); fflush(stdout); }
JNIEXPORT jint JNICALL FN(Game, nativeCanInterrupt)(JNIEnv *env, jclass c) { say("Game.nativeCanInterrupt()"); return 1; }

/* GameRenderer */
JNIEXPORT void JNICALL FN(GameRenderer, nativeDestroy)(JNIEnv *env, jclass c) { say("GameRenderer.nativeDestroy()"); }
JNIEXPORT void JNICALL FN(GameRenderer, nativeInit)(JNIEnv *env, jclass c, jint manufacture, jint width, jint height, jstring version) {
	printf("engine: GameRenderer.nativeInit(%d, %d, %d)\n", manufacture, width, height);
	sayString(env, "GameRenderer.nativeInit versionName", version);
}
JNIEXPORT void JNICALL FN(GameRenderer, nativeRender)(JNIEnv *env, jclass c) { say("GameRenderer.nativeRender()"); }
JNIEXPORT void JNICALL FN(GameRenderer, nativeResize)(JNIEnv *env, jclass c, jint width, jint height) { printf("engine: GameRenderer.nativeResize(%d, %d)\n", width, height); fflush(stdout); }

/* GameGLSurfaceView */
JNIEXPORT void JNICALL FN(GameGLSurfaceView, nativePause)(JNIEnv *env, jclass c) { say("GameGLSurfaceView.nativePause()"); }

/* GameSensorMgr */
JNIEXPORT void JNICALL FN(GameSensorMgr, nativeAccelerator)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) { sayFloats("GameSensorMgr.nativeAccelerator", x, y, z); }
JNIEXPORT void JNICALL FN(GameSensorMgr, nativeOrientation)(JNIEnv *env, jclass c, jfloat p, jfloat y, jfloat r) { sayFloats("GameSensorMgr.nativeOrientation", p, y, r); }
JNIEXPORT void JNICALL FN(GameSensorMgr, nativeRotationMatrix)(JNIEnv *env, jclass c, jfloatArray m, jint axis) { printf("engine: GameSensorMgr.nativeRotationMatrix(axis %d)\n", axis); fflush(stdout); }
JNIEXPORT void JNICALL FN(GameSensorMgr, nativeGyroscope)(JNIEnv *env, jclass c, jfloat p, jfloat y, jfloat r) { sayFloats("GameSensorMgr.nativeGyroscope", p, y, r); }
JNIEXPORT void JNICALL FN(GameSensorMgr, nativeSetAccelerometerAvailable)(JNIEnv *env, jclass c, jboolean a) { printf("engine: GameSensorMgr.nativeSetAccelerometerAvailable(%d)\n", a); fflush(stdout); }
JNIEXPORT void JNICALL FN(GameSensorMgr, nativeSetGyroscopeAvailable)(JNIEnv *env, jclass c, jboolean a) { printf("engine: GameSensorMgr.nativeSetGyroscopeAvailable(%d)\n", a); fflush(stdout); }

/* IGPFreemiumActivity */
JNIEXPORT void JNICALL FN(IGPFreemiumActivity, nativeInit)(JNIEnv *env, jclass c) { say("IGPFreemiumActivity.nativeInit()"); }

/* PushNotification.C2DMAndroidUtils */
JNIEXPORT void JNICALL FN(PushNotification_C2DMAndroidUtils, nativeCallBack)(JNIEnv *env, jclass c, jint type, jint result, jobject data) { printf("engine: C2DMAndroidUtils.nativeCallBack(%d, %d)\n", type, result); fflush(stdout); }
JNIEXPORT void JNICALL FN(PushNotification_C2DMAndroidUtils, nativeInit)(JNIEnv *env, jclass c) { say("C2DMAndroidUtils.nativeInit()"); }

/* glsociallib.facebook.FacebookAndroidGLSocialLib */
JNIEXPORT void JNICALL FN(glsociallib_facebook_FacebookAndroidGLSocialLib, nativeOnFBFailWithError)(JNIEnv *env, jclass c) { say("FacebookAndroidGLSocialLib.nativeOnFBFailWithError()"); }
JNIEXPORT void JNICALL FN(glsociallib_facebook_FacebookAndroidGLSocialLib, nativeOnFBDataLoad)(JNIEnv *env, jclass c, jstring data) { sayString(env, "FacebookAndroidGLSocialLib.nativeOnFBDataLoad", data); }
JNIEXPORT void JNICALL FN(glsociallib_facebook_FacebookAndroidGLSocialLib, nativeOnFBDialogDidComplete)(JNIEnv *env, jclass c) { say("FacebookAndroidGLSocialLib.nativeOnFBDialogDidComplete()"); }
JNIEXPORT void JNICALL FN(glsociallib_facebook_FacebookAndroidGLSocialLib, nativeOnFBDialogDidNotComplete)(JNIEnv *env, jclass c) { say("FacebookAndroidGLSocialLib.nativeOnFBDialogDidNotComplete()"); }
