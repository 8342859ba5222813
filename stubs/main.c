/* Stand-in for the game's native code (libmain): prints what the Java layer tells the game. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_pelnenix_hamsterdrop_HamsterDrop_nativeIABReady(JNIEnv *env, jclass c)
{
	printf("nativeIABReady\n");
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pelnenix_hamsterdrop_HamsterDrop_nativeConfirmPurchase(JNIEnv *env, jclass c, jstring sku, jboolean success)
{
	const char *s = (*env)->GetStringUTFChars(env, sku, NULL);
	printf("nativeConfirmPurchase %s %d\n", s, success);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, sku, s);
}
