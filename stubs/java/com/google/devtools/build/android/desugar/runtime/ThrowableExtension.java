/* Stand-in for the desugaring runtime's ThrowableExtension (a build leftover): prints the stack trace. */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
