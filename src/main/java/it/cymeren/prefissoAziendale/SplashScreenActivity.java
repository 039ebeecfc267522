/*
 * Keeps the user out of MainActivity until the contacts and phone-call permissions are granted.
 * Each onResume applies any theme choice saved in the Preferences file, requests missing
 * permissions unless one was already refused for good, and once both are granted starts
 * MainActivity and finishes itself. onRequestPermissionsResult records permissions refused with no
 * way to ask again and offers a dialog that opens the app's system settings page or exits. The
 * deniedPermissions list links the two: while it is not empty, onResume asks no more.
 */
package it.cymeren.prefissoAziendale;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class SplashScreenActivity extends AppCompatActivity {
    int requestCode = 1;
    /**
     * Both must be granted before MainActivity opens; hasPermissions fails if either one is
     * missing.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE};
    /**
     * Permissions refused for good during this activity's life; created in onCreate, so it starts
     * empty again when the activity is recreated.
     */
    ArrayList<String> deniedPermissions;


    /**
     * Returns false at the first permission not granted; a null context, a null array or an empty
     * array all give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        deniedPermissions = new ArrayList<String>();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                    String[] permissions, int[] grantResults) {
        // Walks the result by index, pairing permissions[i] with grantResults[i].
        for (int i = 0; i < permissions.length; i++) {

            // A refused permission whose rationale flag is still true can be asked for again by
            // onResume, so it is kept out of deniedPermissions.
            if ((grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                // granted, or it can still be asked for again
            } else {
                // denied without any further chance to ask
                if (deniedPermissions.size() == 0) {
                    // Only the first permanent refusal shows the dialog; later ones, in this
                    // result or a later one, are only added to the list.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                    builder.setTitle(getResources().getString(R.string.attenzione));
                    builder.setMessage(getResources().getString(R.string.permessiAlert));
                    // add a button
                    builder.setPositiveButton(getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            // Clearing the list lets the next onResume, after the user comes back
                            // from settings, ask again or move on if the permissions were granted
                            // there.
                            deniedPermissions.clear();


                        }
                    });

                    builder.setNegativeButton(getResources().getString(R.string.bilancio_annulla_acquisto), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Ends the whole process while the permissions are still missing.
                            System.exit(0);


                        }
                    });

                    // create alert dialog
                    AlertDialog alertDialog = builder.create();
                    // Not cancelable, so the user has to choose settings or exit.
                    alertDialog.setCancelable(false);
                    // show it
                    alertDialog.show();
                    // Buttons are coloured after show(), once the dialog has built them.
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.azzurroApp));
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.azzurroApp));
                    alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.azzurroApp));
                }
                deniedPermissions.add(permissions[i]);

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Get the shared preferences
        SharedPreferences prefs = getSharedPreferences(
                "Preferences", Context.MODE_PRIVATE);
        // Only the exact strings DarkTheme and LightTheme change the night mode; a missing key
        // reads as "" and leaves the current mode as it is.
        if (prefs.getString("tema_cambiato_in_app", "").equals("DarkTheme")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        } else if (prefs.getString("tema_cambiato_in_app", "").equals("LightTheme")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        if (!hasPermissions(this, permissions)) {
            // Asks only while nothing has been refused for good; otherwise the dialog from the
            // result handler is the only way forward.
            if (deniedPermissions.size() == 0) {
                ActivityCompat.requestPermissions(this, permissions,
                        requestCode);
            }
        }

        // The permission request is answered asynchronously, so when permissions were missing this
        // is still false now, and the move to MainActivity happens in the onResume that follows
        // the answer.
        if (hasPermissions(this, permissions)) {

            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            // finish() takes the splash off the back stack, so Back from MainActivity does not
            // return here.
            finish();
        }
    }


}
