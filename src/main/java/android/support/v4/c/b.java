package android.support.v4.c;

import java.io.Writer;

/**
 * Writer that buffers characters into lines; the newline itself is never stored.
 */
public final class b extends Writer {
    private StringBuilder bP = new StringBuilder(128);
    private final String aa;

    public b(String tag) {
        this.aa = tag;
    }

    @Override
    public final void close() {
        // Close and flush both end the current line.
        ac();
    }

    @Override
    public final void flush() {
        ac();
    }

    @Override
    public final void write(char[] buf, int offset, int count) {
        for (int i = 0; i < count; i++) {
            char c = buf[offset + i];
            if (c == '\n') {
                ac();
            } else {
                this.bP.append(c);
            }
        }
    }

    // The buffered line is dropped without being written anywhere.
    private void ac() {
        // An empty buffer is skipped, so repeated newlines or flushes do nothing.
        if (this.bP.length() > 0) {
            String tag = this.aa;
            this.bP.toString();
            this.bP.delete(0, this.bP.length());
        }
    }
}
