/*
 * Holds one process-wide boolean, false until set, read and written through the static accessors
 * or directly through the public field.
 */
package com.dratalin;

public class FontLoadingConfig {
    public static boolean shouldLoadFontSynchronously;

    public static void setShouldLoadFontSynchronously(boolean isSync) {
        shouldLoadFontSynchronously = isSync;
    }

    public static boolean shouldLoadFontSynchronously() {
        return shouldLoadFontSynchronously;
    }
}
