/*
 * Stand-in for the game's native library libgame.so: CallNative prints each call, method and
 * param, on stderr (through System.err) and answers "".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_com_meltavel_catchfish_NativeInterface_CallNative(JNIEnv *env, jobject self, jstring method, jstring param)
{
	const char *m = (*env)->GetStringUTFChars(env, method, NULL);
	const char *p = param ? (*env)->GetStringUTFChars(env, param, NULL) : "";
	char *line = malloc(strlen(m) + strlen(p) + 8);
	sprintf(line, "CallC %s %s", m, p);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject err = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));

	free(line);
	(*env)->ReleaseStringUTFChars(env, method, m);
	if (param)
		(*env)->ReleaseStringUTFChars(env, param, p);
	return (*env)->NewStringUTF(env, "");
}
