/*
 * Small UI helpers: the screen's width in pixels, and a show listener that tints an AlertDialog's
 * positive and negative buttons with the app's accent colour.
 */
package tallevex.besi.Global;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import tallevex.besi.R;

public class Util {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Colours the dialog's buttons with the app's accent once it shows.
     */
    public static DialogInterface.OnShowListener getDialogOnShow(final Context context, final AlertDialog dialog) {
        // The dialog's buttons exist only once it is shown, so the tint waits for onShow. Set this
        // listener before calling show(); the colour is read each time the dialog shows.
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                int color = ContextCompat.getColor(context, R.color.accent_apps);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
            }
        };
    }
}
