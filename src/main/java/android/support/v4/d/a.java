package android.support.v4.d;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.widget.EdgeEffect;

/**
 * Wraps an edge-effect object behind c, so callers never touch EdgeEffect on platforms that lack
 * it.
 */
public final class a {
    private static c dp;
    private Object do_;

    interface c {
        boolean a(Object edgeEffect, Canvas canvas);

        void b(Object edgeEffect);

        boolean a(Object edgeEffect);

        boolean a(Object edgeEffect, float deltaDistance);

        boolean c(Object edgeEffect);

        void a(Object edgeEffect, int width, int height);

        Object d(Context context);
    }

    // Fallback for platforms without EdgeEffect: does nothing.
    static final class a_2 implements c {
        @Override
        public final Object d(Context context) {
            return null;
        }

        @Override
        public final void a(Object edgeEffect, int width, int height) {
        }

        @Override
        public final boolean a(Object edgeEffect) {
            // Reports finished so callers stop animating a nonexistent effect.
            return true;
        }

        @Override
        public final void b(Object edgeEffect) {
        }

        @Override
        public final boolean a(Object edgeEffect, float deltaDistance) {
            // False means no redraw is needed.
            return false;
        }

        @Override
        public final boolean c(Object edgeEffect) {
            return false;
        }

        @Override
        public final boolean a(Object edgeEffect, Canvas canvas) {
            return false;
        }
    }

    // Delegates to the platform EdgeEffect (API 14+).
    static final class b implements c {
        @Override
        public final Object d(Context context) {
            return new EdgeEffect(context);
        }

        @Override
        public final void a(Object edgeEffect, int width, int height) {
            ((EdgeEffect) edgeEffect).setSize(width, height);
        }

        @Override
        public final boolean a(Object edgeEffect) {
            return ((EdgeEffect) edgeEffect).isFinished();
        }

        @Override
        public final void b(Object edgeEffect) {
            ((EdgeEffect) edgeEffect).finish();
        }

        @Override
        public final boolean a(Object edgeEffect, float deltaDistance) {
            ((EdgeEffect) edgeEffect).onPull(deltaDistance);
            // Always asks for a redraw after a pull.
            return true;
        }

        @Override
        public final boolean c(Object edgeEffect) {
            EdgeEffect e = (EdgeEffect) edgeEffect;
            e.onRelease();
            // Whether the effect already finished after release, which tells the caller whether
            // more frames are needed.
            return e.isFinished();
        }

        @Override
        public final boolean a(Object edgeEffect, Canvas canvas) {
            // EdgeEffect.draw returns true while further frames are needed.
            return ((EdgeEffect) edgeEffect).draw(canvas);
        }
    }

    static {
        // The implementation is chosen once per process; every instance shares dp.
        if (Build.VERSION.SDK_INT >= 14) {
            dp = new b();
        } else {
            dp = new a_2();
        }
    }

    public a(Context context) {
        this.do_ = dp.d(context);
    }

    public final void setSize(int width, int height) {
        dp.a(this.do_, width, height);
    }

    public final boolean isFinished() {
        return dp.a(this.do_);
    }

    public final void finish() {
        dp.b(this.do_);
    }

    public final boolean b(float deltaDistance) {
        return dp.a(this.do_, deltaDistance);
    }

    public final boolean ap() {
        return dp.c(this.do_);
    }

    public final boolean a(Canvas canvas) {
        return dp.a(this.do_, canvas);
    }
}
