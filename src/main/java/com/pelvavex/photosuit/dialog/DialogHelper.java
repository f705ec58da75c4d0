package com.pelvavex.photosuit.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.pelvavex.photosuit.R;

/**
 * Holds the one message dialog a screen shows at a time.
 */
public class DialogHelper {

    private AlertDialog dialog;

    public void showDialog(Activity activity, String title, String message) {
        dismiss();
        dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.btn_ok, null).show();
    }

    /**
     * A message without a title; cancelable lets back close it, withButton adds an OK button.
     */
    public void showMessage(Activity activity, String message, boolean cancelable, boolean withButton) {
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable);
        if (withButton) {
            builder.setPositiveButton(R.string.btn_ok, null);
        }
        dialog = builder.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
