/*
 * Runs a keypad screen that builds a number in an EditText and places a call with it. A call click
 * checks the text, saves the hide-number code, the prefix and a comma-led suffix from MainActivity
 * preferences into fields, and composes a tel: URI. With CALL_PHONE granted it calls at once.
 * Otherwise it requests the permission, and onRequestPermissionsResult redoes the call from the
 * saved fields. On refusal, a dialog can send the user to app settings and set pendingCall, which
 * onResume uses for a single retry. Each placed call is recorded through CallUtils with only the
 * typed text.
 */
package app.contacts2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.CallUtils;

import androidx.core.content.ContextCompat;

import it.cymeren.prefissoAziendale.MainActivity;
import it.cymeren.prefissoAziendale.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Keypad screen. A call is placed with ACTION_CALL, which needs CALL_PHONE granted, so the number
 * is rebuilt in the permission callback and in onResume as well.
 */
public class DialerFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept as fields so the permission callback and onResume can rebuild the number after the click
     * returns. They hold the values from the last call click.
     */
    String hideNumberPrefix = "";
    /**
     * Either "" or the non-empty "prefisso" preference from the last valid call click.
     */
    String prefix = "";
    /**
     * Either "" or a comma followed by the "suffisso" preference. PhoneNumberUtils in Android
     * treats a comma as a pause, so the comma separates the suffix from the typed number.
     */
    String suffix = "";

    /**
     * Set when the user is sent to the app settings. onResume clears it after one retry.
     */
    boolean pendingCall = false;

    /**
     * The only store of the typed number. The call paths read its current text each time, so edits
     * made after a click are used in a later retry.
     */
    private EditText numberField;

    /**
     * Request code 1 matches the requestPermissions call in onClick. Only index 0 is checked
     * because that request asks for CALL_PHONE alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    // Rebuilt from the prefixes and suffix saved by the last call click.
                    String number = "tel:" + hideNumberPrefix + prefix + numberField.getText().toString() + suffix;

                    // ACTION_CALL dials straight away without opening the system dialer, which is
                    // why it needs CALL_PHONE.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                    CallUtils.addSimExtras(intent);


                    getActivity().startActivity(intent);

                    // Both arguments are the raw typed text, so the recent-call record never
                    // includes the hide code, the prefix or the suffix.
                    CallUtils.saveRecentCall(getActivity(), numberField.getText().toString(), numberField.getText().toString());


                } else {

                    // Denied path: the dialog offers two ways out, app settings or ending the
                    // process.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(getResources().getString(R.string.attenzione));
                    builder.setMessage(getResources().getString(R.string.permessiAlertChiamata));

                    builder.setPositiveButton(getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            startActivity(intent);
                            // Set after leaving for settings, so the next onResume retries the call.
                            pendingCall = true;

                        }
                    });

                    builder.setNegativeButton(getResources().getString(R.string.bilancio_annulla_acquisto), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // System.exit ends the whole app process, not just this dialog or
                            // fragment.
                            System.exit(0);
                        }
                    });

                    // Create the AlertDialog object
                    AlertDialog dialog = builder.create();
                    // Not cancelable, so back or an outside tap cannot dismiss it; the user must
                    // press one of the buttons.
                    dialog.setCancelable(false);

                    dialog.show();


                    // getButton returns null before show(), so the button colours can only be set
                    // after the dialog is shown.
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.azzurroApp));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.azzurroApp));
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.azzurroApp));


                }
                return;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingCall) {

            // Uses the fields saved at the last call click with the field's text as it is now.
            String number = "tel:" + hideNumberPrefix + prefix + numberField.getText().toString() + suffix;

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(number));

                CallUtils.addSimExtras(intent);

                getActivity().startActivity(intent);
                CallUtils.saveRecentCall(getActivity(), numberField.getText().toString(), numberField.getText().toString());
            }

            pendingCall = false;
        }

    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.buttonN0) {
            numberField.append("0");
        } else if (view.getId() == R.id.buttonN1) {
            numberField.append("1");
        } else if (view.getId() == R.id.buttonN2) {
            numberField.append("2");
        } else if (view.getId() == R.id.buttonN3) {
            numberField.append("3");
        } else if (view.getId() == R.id.buttonN4) {
            numberField.append("4");
        } else if (view.getId() == R.id.buttonN5) {
            numberField.append("5");
        } else if (view.getId() == R.id.buttonN6) {
            numberField.append("6");
        } else if (view.getId() == R.id.buttonN7) {
            numberField.append("7");
        } else if (view.getId() == R.id.buttonN8) {
            numberField.append("8");
        } else if (view.getId() == R.id.buttonN9) {
            numberField.append("9");
        } else if (view.getId() == R.id.buttonAsterisco) {
            numberField.append("*");
        } else if (view.getId() == R.id.buttonCancelletto) {
            numberField.append("#");
        } else if (view.getId() == R.id.buttonCancella) {

            // Removes only the last character ("123" becomes "12") and moves the cursor to the
            // end. An empty field is left as is.
            if (numberField.getText().toString().length() > 0) {
                numberField.setText(numberField.getText().toString().substring(0, numberField.getText().toString().length() - 1));
                numberField.setSelection(numberField.getText().length());
            }

        } else if (view.getId() == R.id.buttonChiama) {

            // Empty text, or text starting with * or #, only shows a toast: for example "*21#" is
            // rejected. The saved fields keep their earlier values in that case.
            if (numberField.getText().toString().length() == 0 || numberField.getText().toString().startsWith("*") || numberField.getText().toString().startsWith("#")) {
                Toast.makeText(MainActivity.getInstance(), getResources().getString(R.string.error_call), Toast.LENGTH_SHORT).show();
            } else {

                // Each of the three fields is reset before it is filled, so nothing from an
                // earlier click carries over when a preference is now off or empty.
                this.hideNumberPrefix = "";

                if (MainActivity.getInstance().getBooleanPreference("anonimo_abilitato", false)) {
                    try {
                        // Encoding gives "%2331%23". A raw '#' in a URI would start a fragment,
                        // and Uri.parse would cut it from the number.
                        this.hideNumberPrefix = URLEncoder.encode("#31#", "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                this.prefix = "";

                if (!MainActivity.getInstance().getStringPreference("prefisso", "").equals("")){
                    prefix = MainActivity.getInstance().getStringPreference("prefisso", "");
                }


                suffix = MainActivity.getInstance().getStringPreference("suffisso", "");

                // With suffix "12", prefix "9" and typed "0212345", the URI is "tel:90212345,12".
                // An empty suffix adds nothing, not a lone comma.
                if(suffix != null && !suffix.equals("")){
                    suffix = "," + suffix;
                }

                String number = "tel:" + this.hideNumberPrefix + this.prefix + numberField.getText().toString() + suffix;

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // The call is not placed here. It happens in onRequestPermissionsResult with
                    // code 1, which is why prefix, suffix and hide code are kept in fields.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                } else {


                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                    CallUtils.addSimExtras(intent);

                    getActivity().startActivity(intent);

                    CallUtils.saveRecentCall(getActivity(), numberField.getText().toString(), numberField.getText().toString());

                }

            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each keypad control uses this fragment as its click listener, so onClick tells them
        // apart by view id.
        View rootView = inflater.inflate(R.layout.dialer, container, false);

        numberField = (EditText) rootView.findViewById(R.id.editTextNumero);

        Button buttonN1 = (Button) rootView.findViewById(R.id.buttonN1);
        Button buttonN2 = (Button) rootView.findViewById(R.id.buttonN2);
        Button buttonN3 = (Button) rootView.findViewById(R.id.buttonN3);
        Button buttonN4 = (Button) rootView.findViewById(R.id.buttonN4);
        Button buttonN5 = (Button) rootView.findViewById(R.id.buttonN5);
        Button buttonN6 = (Button) rootView.findViewById(R.id.buttonN6);
        Button buttonN7 = (Button) rootView.findViewById(R.id.buttonN7);
        Button buttonN8 = (Button) rootView.findViewById(R.id.buttonN8);
        Button buttonN9 = (Button) rootView.findViewById(R.id.buttonN9);
        Button buttonN0 = (Button) rootView.findViewById(R.id.buttonN0);
        Button buttonAsterisco = (Button) rootView.findViewById(R.id.buttonAsterisco);
        Button buttonCancelletto = (Button) rootView.findViewById(R.id.buttonCancelletto);
        ImageView buttonCancella = (ImageView) rootView.findViewById(R.id.buttonCancella);
        Button buttonChiama = (Button) rootView.findViewById(R.id.buttonChiama);

        buttonN1.setOnClickListener(this);
        buttonN2.setOnClickListener(this);
        buttonN3.setOnClickListener(this);
        buttonN4.setOnClickListener(this);
        buttonN5.setOnClickListener(this);
        buttonN6.setOnClickListener(this);
        buttonN7.setOnClickListener(this);
        buttonN8.setOnClickListener(this);
        buttonN9.setOnClickListener(this);
        buttonN0.setOnClickListener(this);
        buttonAsterisco.setOnClickListener(this);
        buttonCancelletto.setOnClickListener(this);
        buttonCancella.setOnClickListener(this);
        buttonChiama.setOnClickListener(this);

        // Not focusable, so the system keyboard never opens and text only changes through the
        // keypad. The cursor stays visible to show the end of the number.
        numberField.setFocusable(false);
        numberField.setCursorVisible(true);
        numberField.setFocusableInTouchMode(false);

        buttonCancella.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false does not consume the long press, so onClick may still run when
                // the press is released. Its length check then leaves the emptied field as is.
                numberField.setText("");
                return false;
            }
        });


        return rootView;
    }


}
