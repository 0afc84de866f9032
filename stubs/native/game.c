/*
 * Stand-in for the game engine's native library and the game's native scene, which can't be had
 * here. It draws nothing: it keeps the save that a puzzle starts with and the pencil-marks mode,
 * and reports a pencil-marks toggle to the puzzle screen as a change of the puzzle.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *save;
static jboolean pencilMarks = JNI_FALSE;

JNIEXPORT void JNICALL Java_com_valvodex_generic_GenPuzzleActivity_nativeStartPuzzle(JNIEnv *env, jclass cls, jstring xmlData, jstring xmlSave)
{
    const char *chars = (*env)->GetStringUTFChars(env, xmlSave, NULL);
    free(save);
    save = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, xmlSave, chars);
}

JNIEXPORT jboolean JNICALL Java_com_valvodex_battleships_BatPuzzleActivity_nativeIsPencilMarks(JNIEnv *env, jclass cls)
{
    return pencilMarks;
}

JNIEXPORT void JNICALL Java_com_valvodex_battleships_BatPuzzleActivity_nativePencilMarksToggle(JNIEnv *env, jclass cls)
{
    pencilMarks = !pencilMarks;

    jclass puzzleClass = (*env)->FindClass(env, "com/valvodex/generic/GenPuzzleActivity");
    jmethodID changed = (*env)->GetStaticMethodID(env, puzzleClass, "onNativePuzzleChanged", "(Ljava/lang/String;I)V");
    jstring xmlSave = (*env)->NewStringUTF(env, save != NULL ? save : "<save/>");
    (*env)->CallStaticVoidMethod(env, puzzleClass, changed, xmlSave, -1);
}
