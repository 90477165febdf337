/*
 * Sparse int-keyed map kept in parallel mKeys and mValues arrays with lazy deletion. Marked
 * entries stay in place until gc compacts them, and size, keyAt and valueAt each run gc first
 * whenever mGarbage is set, so the positions they use refer only to live entries.
 */
package android.support.v4.c;

/**
 * Values equal to the DELETED sentinel count as deleted; mGarbage records that some may exist.
 */
public final class c<E> {
    private static final Object DELETED = new Object();
    private boolean mGarbage;
    private int[] mKeys;
    private int mSize;
    private Object[] mValues;

    // Compacts the arrays by removing entries marked as deleted.
    private void gc() {
        int n = this.mSize;
        int o = 0;
        int[] keys = this.mKeys;
        Object[] values = this.mValues;
        // Two-index compaction that keeps order: i reads every slot and o writes the next live
        // one. For example, values [A, DELETED, B] become [A, B] with mSize 2.
        for (int i = 0; i < n; i++) {
            Object val = values[i];
            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                }
                o++;
            }
        }
        this.mGarbage = false;
        this.mSize = o;
    }

    public final int size() {
        if (this.mGarbage) {
            gc();
        }
        return this.mSize;
    }

    public final int keyAt(int index) {
        if (this.mGarbage) {
            gc();
        }
        // index is expected to lie in [0, size()); gc has already run, so positions match the
        // compacted order.
        return this.mKeys[index];
    }

    public final E valueAt(int index) {
        if (this.mGarbage) {
            gc();
        }
        return (E) this.mValues[index];
    }

    public final void clear() {
        int n = this.mSize;
        Object[] values = this.mValues;
        // Nulls every used value slot so the map stops holding references; keys stay in place
        // because mSize 0 hides them.
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.mSize = 0;
        this.mGarbage = false;
    }
}
