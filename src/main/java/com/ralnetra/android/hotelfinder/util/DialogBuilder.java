/*
 * Builds and shows a one-button alert dialog from string resources. Both showDialog overloads end
 * in the same path. The title, message, neutral button and optional dismiss listener are set in
 * turn on a dialog created with Globals.context, which is then shown unless the main activity is
 * finishing.
 */
package com.ralnetra.android.hotelfinder.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.globals.Globals;

public class DialogBuilder {
    public static void showDialog(int messageResourceId, int buttonLabelResourceId, DialogInterface.OnClickListener onClickListener, DialogInterface.OnDismissListener onDismissListener, boolean cancelable) {
        // Uses the app name as the title when none is given.
        showDialog(R.string.app_name, messageResourceId, buttonLabelResourceId, onClickListener, onDismissListener, cancelable);
    }

    public static void showDialog(int titleResourceId, int messageResourceId, int buttonLabelResourceId,
                                  DialogInterface.OnClickListener onClickListener, DialogInterface.OnDismissListener onDismissListener, boolean cancelable) {
        // While ActivityMain is finishing, nothing is shown and no listener is attached, so
        // callers get no callback in that case.
        if (!ActivityMain.getInstance().isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(Globals.context).create();
            dialog.setCancelable(cancelable);
            dialog.setTitle(titleResourceId);
            setUpMessage(dialog, messageResourceId);
            setUpButton(dialog, buttonLabelResourceId, onClickListener);
            setUpDismiss(dialog, onDismissListener);
            dialog.show();
        }

    }

    private static void setUpMessage(final AlertDialog dialog, final int messageResourceId) {
        Resources res = Globals.context.getResources();
        String dialogMessage = res.getString(messageResourceId);
        dialog.setMessage(dialogMessage);
    }

    private static void setUpButton(final AlertDialog dialog, final int labelResourceId, final DialogInterface.OnClickListener onClickListener) {
        Resources res = Globals.context.getResources();
        String dialogButtonLabel = res.getString(labelResourceId);
        // The only button is the neutral one, whatever its label says.
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, dialogButtonLabel, resolveClickListener(onClickListener));
    }

    private static void setUpDismiss(final Dialog dialog, final DialogInterface.OnDismissListener onDismissListener) {
        // A null listener leaves the dialog's dismiss listener as it was.
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }

    private static DialogInterface.OnClickListener resolveClickListener(final DialogInterface.OnClickListener onClickListener) {
        // Without a caller listener, the button just dismisses the dialog.
        return onClickListener == null ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }
                : onClickListener;
    }
}
