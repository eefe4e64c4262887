/*
 * Asks the user to confirm cancelling a ride, running the caller's ConfirmAction only when they
 * pick Yes. Each instance keeps at most one dialog by dismissing any earlier one before building a
 * new one. The static themeResId applies to every instance and is read each time a dialog is
 * built.
 */
package com.cyridor.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import com.cyridor.bluegrass.app.R;

public final class CancelRideDialog {
    Context context;
    private AlertDialog dialog = null;
    Resources resources;
    // Theme applied to the dialog; 0 keeps the context's own theme.
    public static int themeResId = 0;

    public CancelRideDialog(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    /**
     * Choosing No cancels the dialog. Because the dialog is cancelable, back or an outside touch
     * also closes it without running onConfirm.
     */
    public final void showCancelConfirmation(final ConfirmAction onConfirm) {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        String message = this.resources.getString(R.string.Are_you_sure_q);
        String positiveText = this.resources.getString(R.string.Yes);
        String negativeText = this.resources.getString(R.string.No);
        // A nonzero theme wraps the stored context, so the dialog is styled by that theme rather
        // than the context's own.
        Context context = themeResId != 0 ? new ContextThemeWrapper(this.context, themeResId) : this.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Cancel_ride);
        builder.setMessage(message).setCancelable(true).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                onConfirm.run();
            }
        }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        this.dialog = builder.create();
        this.dialog.show();
    }
}
