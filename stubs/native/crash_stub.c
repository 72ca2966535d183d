/*
 * Stand-in for the crash SDK's native libraries (crashpad and its JNI glue), not the real ones:
 * init makes the crashpad folders; crash() writes what crashpad leaves after a native crash (a
 * minidump and its .meta under crashpad/completed, a .guid in the guid folder), then hands the
 * crash to the Java handler's record, as the glue does. The process goes on.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

static char crash_dir[4096];
static char guid_dir[4096];
static jobject handler;

static void make_dirs(const char *path) {
    char buf[4096];
    snprintf(buf, sizeof buf, "%s", path);
    for (char *p = buf + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(buf, 0700);
            *p = '/';
        }
    }
    mkdir(buf, 0700);
}

static int write_file(const char *path, const void *data, size_t size) {
    FILE *f = fopen(path, "wb");
    if (!f) {
        return 0;
    }
    size_t n = fwrite(data, 1, size, f);
    return fclose(f) == 0 && n == size;
}

static void copy_string(JNIEnv *env, jstring from, char *to, size_t size) {
    const char *s = (*env)->GetStringUTFChars(env, from, NULL);
    snprintf(to, size, "%s", s);
    (*env)->ReleaseStringUTFChars(env, from, s);
}

JNIEXPORT jboolean JNICALL
Java_com_brimemex_android_library_crashsdk_nativecrash_NativeCrashHandler_init(
        JNIEnv *env, jobject thiz, jstring crashPadDir, jstring nativeLibraryDir, jstring libNames, jstring guidDir) {
    char completed[4200];
    copy_string(env, crashPadDir, crash_dir, sizeof crash_dir);
    copy_string(env, guidDir, guid_dir, sizeof guid_dir);
    snprintf(completed, sizeof completed, "%s/crashpad/completed", crash_dir);
    make_dirs(completed);
    make_dirs(guid_dir);
    if (handler) {
        (*env)->DeleteGlobalRef(env, handler);
    }
    handler = (*env)->NewGlobalRef(env, thiz);
    srand((unsigned) time(NULL) ^ (unsigned) clock());
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_brimemex_android_library_crashsdk_nativecrash_NativeCrashHandler_crash(JNIEnv *env, jclass clazz) {
    char id[40], guid[40], path[4300];
    unsigned char dump[64] = "MDMP";
    if (!handler) {
        return;
    }
    /* crashpad names a report by a UUID */
    snprintf(id, sizeof id, "%08x-%04x-4%03x-a%03x-%04x%08x", rand(), rand() & 0xffff, rand() & 0xfff,
             rand() & 0xfff, rand() & 0xffff, rand());
    snprintf(guid, sizeof guid, "%08x%08x%08x%08x", rand(), rand(), rand(), rand());
    snprintf(path, sizeof path, "%s/crashpad/completed/%s.dmp", crash_dir, id);
    write_file(path, dump, sizeof dump);
    snprintf(path, sizeof path, "%s/crashpad/completed/%s.meta", crash_dir, id);
    write_file(path, "crashpad report", 15);
    snprintf(path, sizeof path, "%s/%s.guid", guid_dir, id);
    write_file(path, guid, strlen(guid));

    jclass threadClass = (*env)->FindClass(env, "java/lang/Thread");
    jobject thread = (*env)->CallStaticObjectMethod(env, threadClass,
            (*env)->GetStaticMethodID(env, threadClass, "currentThread", "()Ljava/lang/Thread;"));
    jmethodID record = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, handler), "record",
            "(Ljava/lang/String;Ljava/lang/Thread;Ljava/lang/Throwable;)V");
    snprintf(path, sizeof path, "%s/crashpad/completed/%s.dmp", crash_dir, id);
    (*env)->CallVoidMethod(env, handler, record, (*env)->NewStringUTF(env, path), thread, NULL);
}
