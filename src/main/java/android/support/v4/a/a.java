/*
 * Holds a single a_2 listener alongside boolean flags and an integer id. The a(listener) method
 * clears the slot only when the same listener that is registered is passed back. toString begins
 * its text through android.support.v4.c.a.a and closes it with the id and a brace.
 */
package android.support.v4.a;

public final class a<D> {
    public a_2<D> bK;
    public boolean bL;
    public boolean bM;
    public boolean bN;
    public boolean bx;
    public int by;

    public interface a_2<D> {
    }

    /**
     * Throws IllegalStateException when no listener is set and IllegalArgumentException when a
     * different one is passed, so a mismatched call never clears the slot.
     */
    public final void a(a_2<D> listener) {
        if (this.bK == null) {
            throw new IllegalStateException("No listener register");
        } else if (this.bK != listener) {
            throw new IllegalArgumentException("Attempting to unregister the wrong listener");
        } else {
            this.bK = null;
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(64);
        android.support.v4.c.a.a(this, sb);
        sb.append(" id=").append(this.by);
        sb.append("}");
        return sb.toString();
    }
}
