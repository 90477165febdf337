package android.support.v4.c;

/**
 * Values equal to the bQ sentinel count as deleted; bR records that some may exist.
 */
public final class c<E> {
    private static final Object bQ = new Object();
    private boolean bR;
    private int[] bS;
    private int bU;
    private Object[] bT;

    // Compacts the arrays by removing entries marked as deleted.
    private void gc() {
        int n = this.bU;
        int o = 0;
        int[] keys = this.bS;
        Object[] values = this.bT;
        for (int i = 0; i < n; i++) {
            Object val = values[i];
            if (val != bQ) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                }
                o++;
            }
        }
        this.bR = false;
        this.bU = o;
    }

    public final int size() {
        // Compaction runs lazily before any size or index read, so indexes are only meaningful
        // after it.
        if (this.bR) {
            gc();
        }
        return this.bU;
    }

    public final int keyAt(int index) {
        if (this.bR) {
            gc();
        }
        return this.bS[index];
    }

    public final E valueAt(int index) {
        if (this.bR) {
            gc();
        }
        return (E) this.bT[index];
    }

    public final void clear() {
        int n = this.bU;
        Object[] values = this.bT;
        for (int i = 0; i < n; i++) {
            // Values are nulled so they can be collected; keys are left in place and overwritten
            // later.
            values[i] = null;
        }
        this.bU = 0;
        this.bR = false;
    }
}
