/*
 * Shows the device's contacts that have a phone number as a filterable list with letter headers,
 * and turns a chosen number into a call or an SMS. Typing in the search field queries the contacts
 * provider again and swaps in a new cursor. A tap on a row's icon loads that contact's numbers
 * into a dialog, and picking one builds the dial string from the saved prefix, suffix and
 * hidden-number settings. The list, adapter, cursor, index and progress bar sit in static fields,
 * so onCreateView must run before showContactList or any adapter call uses them. A denied call
 * permission leads to the app settings, and onResume then retries the call stored in numberToDial.
 */
package app.contacts2;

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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.contact.photo.ContactPhotoLoader;
import app.contacts.ContactsRepository;
import app.util.CallUtils;
import app.util.DebugLog;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.apache.commons.lang3.StringUtils;

import it.cymeren.prefissoAziendale.MainActivity;
import it.cymeren.prefissoAziendale.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactsFragment extends Fragment implements OnItemClickListener {

    /**
     * Constant names match the strings stored under "dimensioneTesto", with "medium" as the
     * default; Enum.valueOf throws IllegalArgumentException for any other stored string.
     */
    public enum TextSizeOption {
        small, medium, large
    }

    /**
     * Shared by the adapter, the section indexer and every click handler, which all move its
     * position before reading. It starts as MainActivity's cursor and is replaced on each search.
     */
    private static Cursor contactsCursor;

    private LayoutInflater inflater;

    /**
     * Held weakly, so get() returns null once the view is collected; set in onCreateView and read
     * by the static showContactList.
     */
    private static WeakReference<ProgressBar> progressBar;
    private static ListView contactsList;
    private EditText searchField;
    /**
     * Created in onCreateView and attached to the list by showContactList.
     */
    private static ContactAdapter contactsAdapter;

    /**
     * Rebuilt on every new cursor; ContactAdapter forwards all section calls to it.
     */
    private static AlphabetIndexer sectionIndexer;
    /**
     * Holds the most recent numbers dialog, which the number click listener dismisses after a
     * choice.
     */
    private Dialog numbersDialog;
    private MainActivity mainActivity;

    /**
     * stripCountryPrefix writes its result here instead of returning it, so callers read this
     * field right after the call. A thrown NumberParseException leaves the previous value in place.
     */
    private static String strippedNumber;
    /**
     * Reread from preferences before each use; onCreateView, the click listener and NumberAdapter
     * each refresh it.
     */
    private String prefix;
    /**
     * Built by the number click listener. It is kept in a field so onRequestPermissionsResult and
     * onResume can place the same call after the permission is granted.
     */
    String numberToDial = new String();
    /**
     * Set when the user opens the app settings from the denied-call dialog; onResume reads it once
     * and clears it.
     */
    boolean callPermissionPending = false;
    /**
     * Number and name of the last chosen call target, passed to CallUtils.saveRecentCall when the
     * call starts.
     */
    String selectedNumber = new String();
    String selectedName = new String();
    String contactName = new String();

    /**
     * Reloaded from the "dimensioneTesto" file at each use, so a change made elsewhere takes
     * effect on the next redraw.
     */
    public static SharedPreferences textSizePrefs;

    /**
     * Result of the last loadNumbers call. The dialog click listener and NumberAdapter.getView
     * read it by index, so it must not change while a numbers dialog is open.
     */
    ArrayList<ArrayList<String>> numberLists;
    /**
     * Set in onCreateView to the fragment that was created last.
     */
    private static ContactsFragment instance;

    private static ExecutorService executorService = Executors.newFixedThreadPool(10);

    /**
     * PhoneNumberUtil.parse with a null region accepts only numbers that start with '+', so
     * callers pass only such numbers; other input throws NumberParseException before
     * strippedNumber changes.
     */
    public static void stripCountryPrefix(String number) throws NumberParseException {
        PhoneNumberUtil phoneHelper = PhoneNumberUtil.getInstance();
        // The cut length is the decimal digit count of the number's country code plus one, which
        // skips the leading '+'. A code of 44 gives 3, so "+441234" becomes "1234".
        int prefixLength = String.valueOf(phoneHelper.parse(number, null).getCountryCode()).length() + 1;
        strippedNumber = number.substring(prefixLength);
    }

    /**
     * Sizes the search field from the saved option; onResume calls it so a changed setting shows
     * when the user comes back.
     */
    private void applyTextSize() {
        textSizePrefs = getActivity().getSharedPreferences("dimensioneTesto", Context.MODE_PRIVATE);
        String size = textSizePrefs.getString("dimensioneTesto", "medium");
        switch (TextSizeOption.valueOf(size)) {
            case small:
                searchField.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
                break;
            case medium:
                searchField.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
                break;
            case large:
                searchField.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
                break;
        }

    }

    /**
     * Needs contactsList and progressBar from onCreateView. The index is built over the static
     * contactsCursor, not over the cursor argument, and the context argument is not read.
     */
    public static void showContactList(Context context, Cursor cursor) {

        contactsList.setVisibility(View.VISIBLE);

        // Java binds && before ||, so the adapter is set when it exists and the list has none, or
        // when the list holds a different adapter.
        if (contactsAdapter != null && contactsList.getAdapter() == null || !contactsList.getAdapter().equals(contactsAdapter)) {
            // Column 1 must hold the display name; the alphabet is a space followed by A to Z, one
            // section each.
            sectionIndexer = new AlphabetIndexer(contactsCursor, 1, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            contactsList.setAdapter(contactsAdapter);
        }

        // The spinner is hidden only if it is currently shown.
        if (progressBar.get().isShown()) {
            progressBar.get().setVisibility(View.GONE);
        }
    }

    public static ContactsFragment getInstance() {
        return instance;
    }

    /**
     * Always returns two lists, even when the contact has no numbers. Index 0 holds the normalized
     * numbers, deduplicated through a LinkedHashSet that keeps the cursor order. Index 1 holds the
     * type label of each of those numbers, from the first row that has it.
     */
    private ArrayList<ArrayList<String>> loadNumbers(int contactId) {

        // The numbers in the comments are the column positions in the result rows, but the loop
        // below looks columns up by name.
        String[] projection = new String[]{
                Phone.CONTACT_ID, // 0
                Phone.TYPE,       // 1
                Phone.NUMBER      // 2
        };

        // contactId is an int, so only digits enter the SQL text.
        String selection = Phone.CONTACT_ID + " = " + contactId;

        final Cursor phonesCursor = getActivity().getContentResolver().query(
                Phone.CONTENT_URI, projection, selection, null, null);


        ArrayList<String> numberList = new ArrayList<String>();
        ArrayList<ArrayList<String>> numberLists = new ArrayList<ArrayList<String>>();

        ArrayList<String> numberType = new ArrayList<String>();

        String[] parsedNumbers;
        LinkedHashSet<String> numberSet = new LinkedHashSet<String>();

        // A contact with no phone rows skips the loop, and the method returns two empty lists.
        if (phonesCursor.getCount() > 0) {
            parsedNumbers = new String[phonesCursor.getCount()];
            int i = 0;

            while (phonesCursor.moveToNext()) {
                String rawNumber = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
                // Spaces go first so the "00" and "+" tests below look at the leading digits.
                rawNumber = rawNumber.replace(" ", "");
                int type = phonesCursor.getInt(phonesCursor.getColumnIndex(Phone.TYPE));

                String typeString;
                // Both fax types share one label, and every other type, custom ones included, gets
                // the generic label.
                switch (type) {
                    case Phone.TYPE_HOME:
                        typeString = getResources().getString(R.string.casa);
                        break;
                    case Phone.TYPE_MOBILE:
                        typeString = getResources().getString(R.string.cellulare);
                        break;
                    case Phone.TYPE_WORK:
                        typeString = getResources().getString(R.string.ufficio);
                        break;
                    case Phone.TYPE_FAX_HOME:
                    case Phone.TYPE_FAX_WORK:
                        typeString = getResources().getString(R.string.fax);
                        break;
                    default:
                        typeString = getResources().getString(R.string.altro);
                        break;
                }

                // Turns the international "00" form into '+', so "0044207" becomes "+44207" and
                // takes the country-code path below.
                if (rawNumber.startsWith("00")) {
                    rawNumber = rawNumber.replaceFirst("00", "+");
                }

                // For "+39333123" the country code 39 has two digits, so three characters are cut
                // and "333123" is stored. If parsing fails, the number keeps its '+' and only
                // loses dashes.
                if (rawNumber.startsWith("+")) {
                    try {
                        stripCountryPrefix(rawNumber);
                        // strippedNumber is read right after the call because stripCountryPrefix
                        // leaves its result there.
                        parsedNumbers[i] = StringUtils.deleteWhitespace(strippedNumber.replaceAll("-", ""));
                        // add returns false for a number already in the set, so a type is appended
                        // only with a new number and both lists stay aligned by index.
                        if (numberSet.add(StringUtils.deleteWhitespace(strippedNumber.replaceAll("-", "")))) {
                            numberType.add(typeString);
                        }
                    } catch (NumberParseException e) {
                        parsedNumbers[i] = StringUtils.deleteWhitespace(rawNumber.replaceAll("-", ""));
                        if (numberSet.add(StringUtils.deleteWhitespace(rawNumber.replaceAll("-", "")))) {
                            numberType.add(typeString);
                        }
                    }
                } else {
                    // Numbers without '+' keep their digits and only lose dashes and whitespace.
                    parsedNumbers[i] = StringUtils.deleteWhitespace(rawNumber.replaceAll("-", ""));
                    if (numberSet.add(StringUtils.deleteWhitespace(rawNumber.replaceAll("-", "")))) {
                        numberType.add(typeString);
                    }
                }

                i++;
            }


        }

        // Duplicate numbers, for example the same number saved as both home and work, collapse to
        // one entry with the first row's type.
        numberList.addAll(numberSet);
        numberLists.add(numberList);
        numberLists.add(numberType);


        // The cursor is closed only after its rows have been copied into the lists.
        phonesCursor.close();

        return numberLists;
    }

    /**
     * The number, with any prefix already added by the caller, goes into the sms: URI for the
     * messaging app.
     */
    private void sendSms(String outgoingNumber) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.setData(Uri.parse("sms:" + outgoingNumber));
        startActivity(sendIntent);
    }

    /**
     * Request code 1 is the CALL_PHONE request made in showNumbersDialog. A grant of code 1 places
     * the pending call; a denial of either code shows a dialog that cannot be cancelled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AlertDialog.Builder alertDialogBuilder = null;

        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Replays the call built before the request, with the same prefix, suffix and
                    // hidden-number code.
                    if (numberToDial != null) {
                        String url = "tel:" + numberToDial;
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                        CallUtils.addSimExtras(intent);
                        getActivity().startActivity(intent);
                        CallUtils.saveRecentCall(getActivity(), selectedNumber, selectedName);
                    }
                    return;
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(getResources().getString(R.string.attenzione));
                    alertDialogBuilder.setMessage(getResources().getString(R.string.permessiAlertChiamata));

                    // Opens this app's details page in system settings and marks the call as
                    // pending, so onResume places it if the user grants the permission there.
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent i = new Intent();
                            i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            i.setData(uri);
                            startActivity(i);
                            callPermissionPending = true;

                        }
                    });

                    // The negative choice ends the whole process with System.exit(0).
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.bilancio_annulla_acquisto), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            System.exit(0);

                        }
                    });
                }
                break;

            // This alert has no negative button, so the only way out is the settings page.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(getResources().getString(R.string.attenzione));
                    alertDialogBuilder.setMessage(getResources().getString(R.string.permessiAlert));

                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent i = new Intent();
                            i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            i.setData(uri);
                            startActivity(i);
                        }
                    });
                }
                break;

            default:
                return;
        }

        // Only reached when a denial built a dialog; every other path returns first.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The buttons are looked up after show() because AlertDialog creates their views when it
        // is shown.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.azzurroApp));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.azzurroApp));
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.azzurroApp));
    }

    /**
     * Resets the filter, reattaches the keyboard action, retries a call left pending by the
     * settings detour, and applies the current text size.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Setting the text fires the TextWatcher added in onCreateView, which queries again with
        // an empty filter and so lists every contact that has a phone number.
        searchField.setText("");

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The filter already runs on each keystroke, so the search action only hides the
                // keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // The call starts only if the permission is now granted; the flag is cleared either way,
        // so one trip to settings leads to at most one retry.
        if(callPermissionPending){
            if (numberToDial != null) {
                String url = "tel:" + numberToDial;


                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    CallUtils.addSimExtras(intent);
                    getActivity().startActivity(intent);
                    CallUtils.saveRecentCall(getActivity(), selectedNumber, selectedName);
                }
            }

            callPermissionPending = false;
        }


        // Redraws the rows so a text size changed while away takes effect.
        contactsAdapter.notifyDataSetChanged();

        applyTextSize();
    }

    /**
     * Shows the tapped contact's numbers in a dialog. Unlike showNumbersDialog, it adds no item
     * click listener to that dialog's list.
     */
    @Override
    public void onItemClick(final AdapterView<?> adapterView, //The AdapterView where the click happened
                            final View view, //The view within the AdapterView that was clicked
                            final int position,//The position of the view in the adapter
                            final long id // The row id of the item that was clicked
    ) {

        // The adapter position maps directly onto a row of the shared cursor.
        contactsCursor.moveToPosition(position);

        int contactId = contactsCursor.getInt(contactsCursor.getColumnIndex(Contacts._ID));
        contactName = contactsCursor.getString(contactsCursor.getColumnIndex(Contacts.DISPLAY_NAME));

        numberLists = loadNumbers(contactId);
        // loadNumbers always returns two lists, so this test passes even when the contact has no
        // numbers.
        if (numberLists != null && numberLists.size() > 0) {
            numbersDialog = new Dialog(getActivity());

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A throwaway LinearLayout serves as the parent so the root's layout parameters
            // resolve, without attaching the view.
            View dialogView = inflater.inflate(R.layout.num_telefono, new LinearLayout(getContext()), false);

            // A window feature must be requested before content is set, so this comes before
            // setContentView.
            numbersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            numbersDialog.setContentView(dialogView);

            numbersDialog.setCancelable(true);

            TextView textViewNome = (TextView) numbersDialog.findViewById(R.id.textViewNome);
            textViewNome.setText(contactName);

            ListView listView = (ListView) numbersDialog.findViewById(R.id.listViewNumeri);


            listView.setAdapter(new NumberAdapter(numberLists));

            numbersDialog.show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.contatto_sel_no_numero), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the list screen and sets the static views, adapter and cursor that the other methods
     * rely on. MainActivity.getInstance() must already return a live activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.elenco_contatti, container, false);

        // Loads the contacts off the main thread into CallUtils.listaNumeri. Nothing here waits
        // for it to finish.
        new Thread(() -> CallUtils.listaNumeri = ContactsRepository.getContacts(requireContext())).start();


        // The action bar title and the screen width used for sizing both come from this activity.
        mainActivity = MainActivity.getInstance();

        instance = this;
        mainActivity.setActionBarTitle(getString(R.string.main_rubrica));

        contactsList = (ListView) rootView.findViewById(R.id.contactsList);


        // Each row fades in over 100 ms while sliding down from one row height above over 150 ms,
        // and each following row starts half an animation duration later.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(150);
        set.addAnimation(animation);

        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.5f);
        contactsList.setLayoutAnimation(controller);

        ProgressBar pb = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        progressBar = new WeakReference<ProgressBar>(pb);

        searchField = (EditText) rootView.findViewById(R.id.editTextCliente);

        LinearLayout layoutEditText = (LinearLayout) rootView.findViewById(R.id.layoutEditText);
        // Sizes come from the display width: at 1080 px the search bar is 1080 / 6.45 = 167 px
        // tall, the left part 1080 / 15.5 = 69 px wide and the right part 1080 / 5 = 216 px wide,
        // with the casts dropping fractions.
        layoutEditText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mainActivity.getWindowManager().getDefaultDisplay().getWidth() / 6.45)));

        LinearLayout layoutEditSinistra = (LinearLayout) rootView.findViewById(R.id.layoutEditSinistra);
        layoutEditSinistra.setLayoutParams(new LinearLayout.LayoutParams((int) (mainActivity.getWindowManager().getDefaultDisplay().getWidth() / 15.5), ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout layoutEditDestra = (LinearLayout) rootView.findViewById(R.id.layoutEditDestra);
        layoutEditDestra.setLayoutParams(new LinearLayout.LayoutParams(mainActivity.getWindowManager().getDefaultDisplay().getWidth() / 5, ViewGroup.LayoutParams.MATCH_PARENT));

        searchField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // DISPLAY_NAME is column 1 here, which is the column the AlphabetIndexer below
                // reads.
                final String[] PROJECTION = new String[]{
                        Contacts._ID,
                        Contacts.DISPLAY_NAME,
                        Contacts.HAS_PHONE_NUMBER
                };
                String search = searchField.getText().toString();
                // Doubling each single quote keeps the typed text inside the quoted LIKE literal,
                // so "O'Brien" is matched as the name itself.
                if(search.contains("'")){
                    search = search.replaceAll("'", "''");
                }
                // Only contacts with a phone number whose name contains the text anywhere, such as
                // "nn" matching "Anna", are listed.
                String selection = Contacts.HAS_PHONE_NUMBER + "='1' AND " + Contacts.DISPLAY_NAME + " LIKE '%" + search + "%'";

                // Sorting without case keeps the names in the order the AlphabetIndexer expects,
                // since it searches them as sorted data.
                Cursor newCursor = mainActivity.getContentResolver().query(Contacts.CONTENT_URI, PROJECTION, selection, null, Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");

                // The new cursor and index are in place before notifyDataSetChanged, so the redraw
                // never reads the old cursor once it is closed.
                Cursor oldCursor = contactsCursor;
                contactsCursor = newCursor;
                sectionIndexer = new AlphabetIndexer(contactsCursor, 1, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
                contactsAdapter.notifyDataSetChanged();
                // The replaced cursor is closed, unless it is MainActivity's, which the pages read
                // when they are created.
                if (oldCursor != null && oldCursor != mainActivity.getCursor()) {
                    oldCursor.close();
                }
            }
        });

        // The list stays hidden behind the progress bar until showContactList makes it visible.
        contactsList.setVisibility(View.GONE);
        progressBar.get().setVisibility(View.VISIBLE);

        prefix = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("prefisso", "4146");
        // Created before showContactList runs, since that method attaches this adapter to the
        // list.
        contactsAdapter = new ContactAdapter();


        // When MainActivity has no cursor yet, the list stays hidden here until showContactList is
        // called.
        contactsCursor = MainActivity.getInstance().getCursor();
        if (contactsCursor != null) {
            showContactList(getActivity(), contactsCursor);
            progressBar.get().setVisibility(View.GONE);

        }

        return rootView;
    }

    /**
     * Every call reads the shared contactsCursor and sectionIndexer, so both must be set before
     * the list draws; getItem also moves the cursor.
     */
    class ContactAdapter extends BaseAdapter implements SectionIndexer {

        @Override
        public int getCount() {
            return contactsCursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            contactsCursor.moveToPosition(position);
            return contactsCursor.getString(contactsCursor.getColumnIndex(Contacts.DISPLAY_NAME));
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position, the same index into the shared cursor.
            return position;
        }

        @Override
        public int getPositionForSection(int section) {
            return sectionIndexer.getPositionForSection(section);
        }

        @Override
        public int getSectionForPosition(int position) {
            return sectionIndexer.getSectionForPosition(position);
        }

        @Override
        public Object[] getSections() {
            return sectionIndexer.getSections();
        }

        /**
         * Inflates a new row on every call. Both icons carry the row position as a tag, so their
         * click handlers can find the contact later.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            String cName = (String) getItem(position);

            View rowView = inflater.inflate(R.layout.contact_cell_sms, parent, false);

            TextView textView = (TextView) rowView.findViewById(R.id.name);
            textSizePrefs = getActivity().getSharedPreferences("dimensioneTesto", Context.MODE_PRIVATE);
            String size = textSizePrefs.getString("dimensioneTesto", "medium");
            switch (TextSizeOption.valueOf(size)) {
                case small:
                    textView.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
                    break;
                case medium:
                    textView.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
                    break;
                case large:
                    textView.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
                    break;
            }

            ImageView imageView = (ImageView) rowView
                    .findViewById(R.id.icon);

            ImageView smsImageView = ((ImageView) rowView.findViewById(R.id.smsImageView));
            smsImageView.setTag(Integer.valueOf(position));

            LinearLayout layoutImmagine = ((LinearLayout) rowView.findViewById(R.id.LinearContactImmagine));
            layoutImmagine.setTag(Integer.valueOf(position));


            TextView textViewContatto = (TextView) rowView.findViewById(R.id.name);

            textViewContatto.setText(cName);

            //recupero immagine da contaccio
            contactsCursor.moveToPosition(position);
            ContactPhotoLoader.display(getActivity(), contactsCursor.getString(contactsCursor.getColumnIndex(Contacts._ID)), imageView);

            TextView separator = (TextView) rowView.findViewById(R.id.separator1);
            switch (TextSizeOption.valueOf(size)) {
                case small:
                    separator.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
                    break;
                case medium:
                    separator.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
                    break;
                case large:
                    separator.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
                    break;
            }

            // A header shows only on the first row of a section: for "Anna", "Bruno", "Bea", the B
            // section starts at position 1, so "Bruno" shows "B" and "Bea" shows none. The letter
            // is the name's own first character.
            if (getPositionForSection(getSectionForPosition(position)) == position) {
                separator.setVisibility(View.VISIBLE);
                separator.setText(String.valueOf(cName.charAt(0)));
            } else {
                separator.setVisibility(View.GONE);
            }

            // The SMS icon opens the same numbers dialog, but a pick there sends an SMS instead of
            // calling.
            smsImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNumbersDialog(v, true);
                }
            });


            layoutImmagine.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.log("ContattiFragmentSms", "v.geTag : " + v.getTag());
                    showNumbersDialog(v, false);
                }
            });


            return rowView;
        }

        /**
         * Reads the row position from the view's tag, loads that contact's numbers and shows them.
         * A pick then builds numberToDial and sends an SMS or places a call, depending on
         * openSMSview.
         */
        private void showNumbersDialog(View v, Boolean openSMSview) {
            contactsCursor.moveToPosition(Integer.valueOf(v.getTag().toString()));

            int contactId = contactsCursor.getInt(contactsCursor.getColumnIndex(Contacts._ID));
            String cName =
                    contactsCursor.getString(contactsCursor.getColumnIndex(Contacts.DISPLAY_NAME));
            // Replaces the shared numberLists, which the listener and adapter below read by
            // position.
            numberLists = loadNumbers(contactId);
            if (numberLists != null && numberLists.size() > 0) {
                numbersDialog = new Dialog(getActivity());
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.num_telefono, new LinearLayout(getContext()), false);
                numbersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                numbersDialog.setContentView(dialogView);
                numbersDialog.setCancelable(true);
                TextView textViewNome = (TextView) numbersDialog.findViewById(R.id.textViewNome);
                textSizePrefs = getActivity().getSharedPreferences("dimensioneTesto", Context.MODE_PRIVATE);
                String size = textSizePrefs.getString("dimensioneTesto", "medium");
                switch (TextSizeOption.valueOf(size)) {
                    case small:
                        textViewNome.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
                        break;
                    case medium:
                        textViewNome.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
                        break;
                    case large:
                        textViewNome.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
                        break;
                }
                textViewNome.setText(cName);
            }

            // Uses the dialog created in the branch above.
            ListView listView = (ListView) numbersDialog.findViewById(R.id.listViewNumeri);
            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Each pick builds the dial string from scratch, so nothing is left over from
                    // an earlier choice.
                    numberToDial = new String();

                    SharedPreferences preferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    Boolean modalita_nascondi_numero = preferences.getBoolean("anonimo_abilitato", false);

                    // Only calls get the hidden-number code, and only when "anonimo_abilitato" is
                    // true. It is URL-encoded so '#' becomes %23 and stays part of the tel: URI.
                    if (!openSMSview && modalita_nascondi_numero) {
                        try {
                            numberToDial = URLEncoder.encode("#31#", "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    selectedNumber = numberLists.get(0).get(position);

                    prefix = preferences.getString("prefisso", "4146");
                    // Two "prefisso" values are read: the local "Preferences" file gives the
                    // digits, and MainActivity's preference decides the mode. With prefix "55",
                    // number "0612" is dialed as "550612", while "550612" stays as it is.
                    if (!MainActivity.getInstance().getStringPreference("prefisso", "").equals("")) {

                        if (!selectedNumber.startsWith(prefix)) {
                            numberToDial = numberToDial.concat(prefix);
                        }
                    } else {
                        // With no prefix set there, a number that starts with the prefix loses it,
                        // so "550612" becomes "0612".
                        if (selectedNumber.startsWith(prefix)) {
                            selectedNumber = selectedNumber.substring(prefix.length(), selectedNumber.length());
                        }
                    }

                    numberToDial = numberToDial.concat(selectedNumber);

                    // A non-empty suffix follows a comma, which dialers treat as a pause; SMS
                    // numbers never get it.
                    if(!openSMSview) {
                        String suffix = MainActivity.getInstance().getStringPreference("suffisso", "");
                        if (suffix != null && !suffix.equals("")) {
                            numberToDial = numberToDial.concat("," + suffix);
                        }
                    }

                    if (openSMSview) {
                        sendSms(numberToDial);
                    }
                    else {

                        // Name and number are stored before the permission check, so a call
                        // replayed after the grant records the same entry.
                        selectedName = cName;
                        String uri = "tel:" + numberToDial;
                        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 1 routes the answer to the first case of
                            // onRequestPermissionsResult, which places the call if it is granted.
                            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, 1);
                        } else {

                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                            CallUtils.addSimExtras(intent);
                            getActivity().startActivity(intent);
                            CallUtils.saveRecentCall(getActivity(), selectedNumber, selectedName);
                        }
                    }

                    // The dialog closes after every pick, even while the permission request is
                    // still open.
                    numbersDialog.dismiss();
                }
            });

            listView.setAdapter(new NumberAdapter(numberLists));
            numbersDialog.show();
        }
    }

    /**
     * Shows one row per number, with the prefix, the number and its type label. getView reads the
     * fragment's numberLists, which is the same list passed in by both callers.
     */
    class NumberAdapter extends BaseAdapter {

        private ArrayList<ArrayList<String>> mNumbers;

        NumberAdapter(ArrayList<ArrayList<String>> data) {
            mNumbers = data;
        }

        @Override
        public int getCount() {
            // Counts the normalized numbers, which is list 0 from loadNumbers.
            return mNumbers.get(0).size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, and every field is set again below, so no old text
            // remains.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.num_telefono_row, parent, false);
            }

            TextView prefix_tv = (TextView) convertView.findViewById(R.id.prefix);
            TextView number_tv = (TextView) convertView.findViewById(R.id.name);
            TextView tipo_tv = (TextView) convertView.findViewById(R.id.tiponumero);
            textSizePrefs = getActivity().getSharedPreferences("dimensioneTesto", Context.MODE_PRIVATE);
            String size = textSizePrefs.getString("dimensioneTesto", "medium");
            switch (TextSizeOption.valueOf(size)) {
                case small:
                    prefix_tv.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
                    number_tv.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
                    break;
                case medium:
                    prefix_tv.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
                    number_tv.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
                    break;
                case large:
                    prefix_tv.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
                    number_tv.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
                    break;
            }

            String num = numberLists.get(0).get(position);
            SharedPreferences preferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            prefix = preferences.getString("prefisso", "4146");
            // In both modes the number is shown without the prefix; the prefix field shows the
            // prefix only when MainActivity's "prefisso" is set. With prefix "55", "550612" shows
            // "55" and "0612".
            if (!MainActivity.getInstance().getStringPreference("prefisso", "").equals("")) {

                prefix_tv.setText(prefix);

                if (!num.startsWith(prefix)) {
                    number_tv.setText(num);
                } else {
                    number_tv.setText(num.substring(prefix.length(), num.length()));
                }
            } else {
                prefix_tv.setText("");
                if (!num.startsWith(prefix)) {
                    number_tv.setText(num);
                } else {
                    number_tv.setText(num.substring(prefix.length(), num.length()));
                }
            }

            // The type label shares the number's index because loadNumbers adds a type only when
            // it adds a new number.
            String type = numberLists.get(1).get(position);
            tipo_tv.setText(type);

            return convertView;
        }

    }
}
