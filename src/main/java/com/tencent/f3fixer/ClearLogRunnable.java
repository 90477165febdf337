/*
 * Empties the activity's log string and the TextView that shows it; it is posted through
 * runOnUiThread so the view is touched on the UI thread.
 */
package com.tencent.f3fixer;

final class ClearLogRunnable implements Runnable {
    final MainActivity activity;

    ClearLogRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.mLog = "";
        this.activity.mTextView.setText(this.activity.mLog);
    }
}
