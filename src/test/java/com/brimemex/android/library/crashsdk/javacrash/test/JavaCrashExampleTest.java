/*
 * Checks that JavaCrashExample raises the expected throwable for each crash type. The quick types
 * run inside the test JVM. The out-of-memory type runs in a child JVM with a small heap, whose
 * main method catches whatever is thrown and prints only its class name for the parent to compare.
 */
package com.brimemex.android.library.crashsdk.javacrash.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brimemex.android.library.crashsdk.javacrash.test.JavaCrashExample.JavaCrashType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class JavaCrashExampleTest {

    /** Runs in a JVM of its own: crashes as args[0] names and prints what was thrown. */
    public static void main(String[] args) {
        try {
            // An unknown name or a missing argument also throws here, and its class name is
            // printed instead.
            JavaCrashExample.INSTANCE.crash(JavaCrashType.valueOf(args[0]));
            System.out.print("nothing");
        } catch (Throwable t) {
            // Catching the throwable keeps the exit code at 0, so the parent can tell a reported
            // crash from a JVM that failed to start.
            System.out.print(t.getClass().getName());
        }
    }

    @Test
    public void eachTypeThrowsItsCrash() {
        try {
            JavaCrashExample.INSTANCE.crash(JavaCrashType.NULL_POINTER_EXCEPTION);
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            // Expected chain: UndeclaredThrowableException wrapping an InvocationTargetException,
            // which wraps an IllegalStateException.
            JavaCrashExample.INSTANCE.crash(JavaCrashType.UNDECLARED_THROWABLE_EXCEPTION);
            fail();
        } catch (UndeclaredThrowableException e) {
            assertTrue(e.getCause() instanceof InvocationTargetException);
            assertTrue(e.getCause().getCause() instanceof IllegalStateException);
        }
        // Nothing catches this call, so the test passes only if it returns normally.
        JavaCrashExample.INSTANCE.crash(JavaCrashType.INVOCATION_TARGET_EXCEPTION);
    }

    @Test
    public void outOfMemoryFillsASmallHeap() throws Exception {
        // -Xmx16m fills the heap quickly, and the same class path lets the child load this class.
        // Merging stderr into the output means any JVM error text also lands in out and breaks the
        // equality check.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xmx16m",
                "-cp", System.getProperty("java.class.path"), JavaCrashExampleTest.class.getName(),
                JavaCrashType.OUT_OF_MEMORY_EXCEPTION.name()).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is read to the end before waitFor, so the child cannot stall on a full pipe.
        assertEquals(0, process.waitFor());
        assertEquals(OutOfMemoryError.class.getName(), out.trim());
    }
}
