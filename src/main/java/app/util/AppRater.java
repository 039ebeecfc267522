package app.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import it.cymeren.prefissoAziendale.R;

/**
 * Counts launches in the "Preferences" file and offers the rating dialog every 20th launch, until
 * "dontshowagain" is set.
 */
public class AppRater {

    /**
     * Funzione che si occupa di monitorare e gestire il numero dei lanci
     * dell'applicazione, per mostrare l'alert con il rate dell'applicazione.
     *
     * @param mContext
     */
    public static void appLaunched(Context mContext) {

        DebugLog.log("AppRater", "Ho invocato app_launched di AppRater");

        SharedPreferences prefs = mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        //getBoolean restituisce il parametro letto da un file canale, e se non riuscira' a trovarlo
        // restituira' il valore di default passato come arg
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        } else {
            SharedPreferences.Editor editor = prefs.edit();

            // Each launch adds one. Every change goes through one editor and is written by the
            // single commit at the end.
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Zero means unset, so the first launch time is stored once and then kept. Here it is
            // only logged and does not affect when the dialog appears.
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            DebugLog.log("AppRater", "Launch count: " + launch_count);
            DebugLog.log("AppRater", "Date First Launch: " + date_firstLaunch);

            // Se il numero di lanci raggiunge la soglia prestabilita,
            // viene azzerato e viene invocata la funzione showRateDialog
            // che si preoccupa di visualizzare l'alert con il rate
            if (launch_count >= 20) {
                // This overwrites the incremented value in the same editor. With 20 stored
                // launches the dialog shows and 0 is saved, so the next launch stores 1.
                editor.putLong("launch_count", 0);
                // The dialog opens before the commit below. It gets the editor so the neutral
                // button can persist its flag later.
                showRateDialog(mContext, editor);
            }
            editor.commit();
        }

    }

    /**
     * The context must be able to host a dialog. A null editor makes "already voted" just dismiss
     * without saving anything.
     */
    public static void showRateDialog(Context mContext, final SharedPreferences.Editor editor) {

        final Context context = mContext;
        // editor mi serve per accedere al file di preferenze
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Comunicazione").
                setMessage(context.getString(R.string.rate_the_app_msg1) + " " + context.getResources().getString(R.string.app_name) + context.getString(R.string.rate_the_app_msg2)).
                setPositiveButton(context.getString(R.string.rate_the_app), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // No store app on this phone: the dialog only closes.
                        }
                        dialog.dismiss();
                    }
                }).
                setNegativeButton(context.getString(R.string.remind_me_later), new DialogInterface.OnClickListener() {
                    // Only dismisses. The counter has already been reset, so the dialog returns
                    // after another 20 launches.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).
                setNeutralButton(context.getString(R.string.already_voted), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            // Once committed, appLaunched returns at its first check on every
                            // later launch, which stops both counting and the dialog.
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only after show(), so the colors must be set after that
        // call.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.azzurroApp));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.azzurroApp));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.azzurroApp));
    }

}
