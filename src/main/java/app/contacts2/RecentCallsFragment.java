/*
 * Shows the recently called numbers stored as JSON in shared preferences, newest first, and lets
 * the user call, text or remove each one. onResume reloads and reverses the stored list into
 * recentCalls, and RecentCallsAdapter binds that list to rows. Tapping a row stores the number and
 * name in fields and hands off to placeCall. placeCall builds the dial string from the
 * preferences, then either opens an SMS composer or places a call, first asking for the call
 * permission if it is missing. onRequestPermissionsResult and onResume finish a call that was
 * waiting on that permission, reusing numberToCall, contactNumber and contactName, so placeCall
 * must run before them. A second path, onItemClick with ContactNumbersAdapter, reads a contact row
 * from a static cursor and shows its number and label in a pop-up.
 */
package app.contacts2;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.PhoneAffixes;
import app.contact.photo.ContactPhotoLoader;
import app.util.CallUtils;
import app.util.ContactLookup;
import app.util.DebugLog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import org.apache.commons.lang3.StringUtils;

import it.cymeren.prefissoAziendale.MainActivity;
import it.cymeren.prefissoAziendale.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the list click listener through onItemClick, while the recent calls RecyclerView adapter
 * wires its own click handlers for each row.
 */
public class RecentCallsFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * One Gson instance shared by every instance of the fragment, used both to read and to write
     * the recent calls list, so both directions use the same JSON mapping.
     */
    public static Gson jsonHelper = new Gson();
    /**
     * Static and reassigned on every row bind from the text size preferences file, so it holds
     * whichever file was opened last.
     */
    public static SharedPreferences preferences;

    /**
     * Window height in pixels, captured in onCreateView; rows of the number pop-up use a
     * thirteenth of it as their height.
     */
    private int screenHeight;
    /**
     * Two parallel lists built by getNumbersAndTypes, with numbers at index 0 and labels at index
     * 1 at matching positions; ContactNumbersAdapter.getView reads this field directly.
     */
    ArrayList<ArrayList<String>> numbersAndTypes;

    // cursore da cui ricavare nome e numeri del contatto cliccato
    private static Cursor contactCursor;
    /**
     * Static output of stripPrefix, read by getNumbersAndTypes right after the call; each parse
     * overwrites it.
     */
    private static String selectedNumber;



    /**
     * Kept from onCreateView so ContactNumbersAdapter can inflate its rows later.
     */
    private LayoutInflater inflater;


    /**
     * Prefix text from the Preferences file under key prefisso, with a fixed default string;
     * placeCall reloads it so each call uses the current setting.
     */
    private String prefix;

    // Metodo per separare il prefisso internazionale dal numero di telefono (es: +39...)
    public static void stripPrefix(String number) throws NumberParseException {
        // Parsing with a null region makes libphonenumber accept only the international form
        // starting with +; any other input throws NumberParseException, and the caller then keeps
        // the number unchanged.
        PhoneNumberUtil phoneHelper = PhoneNumberUtil.getInstance();
        PhoneNumber phoneNumber = phoneHelper.parse(number, null);
        String regionCode = phoneHelper.getRegionCodeForNumber(phoneNumber);
        int countryCode = phoneNumber.getCountryCode();
        DebugLog.log("RegistroChiamateFragmentSms", "separa, number " + number);
        DebugLog.log("RegistroChiamateFragmentSms", "separa, countryCode " + countryCode);
        DebugLog.log("RegistroChiamateFragmentSms", "separa, regionCode " + regionCode);

        // The national part starts after the + sign and the country code digits. Example:
        // +39123456 parses to country code 39, which has two digits, so the index is 3 and
        // selectedNumber becomes 123456. Callers remove spaces first, so no gap sits between the
        // code and the digits.
        int tailNumIndex = String.valueOf(countryCode).length()+1;
        selectedNumber = number.substring(tailNumIndex);
    }
    // Metodo che serve per ritornare fuori dal metodo di ricerca di una array
    // con ArrayList, quindi una lista di array:
    // phoneNumbers.get(0) tornerà una ArrayList<String> di numeri di telefono
    // phoneNumbers.get(1) tornerà una ArrayList<String> di etichette per i numeri
    // di telefono, es: cellulare, casa, lavoro, fax
    private ArrayList<ArrayList<String>> getNumbersAndTypes(Cursor c) {

        // Controllo se passo nella sottoclasse che crea la nuova vista
        DebugLog.log("RegistroChiamateFragmentSms","Sono in getTelephoneNumberFromId");
        // ArrayList di ArrayList da cui prende le due ArrayList che mi servono per ritornare
        // numeri ed etichette
        ArrayList<ArrayList<String>> numbersAndTypes = new ArrayList<ArrayList<String>>();
        // Array List per i tipi dei numeri di telefono (es: casa, cellulare, lavoro, fax )
        ArrayList<String> typeArray = new ArrayList<String>();
        // Array List per i Numeri di telefono
        ArrayList<String> numberArray = new ArrayList<String>();
        // Reads only the row the cursor currently points at, so at most one number and one label
        // come back; with an empty cursor both lists stay empty but are still returned, so the
        // result always holds two lists.
        if (c.getCount() > 0) {
            // Spaces are removed before the 00 and + checks, so a number such as 0039 123 456 is
            // still recognized as international.
            String phoneNumber = c.getString(c.getColumnIndex("number")).replace(" ", "");
            int phoneType = c.getInt(c.getColumnIndex("numbertype"));
            DebugLog.log("RegistroChiamateFragmentSms", "il tipo e': " + phoneType);

                String type;
                // Maps the ContactsContract phone type code to a localized label; both fax types
                // share one label and any other code falls back to the altro string.
                switch (phoneType) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        type = getResources().getString(R.string.casa);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        type = getResources().getString(R.string.cellulare);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        type = getResources().getString(R.string.ufficio);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                        type = getResources().getString(R.string.fax);
                        break;
                    default:
                        type = getResources().getString(R.string.altro);
                }

                // Turns the 00 international form into +, so 0039123 becomes +39123 and can be
                // parsed below; only the first, leading occurrence is replaced.
                if (phoneNumber.startsWith("00")) {
                    phoneNumber = phoneNumber.replaceFirst("00", "+");
                }

                // Controllo sel il numero inizia con "+", in tal caso provo a separare il
                // prefisso dal numero di telefono
                if (phoneNumber.startsWith("+")) {
                    // Each branch adds the label and the number together, which keeps the two
                    // lists aligned by index. On success the stored number is the national part
                    // without hyphens, for example +39123-456 gives country code 39, then 123-456,
                    // then 123456.
                    try {
                        // Separa il prefisso dal numero di telefono usando la libreria
                        // libphonenumber di google
                        RecentCallsFragment.stripPrefix(phoneNumber);
                        // Aggiungo l'etichetta del numero
                        typeArray.add(type);
                        // Ora il secondo numero, dopo l'etichetta con il nome
                        numberArray.add(
                                StringUtils.deleteWhitespace(RecentCallsFragment.selectedNumber.replaceAll("-", "")));
                    } catch (NumberParseException e) {
                        // A failed parse keeps the whole number, + sign included, with only
                        // hyphens and whitespace removed.
                        DebugLog.log("RegistroChiamateFragmentSms", "SONO NEL CATCH DI SEPARA NUMERI.... IL numero e': "+phoneNumber);
                        // Aggiungo l'etichetta del numero
                        typeArray.add(type);
                        // Ora il secondo numero, dopo l'eticchetta con il nome
                        numberArray.add(
                                StringUtils.deleteWhitespace(phoneNumber.replaceAll("-", "")));
                    }
                } else {
                    // Numbers without a leading + are kept whole apart from hyphens and
                    // whitespace.
                    typeArray.add(type);
                    // Ora il secondo numero, dopo l'etichetta con il nome
                    numberArray.add(
                            StringUtils.deleteWhitespace(phoneNumber.replaceAll("-", "")));
                }
            }

        // The order matters because callers read numbers at index 0 and labels at index 1.
        numbersAndTypes.add(numberArray);
        numbersAndTypes.add(typeArray);
        return numbersAndTypes;
    }
    private void sendSms(String number) {

        // Opens the platform SMS composer addressed through an sms: URI; the number arrives
        // already built by placeCall, without the suffix or the anonimo_abilitato code.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("vnd.android-dir/mms-sms");
        intent.setData(Uri.parse("sms:" + number));
        DebugLog.log("RegistroChiamateFragmentSms", "il numero a cui voglio inviare l'sms e': "+ number);
        startActivity(intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.log("RegistroChiamateFragmentSms", "requestCode"+requestCode);
        // Request code 1 is the code placeCall uses when it asks for CALL_PHONE.
        switch (requestCode) {
            case 1:
                //If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // placeCall built numberToCall before the permission request, and the row tap
                    // set contactNumber and contactName. The call therefore resumes exactly as
                    // first requested and is then recorded in the recent list.
                    if (numberToCall != null) {
                        String num_da_chiamare = "tel:" + numberToCall;
                        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(num_da_chiamare));
                        CallUtils.addSimExtras(i);
                        getActivity().startActivity(i);
                        CallUtils.saveRecentCall(getActivity(), contactNumber, contactName);
                    }
                    DebugLog.log("RegistroChiamateFragmentSms", "qui");

                } else {
                    DebugLog.log("RegistroChiamateFragmentSms", "qui");
                    // A denial shows a dialog that ignores outside taps, so the user must either
                    // open the app settings or close the app.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.attenzione));
                    builder.setMessage(getResources().getString(R.string.permessiAlertChiamata));
                    builder.setPositiveButton(getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            startActivity(i);
                            // Marks the call as waiting, so onResume places it when the user
                            // returns from the settings screen with the permission granted.
                            pendingCall = true;
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.bilancio_annulla_acquisto), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                            // The cancel choice ends the whole process, not only the dialog.
                            System.exit(0);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.azzurroApp));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.azzurroApp));
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.azzurroApp));
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("RegistroChiamateFragmentSms", "sono in onResume");


        // The list lives in its own preferences file under a key of the same name, written as JSON
        // by CallUtils.saveRecentCall and by the remove dialog.
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "listanumerichiamati", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("listanumerichiamati", "");
        Type recentCallsList = new TypeToken<List<PhoneAffixes>>(){}.getType();

        // Replaces recentCalls with a fresh list on every resume, so entries saved while the
        // fragment was away appear. A missing key gives an empty string, which Gson turns into
        // null; the check below and getItemCount both handle that.
        recentCalls = jsonHelper.fromJson(restoredText, recentCallsList);


        if (recentCalls!=null && recentCalls.size()>0) {
            // The stored order is oldest first, so reversing puts the newest call at the top; the
            // positions used by the row handlers refer to this reversed order.
            Collections.reverse(recentCalls);
            recyclerView.setVisibility(View.VISIBLE);
            noContactLayout.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            noContactLayout.setVisibility(View.VISIBLE);
        }

        // Finishes a call left waiting by the settings dialog. The flag is cleared even if the
        // permission is still missing, so the call is tried once and not on every later resume.
        if(pendingCall){
            if (numberToCall != null) {
                String num_da_chiamare = "tel:" + numberToCall;
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(num_da_chiamare));
                    CallUtils.addSimExtras(i);
                    getActivity().startActivity(i);
                    CallUtils.saveRecentCall(getActivity(), contactNumber, contactName);
                }
            }
            pendingCall = false;
        }

        // Rebinds every row against the list just loaded.
        adapter.notifyDataSetChanged();
    }
    // Metodo per far partire al telefono la chiamata al numero scelto dall'utente
    public void placeCall(Boolean sendAsSms, String numToCall ,String nomeContatto) {

        // Starts from an empty string each time, so no piece of an earlier dial string carries
        // over.
        numberToCall = new String();
        SharedPreferences prefs = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // The anonimo_abilitato flag only changes calls; for SMS the block below is skipped.
        boolean abilitato = prefs.getBoolean("anonimo_abilitato", false);

        if (!sendAsSms) {
            if (abilitato) {
                try {

                    // URL-encoding turns each # into %23 so the code survives inside the tel: URI;
                    // the dial string then starts with %2331%23.
                    numberToCall= URLEncoder.encode("#31#", "UTF-8");
                    DebugLog.log("RegistroChiamateFragmentSms", "il numero vale: "+numberToCall);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // variabile prefisso prelevata dalle preferenze
        prefix = prefs.getString("prefisso", "4146");

        // This read defaults to empty and only decides which branch runs, while prefix supplies
        // the text itself; an empty result means no prefix is configured.
        String prefisso = MainActivity.getInstance().getStringPreference("prefisso", "");
        // Se l'utente ha impostato il prefisso aziendale lo antepongo al numero quando manca,
        // altrimenti lo tolgo dal numero se presente

        if (!prefisso.equals("")) {
            // With a prefix configured, the number is made to start with it exactly once. With
            // prefix 4146, 4146123 is used as is and 123 becomes 4146123.
            if(numToCall.startsWith(prefix)){
                numberToCall = numberToCall + numToCall;
            }
            else{
                numberToCall = numberToCall + prefix;
                numberToCall = numberToCall + numToCall;
            }

            DebugLog.log("RegistroChiamateFragmentSms", "il numero con prefisso vale: "+numberToCall);
        } else {
            // Il numero inizia con il prefisso: lo tolgo
            if(numToCall.startsWith(prefix)){
                // With no prefix configured, a leading copy of the prefix text is dropped. With
                // prefix 4146, 4146123 gives 123, while 555 stays 555.
                String numeroDaUsare = numToCall.substring(prefix.length(),numToCall.length());
                numberToCall = numberToCall + numeroDaUsare;

            }
            // il numero non inizia con il prefisso, lo uso così com'è
            else{
                numberToCall = numberToCall + numToCall;
            }
        }

        // se sono in modalita' chiamata e non sms usa l'eventuale suffisso impostato dall'utente
        if (!sendAsSms) {
            // A non-empty suffix is joined after a comma, so 4146123 with suffix 55 becomes
            // 4146123,55; SMS numbers never get it.
            String suffisso = MainActivity.getInstance().getStringPreference("suffisso", "");
            if (suffisso != null && !suffisso.equals("")) {
                numberToCall = numberToCall + ',' + suffisso;
            }
        }

        DebugLog.log("RegistroChiamateFragmentSms", "Il num da chiamare in base alle impostazioni e': " + numberToCall);


        if(sendAsSms){
            sendSms(numberToCall);
        } else {
            // Ritorno in chiamata (Per fare la chiamata con un click)

            String num = "tel:" + numberToCall;
            DebugLog.log("RegistroChiamateFragmentSms", num);

            // If CALL_PHONE is missing, the call is deferred: requestPermissions with code 1 leads
            // to onRequestPermissionsResult, which reuses numberToCall. Otherwise the call starts
            // now and the unchanged numToCall is saved with the name, so the recent list keeps the
            // number as tapped, not the built dial string.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
            } else {
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(num));
                CallUtils.addSimExtras(i);
                getActivity().startActivity(i);
                CallUtils.saveRecentCall(getActivity(), numToCall, nomeContatto);
            }
        }
    }

    /**
     * Asks for confirmation before deleting the entry at position, an index into recentCalls in
     * its displayed, reversed order.
     */
    public void showRemoveDialog(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Setto il titolo, contenuto e i bottoni
        builder.setTitle(getResources().getString(R.string.attenzione));
        builder.setMessage(getResources().getString(R.string.remove_contact));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {


                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "listanumerichiamati", Context.MODE_PRIVATE);
                // The in-memory list is edited first, then a copy is written back; copying before
                // reversing leaves recentCalls in display order for the adapter.
                SharedPreferences.Editor editor = prefs.edit();
                // Elimino la posizione selezionata
                recentCalls.remove(recentCalls.get(position));

                // The list is shown reversed: it is stored oldest first, as saveRecentCall keeps it.
                List<PhoneAffixes> stored = new ArrayList<PhoneAffixes>(recentCalls);
                Collections.reverse(stored);
                String s = jsonHelper.toJson(stored);

                editor.putString("listanumerichiamati", s);
                // commit writes synchronously, so the file is updated before the list refreshes
                // and a later onResume reads the new content.
                editor.commit();
                // When the last entry goes, the empty state view replaces the list, which is not
                // shown again until onResume finds entries.
                if(recentCalls == null || recentCalls.size()==0){
                    recyclerView.setVisibility(View.GONE);
                    noContactLayout.setVisibility(View.VISIBLE);
                }
                // A full refresh rebinds the rows, so each click handler captures its new position
                // after the entries shift.
                adapter.notifyDataSetChanged();
                // Chiudo la dialog
                dialog.cancel();

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.bilancio_annulla_acquisto), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        // Outside taps are ignored, so only the two buttons close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.azzurroApp));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.azzurroApp));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.azzurroApp));
    }


    // Metodo per gestire l'onclick della lista di contatti
    @Override
    public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {

        DebugLog.log("RegistroChiamateFragmentSms", "sono nell'onclick item, ed ho cliccato la posizione: " + position);
        // contactCursor is static and shared; it must already hold the contact rows in the same
        // order as the clicked list, because position moves it directly.
        contactCursor.moveToPosition(position);

        DebugLog.log("RegistroChiamateFragmentSms", "id view cliccata: " + clickedView.getId());

        DebugLog.log("RegistroChiamateFragmentSms", "id view sms: " + (R.id.smsImageView));

        DebugLog.log("RegistroChiamateFragmentSms", "id view layout1: " + (R.id.btn_lyt1));

        DebugLog.log("RegistroChiamateFragmentSms", "id view layout2: " + (R.id.layoutContattoRow));

        // A tap on the SMS icon is only logged; the same pop-up follows as for any other tap.
        if (clickedView.getId() == R.id.smsImageView) {

            DebugLog.log("RegistroChiamateFragmentSms", "ho cliccato sms :-)");


        }



        // Reads the name column of the clicked row; a null name falls back to the number list
        // below.
        final String name = contactCursor.getString(contactCursor.getColumnIndex("name"));

        // Positions the cursor again before getNumbersAndTypes, which reads whatever row the
        // cursor points at.
        contactCursor.moveToPosition(position);
        numbersAndTypes = getNumbersAndTypes(contactCursor);
        if(numbersAndTypes!= null && numbersAndTypes.size()>0){
            DebugLog.log("RegistroChiamateFragmentSms", "Il contatto selezionato ha :"+numbersAndTypes.size()+" numeri di telefono");
            // Mostro il popup con i numeri di telefono (num_telefono.xml).

            final Dialog dialog = new Dialog(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE);

            // Inflates against a throwaway LinearLayout with attach set to false, so layout
            // parameters resolve without adding the view to any parent.
            View view = inflater.inflate(R.layout.num_telefono, new LinearLayout(getContext()), false);

            // Tolgo il titolo alla finestra pop-up
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            // Esco dal pop-up cliccando sullo sfondo.
            dialog.setCancelable(true);
            // Recupero la textView con id textViewNome
            TextView textViewNome = (TextView) dialog.findViewById(R.id.textViewNome);

            // Setto il titolo del popup con il nome del contatto selezionato
            if(name != null){
                textViewNome.setText(name);
            }
            else {
                try{
                    // Without a name, the title shows the number list as text, so one number 123
                    // reads as [123]; any failure while doing so shows No Name instead.
                    textViewNome.setText(String.valueOf(numbersAndTypes.get(0)));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    textViewNome.setText("No Name");
                }

            }

            // ListView che conterra i numeri di telefono del contatto selezionato
            ListView lvNumeri = (ListView) dialog.findViewById(R.id.listViewNumeri);

            // Setto l'adapter alla lv dei numeri di telefono
            lvNumeri.setAdapter(new ContactNumbersAdapter(numbersAndTypes));

            // Mostro il popup creato (pop-up)
            dialog.show();
        }
        else{
            // Nessun numero per il contatto selezionato
            DebugLog.log("RegistroChiamateFragmentSms", "Il Contatto selezionato non ha numeri di telefono");
            // Shown when no numbers could be built for the selected contact.
            Toast.makeText(getActivity(), getResources().getString(R.string.contatto_sel_no_numero),Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLog.log("RegistroChiamateFragmentSms", "Sono in onCreateView");
        // Saved for ContactNumbersAdapter, which inflates the pop-up rows later.
        this.inflater = inflater;
        // Inflo il layout di elenco contatti
        View view = inflater.inflate(R.layout.elenco_contatti, container, false);
        // The layout also serves a contacts screen: its ListView, search box and progress bar are
        // hidden here, and only the RecyclerView and the empty state view are used.
        ListView contactsList = (ListView) view.findViewById(R.id.contactsList);
        noContactLayout = (ConstraintLayout) view.findViewById(R.id.constraintLayoutNoContact);
        // The empty state stays hidden until onResume decides from the loaded list.
        noContactLayout.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // recentCalls starts as an empty list, so the adapter shows nothing until onResume loads
        // data.
        adapter = new RecentCallsAdapter();
        recyclerView.setAdapter(adapter);
        // Each row fades in over 100 ms while sliding down from one row height above over 150 ms;
        // the true argument makes both animations share one interpolator.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(150);
        set.addAnimation(animation);

        // A delay of 0.5 starts each row half an animation duration after the previous one, so
        // rows appear one after another from the top.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        recyclerView.setLayoutAnimation(controller);

        LinearLayout searchWrapper = (LinearLayout) view.findViewById(R.id.layoutEditText);
        searchWrapper.setVisibility(View.GONE);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        contactsList.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // get the preferred prefix
        SharedPreferences prefs = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Same preference and default as in placeCall; row binding passes this value to
        // ContactLookup.findContactId, so it must be set before the first bind.
        prefix = prefs.getString("prefisso", "4146");
        DebugLog.log("RegistroChiamateFragmentSms", "il prefisso e': "+prefix);

        // leggo l'altezza dello schermo
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        return view;
    }
    /**
     * Feeds the contact pop-up list with one row per entry in the numbers list, each showing an
     * optional prefix, the number and its label.
     */
    class ContactNumbersAdapter extends BaseAdapter {
        // numberTypeList contiene due ArrayList: i numeri di telefono e la tipologia
        // dei numeri (es: casa, lavoro, cellulare, fax), con lo stesso numero di elementi.
        private ArrayList<ArrayList<String>> numberTypeList ;

        /**
         * onItemClick passes the fragment's numbersAndTypes, so this list and the field that
         * getView reads are the same object.
         */
        ContactNumbersAdapter(ArrayList<ArrayList<String>> arrayNumberType) {
            this.numberTypeList = arrayNumberType;
        }
        /**
         * Returns the size of the numbers list at index 0; the labels list is built to the same
         * length.
         */
        @Override
        // il ritorno di questa funzione sarà il numero di volte che verrà chiamato
        // "getView"
        public int getCount() {
            // Ricavo il numero dei numeri di telefono
            return numberTypeList.get(0).size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            DebugLog.log("RegistroChiamateFragmentSms", "sono in getview");
            // Reuses a recycled row when the ListView offers one and inflates a new row only
            // otherwise.
            if (view == null) {
                view = inflater.inflate(R.layout.num_telefono_row, parent,false);
            }
            DebugLog.log("RegistroChiamateFragmentSms", "sono in getview dopo inflter");

            // Modifico l'altezza della riga in base all'altezza dello schermo
            LinearLayout ll = view.findViewById(R.id.LinearContact);
            ViewGroup.LayoutParams params=ll.getLayoutParams();
            // Row height is a thirteenth of the window height, so 1950 pixels gives 150; integer
            // division drops any remainder.
            params.height=screenHeight/13;
            ll.setLayoutParams(params);

            //recupero i componenti della view riga
            TextView prefixView = view.findViewById(R.id.prefix);
            TextView numberView = view.findViewById(R.id.name);
            TextView typeView = view.findViewById(R.id.tiponumero);

            //setta il prefisso iniziale... :D
            String s=numbersAndTypes.get(0).get(pos);

            // An empty value means no prefix is configured, and then the prefix label is cleared.
            String prefisso = MainActivity.getInstance().getStringPreference("prefisso", "");

            if (!prefisso.equals("")) {
                // Shows the stored prefix in its own label and the number without it, so 4146123
                // displays as 4146 and 123, while a number without the prefix shows whole.
                prefixView.setText(prefix);
                if(s.startsWith(prefix)){
                    numberView.setText(s.substring(prefix.length(),s.length()));
                }else
                    numberView.setText(s);
                DebugLog.log("RegistroChiamateFragmentSms", "il numero con prefisso vale: "+numberView.getText().toString());
            } else {
                // mostro solo il numero
                prefixView.setText("");

                // The prefix text is still removed from the number even with no prefix configured,
                // matching how placeCall drops it in that case.
                if(s.startsWith(prefix)){
                    numberView.setText(s.substring(prefix.length(),s.length()));
                }
                else{
                    numberView.setText(s);
                }
            }
            DebugLog.log("RegistroChiamateFragmentSms", "Il prefisso vale: "+prefix);
            DebugLog.log("RegistroChiamateFragmentSms", "posizione: "+pos);
            // numero di telefono
            DebugLog.log("RegistroChiamateFragmentSms", numbersAndTypes.get(0).get(pos));

            // tipo del numero (es: Cellulare, Casa)
            typeView.setText(numbersAndTypes.get(1).get(pos));
            return view;
        }
    }

    /**
     * Recent calls in display order, newest first once onResume has reversed them; null after an
     * empty string is read from storage.
     */
    ArrayList<PhoneAffixes> recentCalls = new ArrayList<PhoneAffixes>();
    private RecyclerView recyclerView;
    private RecentCallsAdapter adapter;
    ConstraintLayout noContactLayout;
    /**
     * Dial string built by placeCall, kept so the permission result or onResume can place the same
     * call later.
     */
    String numberToCall = new String();
    /**
     * Name and number of the last tapped row, saved to the recent list when a deferred call is
     * finally placed.
     */
    String contactName = new String();
    String contactNumber = new String();
    /**
     * Set when the user is sent to the app settings after denying the call permission; onResume
     * places the call and clears the flag.
     */
    boolean pendingCall = false;
    /**
     * Binds each stored recent call to a row with call, SMS and remove actions.
     */
    public class RecentCallsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public RecentCallsAdapter() {
            // Ids equal positions, so an item's id changes whenever an entry above it is removed.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_cell_sms_recyclerview, parent, false);

            return new RecentCallViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            RecentCallViewHolder holder = (RecentCallViewHolder) viewHolder;

            DebugLog.log("RegistroChiamateFragmentSms", "numeriChiamati: " + recentCalls);

            // The divider row under each cell is hidden for the last cell, which also covers the
            // single-entry case.
            if (recentCalls.size() == 1 || position == recentCalls.size() - 1) {
                holder.bottomRow.setVisibility(View.GONE);
            } else {
                holder.bottomRow.setVisibility(View.VISIBLE);
            }

            //setto il nome della cella
            String number = recentCalls.get(position).getPrefix().replace(" ", "");
            // The getPrefix value is used as the number and the getSuffix value as the name;
            // spaces are removed from these copies only for the comparison below, while the
            // displayed texts keep them.
            String name = recentCalls.get(position).getSuffix().replace(" ", "");

            preferences = getActivity().getSharedPreferences("dimensioneTesto", Context.MODE_PRIVATE);
            // The stored value must name a ContactsFragment.TextSizeOption constant, because
            // Enum.valueOf throws IllegalArgumentException for any other text; medium applies when
            // nothing is stored.
            String textSize = preferences.getString("dimensioneTesto", "medium");

            // Each size sets the name at or above the number's size, and reapplies the number
            // color after each change because a text appearance also sets the text color.
            switch (ContactsFragment.TextSizeOption.valueOf(textSize)){
                case small:
                    holder.nameView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
                    holder.numberView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
                    holder.numberView.setTextColor(getResources().getColor(R.color.grigioscuroApp));
                    break;
                case medium:
                    holder.nameView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
                    holder.numberView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
                    holder.numberView.setTextColor(getResources().getColor(R.color.grigioscuroApp));
                    break;
                case large:
                    holder.nameView.setTextAppearance(getActivity(),android.R.style.TextAppearance_Large);
                    holder.numberView.setTextAppearance(getActivity(),android.R.style.TextAppearance_Medium);
                    holder.numberView.setTextColor(getResources().getColor(R.color.grigioscuroApp));
                    break;
                default:
                    break;
            }

            // When the name already contains the number, as with name 4146123 and number 4146 123,
            // the number line is hidden so it does not appear twice.
            if (name.contains(number)) {
                holder.nameView.setText(recentCalls.get(position).getSuffix());
                holder.numberView.setVisibility(View.GONE);
            } else {
                holder.nameView.setText(recentCalls.get(position).getSuffix());
                holder.numberView.setText(recentCalls.get(position).getPrefix());
                holder.numberView.setVisibility(View.VISIBLE);
            }

            // Contact photo initialization
            ContactPhotoLoader.display(getActivity(), ContactLookup.findContactId(getActivity().getBaseContext(), recentCalls.get(position).getSuffix(), recentCalls.get(position).getPrefix(), prefix), holder.icon);

            // Each handler captures the position from this bind, and the refresh after a removal
            // rebinds the rows so the captured indexes match the list again. The tap stores the
            // name and number in fields first, because a deferred call reads them later.
            holder.callRow.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    contactName = recentCalls.get(position).getSuffix();
                    contactNumber = recentCalls.get(position).getPrefix();
                    placeCall(false, recentCalls.get(position).getPrefix(), contactName);
                }
            });

            // Same path as a call, but sendAsSms true skips the anonimo_abilitato code and the
            // suffix and opens the SMS composer instead.
            holder.smsRow.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    contactName = recentCalls.get(position).getSuffix();
                    contactNumber = recentCalls.get(position).getPrefix();
                    placeCall(true, recentCalls.get(position).getPrefix(), contactName);
                }
            });



            holder.removeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    contactName = recentCalls.get(position).getSuffix();
                    DebugLog.log("", "");
                    // Removal goes through the confirmation dialog, which edits both recentCalls
                    // and the stored file.
                    showRemoveDialog( position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, which onResume leaves behind after reading empty JSON.
            if(recentCalls==null || recentCalls.size()<=0)
                return 0;
            return recentCalls.size();
        }

        /**
         * Holds the row views looked up once per inflated cell, so binding does not search the
         * layout again.
         */
        public class RecentCallViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView numberView;
            public ImageView icon;
            public ImageView smsIcon;
            public LinearLayout removeRow;
            public LinearLayout smsRow;
            public LinearLayout callRow;
            public ConstraintLayout bottomRow;

            public RecentCallViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.name);
                numberView = view.findViewById(R.id.textViewNumero);
                icon = view.findViewById(R.id.icon);
                smsIcon = view.findViewById(R.id.smsImageView);
                removeRow = view.findViewById(R.id.linearContactRemoveRow);
                callRow = view.findViewById(R.id.constraintLayoutChiamata);
                smsRow = view.findViewById(R.id.LinearContactSms);
                bottomRow = view.findViewById(R.id.constraintLayoutRigaInferiore);
            }
        }
    }
}
