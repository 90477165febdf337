package android.support.v4.c;

/**
 * Writes the class tag that toString methods begin with.
 */
public final class a {
    // Appends the simple class name, '{' and the identity hash code in hex.
    public static void a(Object obj, StringBuilder sb) {
        sb.append(obj.getClass().getSimpleName()).append('{');
        sb.append(Integer.toHexString(System.identityHashCode(obj)));
    }
}
