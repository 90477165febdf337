/*
 * Checks three small support classes under Robolectric: unregistering the holder's listener and
 * its toString, two Parcelable creators that both hand reading to one reader, and the edge-effect
 * wrapper set against the platform EdgeEffect. The expect helper calls holder.a with a listener
 * and asserts the exact class of the exception thrown.
 */
package android.support.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.EdgeEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    @Test
    public void unregistersOnlyTheSameListener() {
        android.support.v4.a.a<String> holder = new android.support.v4.a.a<String>();
        android.support.v4.a.a.a_2<String> listener = new android.support.v4.a.a.a_2<String>() {
        };
        // With no listener registered, unregistering must throw IllegalStateException; once one is
        // set, passing a different listener instance must throw IllegalArgumentException, and only
        // the same instance clears bK.
        expect(IllegalStateException.class, holder, listener);
        holder.bK = listener;
        expect(IllegalArgumentException.class, holder, new android.support.v4.a.a.a_2<String>() {
        });
        holder.a(listener);
        assertNull(holder.bK);

        // The expected string is the simple name, '{', the identity hash in hex, then " id=" and
        // the value of by, closed by '}', e.g. "a{1f3e2 id=3}".
        holder.by = 3;
        assertEquals("a{" + Integer.toHexString(System.identityHashCode(holder)) + " id=3}",
                holder.toString());
    }

    @Test
    public void creatorsHandBothCallsToReader() {
        android.support.v4.b.b<String> reader = new android.support.v4.b.b<String>() {
            @Override
            public String a(Parcel parcel) {
                return parcel.readString();
            }

            @Override
            public String[] newArray(int i) {
                return new String[i];
            }
        };
        Parcel parcel = Parcel.obtain();
        parcel.writeString("one");
        parcel.writeString("two");
        parcel.writeString("three");
        // Rewinding to 0 is needed before reading; without it every read would start after
        // "three".
        parcel.setDataPosition(0);
        Parcelable.Creator<String> plain = new android.support.v4.b.a.a_2<String>(reader);
        android.support.v4.b.c<String> loaderAware = new android.support.v4.b.c<String>(reader);
        // The three strings come back in write order, one per call, so each creator must read
        // exactly one string from the shared parcel position.
        assertEquals("one", plain.createFromParcel(parcel));
        // The loader-aware creator must handle both the two-argument call, here with a null
        // loader, and the one-argument call.
        assertEquals("two", loaderAware.createFromParcel(parcel, null));
        assertEquals("three", loaderAware.createFromParcel(parcel));
        assertEquals(2, plain.newArray(2).length);
        assertEquals(3, loaderAware.newArray(3).length);
        parcel.recycle();
    }

    @Test
    public void edgeEffectFollowsThePlatform() {
        // Robolectric's EdgeEffect has no effect type, so a pull ends it at once: compare with one.
        EdgeEffect platform = new EdgeEffect(RuntimeEnvironment.getApplication());
        android.support.v4.d.a edge = new android.support.v4.d.a(RuntimeEnvironment.getApplication());
        edge.setSize(100, 100);
        assertTrue(edge.b(0.5f));
        platform.onPull(0.5f);
        assertEquals(platform.isFinished(), edge.isFinished());
        edge.finish();
        assertTrue(edge.isFinished());
        assertTrue(edge.ap());
    }

    /**
     * fail throws AssertionError, which is not a RuntimeException, so a missing exception escapes
     * the catch and fails the test with its message.
     */
    private static void expect(Class<? extends RuntimeException> type, android.support.v4.a.a<String> holder,
            android.support.v4.a.a.a_2<String> listener) {
        try {
            holder.a(listener);
            fail("no " + type.getSimpleName());
        } catch (RuntimeException e) {
            assertSame(type, e.getClass());
        }
    }
}
