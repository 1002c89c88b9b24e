/*
 * Stand-in for the game's native engine (libgame.so), which is not part of this project.
 * Each native method that the Java side declares gets a body here: it prints the call and its
 * arguments on one line, so a run shows what reached the engine, and returns a harmless value.
 * nativeCanInterrupt answers 1, since Game.onPause waits until it is nonzero.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(cls, name) Java_com_solsatra_android_ANMP_GloftSRHM_##cls##_##name

/* Prints one line "engine: ..." to stdout and, when ENGINE_LOG names a file, appends it there
   too, so that tests can read what reached the engine. */
static void say(const char *format, ...) {
	va_list args;
	const char *path = getenv("ENGINE_LOG");
	FILE *log = path ? fopen(path, "a") : NULL;
	FILE *outs[2] = { stdout, log };
	for (int i = 0; i < 2; i++) {
		if (outs[i]) {
			va_start(args, format);
			fputs("engine: ", outs[i]);
			vfprintf(outs[i], format, args);
			fputc('\n', outs[i]);
			va_end(args);
			fflush(outs[i]);
		}
	}
	if (log) {
		fclose(log);
	}
}

static void sayString(JNIEnv *env, const char *call, jstring s) {
	const char *text = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	say("%s(\"%s\")", call, text ? text : "null");
	if (text) {
		(*env)->ReleaseStringUTFChars(env, s, text);
	}
}

static void sayFloats(const char *call, float a, float b, float c) {
	say("%s(%g, %g, %g)", call, a, b, c);
}

/* Game */
JNIEXPORT void JNICALL FN(Game, nativeGetInfo)(JNIEnv *env, jclass c, jstring density, jstring xdpi, jstring ydpi, jstring id) { say("Game.nativeGetInfo"); }
JNIEXPORT void JNICALL FN(Game, nativeInit)(JNIEnv *env, jclass c) { say("Game.nativeInit()"); }
JNIEXPORT void JNICALL FN(Game, nativeContextRecreated)(JNIEnv *env, jclass c) { say("Game.nativeContextRecreated()"); }
JNIEXPORT void JNICALL FN(Game, nativeOnEditorEnd)(JNIEnv *env, jclass c, jstring text) { sayString(env, "Game.nativeOnEditorEnd", text); }
JNIEXPORT void JNICALL FN(Game, nativeContextDestroyed)(JNIEnv *env, jclass c) { say("Game.nativeContextDestroyed()"); }
JNIEXPORT void JNICALL FN(Game, nativeOnKeyDown)(JNIEnv *env, jclass c, jint key) { say("Game.nativeOnKeyDown(%d)", key); }
JNIEXPORT void JNICALL FN(Game, nativeOnKeyUp)(JNIEnv *env, jclass c, jint key) { say("Game.nativeOnKeyUp(%d)", key); }
JNIEXPORT jint JNICALL FN(Game, nativeCanInterrupt)(JNIEnv *env, jclass c) { say("Game.nativeCanInterrupt()"); return 1; }

/* GameRenderer */
JNIEXPORT void JNICALL FN(GameRenderer, nativeDestroy)(JNIEnv *env, jclass c) { say("GameRenderer.nativeDestroy()"); }
JNIEXPORT void JNICALL FN(GameRenderer, nativeInit)(JNIEnv *env, jclass c, jint manufacture, jint width, jint height, jstring version) {
	const char *text = version ? (*env)->GetStringUTFChars(env, version, NULL) : NULL;
	say("GameRenderer.nativeInit(%d, %d, %d, \"%s\")", manufacture, width, height, text ? text : "null");
	if (text) {
		(*env)->ReleaseStringUTFChars(env, version, text);
	}
}
JNIEXPORT void JNICALL FN(GameRenderer, nativeRender)(JNIEnv *env, jclass c) { say("GameRenderer.nativeRender()"); }
JNIEXPORT void JNICALL FN(GameRenderer, nativeResize)(JNIEnv *env, jclass c, jint width, jint height) { say("GameRenderer.nativeResize(%d, %d)", width, height); }

/* GameGLSurfaceView */
JNIEXPORT void JNICALL FN(GameGLSurfaceView, nativePause)(JNIEnv *env, jclass c) { say("GameGLSurfaceView.nativePause()"); }

/* GameSensorMgr */
JNIEXPORT void JNICALL FN(GameSensorMgr, nativeAccelerator)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) { sayFloats("GameSensorMgr.nativeAccelerator", x, y, z); }
JNIEXPORT void JNICALL FN(GameSensorMgr, nativeOrientation)(JNIEnv *env, jclass c, jfloat p, jfloat y, jfloat r) { sayFloats("GameSensorMgr.nativeOrientation", p, y, r); }
JNIEXPORT void JNICALL FN(GameSensorMgr, nativeRotationMatrix)(JNIEnv *env, jclass c, jfloatArray m, jint axis) { say("GameSensorMgr.nativeRotationMatrix(axis %d)", axis); }
JNIEXPORT void JNICALL FN(GameSensorMgr, nativeGyroscope)(JNIEnv *env, jclass c, jfloat p, jfloat y, jfloat r) { sayFloats("GameSensorMgr.nativeGyroscope", p, y, r); }
JNIEXPORT void JNICALL FN(GameSensorMgr, nativeSetAccelerometerAvailable)(JNIEnv *env, jclass c, jboolean a) { say("GameSensorMgr.nativeSetAccelerometerAvailable(%d)", a); }
JNIEXPORT void JNICALL FN(GameSensorMgr, nativeSetGyroscopeAvailable)(JNIEnv *env, jclass c, jboolean a) { say("GameSensorMgr.nativeSetGyroscopeAvailable(%d)", a); }

/* IGPFreemiumActivity */
JNIEXPORT void JNICALL FN(IGPFreemiumActivity, nativeInit)(JNIEnv *env, jclass c) { say("IGPFreemiumActivity.nativeInit()"); }

/* PushNotification.C2DMAndroidUtils */
JNIEXPORT void JNICALL FN(PushNotification_C2DMAndroidUtils, nativeCallBack)(JNIEnv *env, jclass c, jint type, jint result, jobject data) { say("C2DMAndroidUtils.nativeCallBack(%d, %d)", type, result); }
JNIEXPORT void JNICALL FN(PushNotification_C2DMAndroidUtils, nativeInit)(JNIEnv *env, jclass c) { say("C2DMAndroidUtils.nativeInit()"); }

/* glsociallib.facebook.FacebookAndroidGLSocialLib */
JNIEXPORT void JNICALL FN(glsociallib_facebook_FacebookAndroidGLSocialLib, nativeOnFBFailWithError)(JNIEnv *env, jclass c) { say("FacebookAndroidGLSocialLib.nativeOnFBFailWithError()"); }
JNIEXPORT void JNICALL FN(glsociallib_facebook_FacebookAndroidGLSocialLib, nativeOnFBDataLoad)(JNIEnv *env, jclass c, jstring data) { sayString(env, "FacebookAndroidGLSocialLib.nativeOnFBDataLoad", data); }
JNIEXPORT void JNICALL FN(glsociallib_facebook_FacebookAndroidGLSocialLib, nativeOnFBDialogDidComplete)(JNIEnv *env, jclass c) { say("FacebookAndroidGLSocialLib.nativeOnFBDialogDidComplete()"); }
JNIEXPORT void JNICALL FN(glsociallib_facebook_FacebookAndroidGLSocialLib, nativeOnFBDialogDidNotComplete)(JNIEnv *env, jclass c) { say("FacebookAndroidGLSocialLib.nativeOnFBDialogDidNotComplete()"); }
