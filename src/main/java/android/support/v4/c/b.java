/*
 * Writer that collects incoming characters into a StringBuilder one line at a time. A newline,
 * flush or close ends the current line through flushBuilder, which then empties the builder.
 */
package android.support.v4.c;

import java.io.Writer;

public final class b extends Writer {
    private StringBuilder mBuilder = new StringBuilder(128);
    private final String mTag;

    public b(String tag) {
        this.mTag = tag;
    }

    @Override
    public final void close() {
        flushBuilder();
    }

    @Override
    public final void flush() {
        flushBuilder();
    }

    @Override
    public final void write(char[] buf, int offset, int count) {
        // The newline itself is never buffered, and text after the last newline waits until flush
        // or close; consecutive newlines do no work because flushBuilder skips an empty builder.
        for (int i = 0; i < count; i++) {
            char c = buf[offset + i];
            if (c == '\n') {
                flushBuilder();
            } else {
                this.mBuilder.append(c);
            }
        }
    }

    // The buffered line is dropped without being written anywhere.
    private void flushBuilder() {
        if (this.mBuilder.length() > 0) {
            String tag = this.mTag;
            this.mBuilder.toString();
            this.mBuilder.delete(0, this.mBuilder.length());
        }
    }
}
