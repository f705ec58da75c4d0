/*
 * A dialog that holds only an indeterminate spinner on a transparent window; setColor tints the
 * spinner and run shows the dialog only when it is not already up.
 */
package com.android.progressview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A spinner over the screen while a request or a save runs.
 */
public class ProgressView extends Dialog {

    private final ProgressBar progressBar;

    public ProgressView(Activity activity) {
        super(activity);
        progressBar = new ProgressBar(activity);
        setContentView(progressBar);
        // Back and outside touches cannot close it, so whoever shows it must dismiss it.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setColor(int color) {
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void run() {
        // This guard keeps a second request from calling show again while the dialog is already
        // up.
        if (!isShowing()) {
            show();
        }
    }
}
