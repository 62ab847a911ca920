/*
 * Collector for STACK_TRACE. It stores the full printed trace of the thrown exception, or, when
 * there is no exception, a frame list built from the given thread's current stack.
 */
package com.jaltatia.tpcrashreport.collector;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class StackTraceCollector extends CrashCollector {

    public StackTraceCollector() {
        super(CollectType.STACK_TRACE);
    }

    @Override
    public void collectType(@NonNull Context context, CrashInfo info, Thread thread, Throwable ex, CollectType type) {
        switch (type) {
            case STACK_TRACE:
                info.put(CollectType.STACK_TRACE, formatStackTrace(ex, thread));
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    private String formatStackTrace(Throwable throwable, Thread thread) {
        // When both are null the result is an empty string, which is what a report gets when
        // setCrashInfo was never called.
        if(throwable == null) {
            if(thread == null) {
                return "";
            }
            StackTraceElement[] elements = thread.getStackTrace();
            if(elements != null && elements.length > 0) {
                StringBuilder builder = new StringBuilder();
                // Frames are walked from last to first, so the outermost call prints first, the
                // reverse of printStackTrace order; for example, frames [a (top), b, c (bottom)]
                // print as c, b, a.
                for(int i = elements.length - 1; i >= 0; i--) {
                    StackTraceElement element = elements[i];
                    if(element.isNativeMethod()) {
                        builder.append(String.format("%1$s.%2$s (Native Method)\n", element.getClassName(), element.getMethodName()));
                    } else {
                        // Locale.CHINA fixes how the line number is formatted. Native frames have
                        // no file or line, so they use the shorter form above.
                        builder.append(String.format(Locale.CHINA, "%1$s.%2$s(%3$s:%4$d)\n", element.getClassName(), element.getMethodName(), element.getFileName(), element.getLineNumber()));
                    }
                }
                return builder.toString();
            }
            return "";
        }

        StringWriter res = new StringWriter();
        PrintWriter writer = new PrintWriter(res);
        Throwable next = throwable;
        // The full trace already includes every link in the cause chain, so it is printed once.
        if(next != null) {
            next.printStackTrace(writer);
        }
        String stringBuffer = res.toString();
        writer.close();
        return stringBuffer;
    }
}
