/*
 * Stand-in for the native game engine, which is not rebuilt here. It implements the engine's
 * entry points that the activity declares as native methods, so that the Java side runs: it
 * keeps the engine's run state and counts the frames, and draws nothing.
 */
#include <jni.h>

static int started = 0;
static int paused = 0;
static long frames = 0;

JNIEXPORT void JNICALL
Java_jp_co_melvinor_android_googleplay_monsterhunter_monsterhunter_MHStart(JNIEnv *env, jobject activity)
{
	started = 1;
	paused = 0;
	frames = 0;
}

JNIEXPORT void JNICALL
Java_jp_co_melvinor_android_googleplay_monsterhunter_monsterhunter_MHRunningLoop(JNIEnv *env, jobject activity)
{
	if (started && !paused) {
		frames++;
	}
}

JNIEXPORT void JNICALL
Java_jp_co_melvinor_android_googleplay_monsterhunter_monsterhunter_MHRunningDraw(JNIEnv *env, jobject activity)
{
}

JNIEXPORT void JNICALL
Java_jp_co_melvinor_android_googleplay_monsterhunter_monsterhunter_MHRestart(JNIEnv *env, jobject activity)
{
	paused = 0;
}

JNIEXPORT void JNICALL
Java_jp_co_melvinor_android_googleplay_monsterhunter_monsterhunter_MHPause(JNIEnv *env, jobject activity)
{
	paused = 1;
}
