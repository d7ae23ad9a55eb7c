/*
 * Stand-in for the game's native engine (libHdODelegate.v3), which is not rebuilt here.
 * It implements every native method of com.melnovex.JNILib, logs each call with its
 * arguments through android.util.Log (tag "HdODelegate") and returns 0, success, from
 * each method that returns a number. It has no renderer, world or scripts.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *format, ...)
{
	char text[1024];
	va_list args;
	jclass log;
	jmethodID info;

	va_start(args, format);
	vsnprintf(text, sizeof(text), format, args);
	va_end(args);

	log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL)
		return;
	info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "HdODelegate"), (*env)->NewStringUTF(env, text));
	(*env)->DeleteLocalRef(env, log);
}

/* Logs a call whose only argument is a string. */
static void logString(JNIEnv *env, const char *name, jstring value)
{
	const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;

	logCall(env, "%s(%s)", name, chars ? chars : "null");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT jint JNICALL Java_com_melnovex_JNILib_SetTilt(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
	logCall(env, "SetTilt(%g, %g, %g)", x, y, z);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_melnovex_JNILib_OnKeyboard(JNIEnv *env, jclass cls, jint key)
{
	logCall(env, "OnKeyboard(%d)", key);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_melnovex_JNILib_OnSurfaceChanged(JNIEnv *env, jclass cls, jint width, jint height)
{
	logCall(env, "OnSurfaceChanged(%d, %d)", width, height);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_melnovex_JNILib_OnInternalEvent(JNIEnv *env, jclass cls, jlong type, jlong value)
{
	logCall(env, "OnInternalEvent(%lld, %lld)", (long long) type, (long long) value);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_melnovex_JNILib_OnSaveDatas(JNIEnv *env, jclass cls)
{
	logCall(env, "OnSaveDatas()");
	return 0;
}

JNIEXPORT void JNICALL Java_com_melnovex_JNILib_LogFromC(JNIEnv *env, jclass cls, jstring text)
{
	logString(env, "LogFromC", text);
}

JNIEXPORT void JNICALL Java_com_melnovex_JNILib_LogFromCpp(JNIEnv *env, jclass cls, jstring text)
{
	logString(env, "LogFromCpp", text);
}

JNIEXPORT jint JNICALL Java_com_melnovex_JNILib_SetCachePath(JNIEnv *env, jclass cls, jstring cache_path)
{
	logString(env, "SetCachePath", cache_path);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_melnovex_JNILib_LoadWorld(JNIEnv *env, jclass cls, jint w, jint h, jfloat scale, jboolean grayscale, jboolean opengl_es_2, jstring apkFilePath, jobject aAsset, jboolean multi_touch, jboolean accelerometer)
{
	const char *path = apkFilePath ? (*env)->GetStringUTFChars(env, apkFilePath, NULL) : NULL;

	logCall(env, "LoadWorld(%d, %d, %g, %d, %d, %s, %s, %d, %d)", w, h, scale, grayscale, opengl_es_2,
		path ? path : "null", aAsset ? "assets" : "null", multi_touch, accelerometer);
	if (path)
		(*env)->ReleaseStringUTFChars(env, apkFilePath, path);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_melnovex_JNILib_UnloadWorld(JNIEnv *env, jclass cls)
{
	logCall(env, "UnloadWorld()");
	return 0;
}

JNIEXPORT jint JNICALL Java_com_melnovex_JNILib_RenderWorld(JNIEnv *env, jclass cls)
{
	logCall(env, "RenderWorld()");
	return 0;
}

JNIEXPORT jint JNICALL Java_com_melnovex_JNILib_IncomingOSMessage(JNIEnv *env, jclass cls, jint message, jfloat a, jfloat b, jint c, jint d)
{
	logCall(env, "IncomingOSMessage(%d, %g, %g, %d, %d)", message, a, b, c, d);
	return 0;
}

JNIEXPORT void JNICALL Java_com_melnovex_JNILib_HttpHandleResponse(JNIEnv *env, jclass cls, jboolean status, jstring buffer, jlong ID, jlong error)
{
	const char *chars = buffer ? (*env)->GetStringUTFChars(env, buffer, NULL) : NULL;

	logCall(env, "HttpHandleResponse(%d, %s, %lld, %lld)", status, chars ? chars : "null", (long long) ID, (long long) error);
	if (chars)
		(*env)->ReleaseStringUTFChars(env, buffer, chars);
}
