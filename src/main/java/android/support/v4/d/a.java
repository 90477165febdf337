/*
 * Gives callers one edge-effect object whose calls are forwarded to a static EdgeEffectImpl chosen
 * by API level. On API 14 and later, IcsEdgeEffectImpl creates and drives a platform EdgeEffect.
 * Below that, BaseEdgeEffectImpl creates nothing, reports the effect as finished and returns false
 * from pull, release and draw. The wrapper keeps whatever newEdgeEffect returns in mEdgeEffect and
 * passes it back on every call, so the Object type keeps EdgeEffect out of the wrapper's own
 * signatures.
 */
package android.support.v4.d;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.widget.EdgeEffect;

/**
 * Wraps an edge-effect object behind EdgeEffectImpl, so callers never touch EdgeEffect on platforms
 * that lack it.
 */
public final class a {
    private static EdgeEffectImpl sImpl;
    /**
     * Null under BaseEdgeEffectImpl, whose methods never read it; an EdgeEffect under
     * IcsEdgeEffectImpl.
     */
    private Object mEdgeEffect;

    /**
     * Each method receives the object that newEdgeEffect created, so an implementation only ever
     * sees its own object type.
     */
    interface EdgeEffectImpl {
        boolean draw(Object edgeEffect, Canvas canvas);

        void finish(Object edgeEffect);

        boolean isFinished(Object edgeEffect);

        boolean onPull(Object edgeEffect, float deltaDistance);

        boolean onRelease(Object edgeEffect);

        void setSize(Object edgeEffect, int width, int height);

        Object newEdgeEffect(Context context);
    }

    // Fallback for platforms without EdgeEffect: does nothing.
    static final class BaseEdgeEffectImpl implements EdgeEffectImpl {
        @Override
        public final Object newEdgeEffect(Context context) {
            return null;
        }

        @Override
        public final void setSize(Object edgeEffect, int width, int height) {
        }

        /**
         * Reports true: with no effect there is nothing still running.
         */
        @Override
        public final boolean isFinished(Object edgeEffect) {
            return true;
        }

        @Override
        public final void finish(Object edgeEffect) {
        }

        @Override
        public final boolean onPull(Object edgeEffect, float deltaDistance) {
            return false;
        }

        @Override
        public final boolean onRelease(Object edgeEffect) {
            return false;
        }

        @Override
        public final boolean draw(Object edgeEffect, Canvas canvas) {
            return false;
        }
    }

    // Delegates to the platform EdgeEffect (API 14+).
    static final class IcsEdgeEffectImpl implements EdgeEffectImpl {
        @Override
        public final Object newEdgeEffect(Context context) {
            return new EdgeEffect(context);
        }

        @Override
        public final void setSize(Object edgeEffect, int width, int height) {
            ((EdgeEffect) edgeEffect).setSize(width, height);
        }

        @Override
        public final boolean isFinished(Object edgeEffect) {
            return ((EdgeEffect) edgeEffect).isFinished();
        }

        @Override
        public final void finish(Object edgeEffect) {
            ((EdgeEffect) edgeEffect).finish();
        }

        /**
         * Reports true for every pull, whatever the effect's state.
         */
        @Override
        public final boolean onPull(Object edgeEffect, float deltaDistance) {
            ((EdgeEffect) edgeEffect).onPull(deltaDistance);
            return true;
        }

        /**
         * Returns isFinished after the release, so true means the effect has already ended, as it
         * does when nothing was pulled.
         */
        @Override
        public final boolean onRelease(Object edgeEffect) {
            EdgeEffect e = (EdgeEffect) edgeEffect;
            e.onRelease();
            return e.isFinished();
        }

        @Override
        public final boolean draw(Object edgeEffect, Canvas canvas) {
            // EdgeEffect.draw returns true while the animation still needs further frames.
            return ((EdgeEffect) edgeEffect).draw(canvas);
        }
    }

    static {
        // The implementation is chosen once per process; every instance shares sImpl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            sImpl = new IcsEdgeEffectImpl();
        } else {
            sImpl = new BaseEdgeEffectImpl();
        }
    }

    /**
     * With the base implementation the stored object is null.
     */
    public a(Context context) {
        this.mEdgeEffect = sImpl.newEdgeEffect(context);
    }

    public final void setSize(int width, int height) {
        sImpl.setSize(this.mEdgeEffect, width, height);
    }

    public final boolean isFinished() {
        return sImpl.isFinished(this.mEdgeEffect);
    }

    public final void finish() {
        sImpl.finish(this.mEdgeEffect);
    }

    /**
     * Forwards a pull of deltaDistance; the result is always true with the Ics implementation and
     * always false with the base one.
     */
    public final boolean b(float deltaDistance) {
        return sImpl.onPull(this.mEdgeEffect, deltaDistance);
    }

    /**
     * Forwards a release; with the Ics implementation it returns true once the effect has
     * finished.
     */
    public final boolean ap() {
        return sImpl.onRelease(this.mEdgeEffect);
    }

    /**
     * Forwards drawing onto canvas; the base implementation returns false without drawing.
     */
    public final boolean a(Canvas canvas) {
        return sImpl.draw(this.mEdgeEffect, canvas);
    }
}
