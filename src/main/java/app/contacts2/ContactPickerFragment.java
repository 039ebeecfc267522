/*
 * Shows a searchable list of contacts, backed by a cursor shared with MainActivity, and lets the
 * user pick one of a contact's numbers to call or to text. Tapping a row or its icons runs
 * loadPhoneNumbers, which normalizes the contact's numbers, and shows them in a dialog rendered by
 * PhoneNumberAdapter. Choosing a number in the dialog built by showNumbersDialog adds or strips
 * the stored prefix, may add a leading code and a trailing suffix, then sends an SMS or a call
 * intent. A call first requests CALL_PHONE if it is missing. Cursor, adapter, indexer and view
 * references are static, so refreshContacts works only after onCreateView has set them. numero,
 * numeroComposto and nomeTelefonata keep the pending call alive across the permission request and
 * a trip to the settings screen.
 */
package app.contacts2;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.contact.photo.ContactPhotoLoader;
import app.util.CallUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import org.apache.commons.lang3.StringUtils;

import it.cymeren.prefissoAziendale.MainActivity;
import it.cymeren.prefissoAziendale.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public class ContactPickerFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Result of the latest loadPhoneNumbers call: index 0 holds the numbers and index 1 holds
	 * their type labels, in the same order. The dialog click listener and PhoneNumberAdapter rows
	 * read this field.
	 */
	ArrayList<ArrayList<String>> numeriTelefoni;
    private Dialog numbersDialog;
    /**
     * Static cursor read directly by ContactAdapter and by the indexer. The search watcher and
     * refreshContacts replace it, and it may be the same object MainActivity.getCursor() returns.
     */
    private static Cursor contactsCursor=null;
    private static ContactAdapter contactAdapter;
    private static WeakReference<ProgressBar> progressBar;
	private static WeakReference<ListView> listView;
    private static ArrayList<String> labels;
    private EditText searchBox;
    private static AlphabetIndexer indexer;
    private String prefisso;
    /**
     * Output slot of stripCountryCode, read by the caller right after each call instead of a
     * return value.
     */
    private static String numero_senza_prefisso;
	private static WeakReference<MainActivity> mainActivity;
	/**
	 * Set in onCreateView and handed out by getInstance. The weak reference lets the fragment be
	 * collected.
	 */
	private static WeakReference<ContactPickerFragment> instance;
    private LayoutInflater inflater;
	/**
	 * The chosen number after prefix handling, without the leading code or suffix. This form is
	 * what saveRecentCall records.
	 */
	String numeroComposto = new String();
	/**
	 * Set when the user leaves for the app settings from the permission-denied dialog. onResume
	 * then retries the pending call once and clears it.
	 */
	boolean tornoDalleImpo;
	/**
	 * Full string placed after "tel:" or "sms:", built in the number dialog's click listener.
	 */
	String numero = new String();
	String nomeTelefonata = new String();
	String nomeContatto= new String();
	public static SharedPreferences textSizePrefs;
	
    /**
     * Parsing with a null region succeeds only for numbers in international form starting with
     * "+"; other input throws NumberParseException. The country code length plus one for the "+"
     * is cut off, e.g. "+393331234567" gives code 39, so substring(3) leaves "3331234567". The cut
     * assumes the code digits follow the "+" directly, which loadPhoneNumbers ensures by removing
     * spaces first.
     */
    public static void stripCountryCode(String numeroTelefono) throws NumberParseException{
    	// Get an instance of PhoneNumberUtil
        PhoneNumberUtil helper = PhoneNumberUtil.getInstance();
         
        // parse the phone number string passing null as the 
        // default region so that the returned PhoneNumber 
        // will contain the country code
        PhoneNumber phoneNumber = 
            helper.parse(numeroTelefono, null);
         
        // get the country code that the number carries
        int countryCode = 
            phoneNumber.getCountryCode();
         
        // drop the leading "+" and the country code digits
        numero_senza_prefisso =
        		numeroTelefono.substring(String.valueOf(countryCode).length() + 1);
    }
    
	/**
	 * Reads the "dimensioneTesto" preference, defaulting to "medium", and maps it through
	 * TextSizeOption.valueOf. valueOf throws IllegalArgumentException for a stored string that
	 * matches no constant name.
	 */
	private void applicaDim() {
		float dim = 1;

		textSizePrefs = getActivity().getSharedPreferences("dimensioneTesto",
				Context.MODE_PRIVATE);

		String dimensione = textSizePrefs.getString("dimensioneTesto", "medium");

		ContactsFragment.TextSizeOption opt = ContactsFragment.TextSizeOption.valueOf(dimensione);

		switch (opt) {
		case small:
			dim = getResources().getDimension(R.dimen.dimTextSmall);
			// applica dim small
			searchBox.setTextSize(dim);
			break;

		case medium:
			dim = getResources().getDimension(R.dimen.dimTextMedium);
			// applica dim medium
			searchBox.setTextSize(dim);
			break;

		case large:
			dim = getResources().getDimension(R.dimen.dimTextLarge);
			// applica dim large
			searchBox.setTextSize(dim);
			break;
		}
	}
	
    /**
     * Queries every phone row of one contact and normalizes each number: spaces are removed, a
     * leading "00" becomes "+", an international number loses its country code, and dashes and
     * whitespace are dropped. For example, "0039 333-123" becomes "0039333-123", then
     * "+39333-123", then "333-123", then "333123". The outer list always has two entries; for a
     * contact with no rows, both are empty.
     */
    private ArrayList<ArrayList<String>> loadPhoneNumbers(int actualId) {
		Cursor phones = null;
    	final String[] PHONES_PROJECTION = new String[] { Phone.CONTACT_ID, Phone.TYPE, Phone.NUMBER };

        // Query the phone numbers of the contact
    	ContentResolver cr = getActivity().getContentResolver();
    	
        // actualId is an int, so concatenating it gives a numeric comparison with no selection
        // arguments.
        phones = cr.query(Phone.CONTENT_URI, PHONES_PROJECTION, Phone.CONTACT_ID +" = "+ actualId, null, null);
    	
    	ArrayList<String> numeri = new ArrayList<String>();
    	ArrayList<String> tipiNumeri = new ArrayList<String>();
    	
    	// The set collapses duplicates, such as the same number saved in two formats once the
    	// country code is gone, and keeps the cursor order. Index 0 of the result holds these unique
    	// encoded numbers. Index 1
    	// holds the type label of each of them, from the first row that has it.
    	LinkedHashSet<String> setNumeri = new LinkedHashSet<String>();
    	
	    if (phones.getCount() > 0) {
			final String[] numerifinali = new String[phones.getCount()];
	    	int i = 0;
	        while (phones.moveToNext()) {
				String number = phones.getString(phones.getColumnIndex(Phone.NUMBER)).replace(" ", "");
				String tipoNum=null;
				switch(phones.getInt(phones.getColumnIndex(Phone.TYPE))){
				   case CommonDataKinds.Phone.TYPE_HOME:
					   tipoNum=getResources().getString(R.string.casa);
				    break;
				   case CommonDataKinds.Phone.TYPE_MOBILE:
					   tipoNum=getResources().getString(R.string.cellulare);
					break;
				   case CommonDataKinds.Phone.TYPE_WORK:
					   tipoNum=getResources().getString(R.string.ufficio);
					break;
				   case CommonDataKinds.Phone.TYPE_FAX_WORK:
				   case CommonDataKinds.Phone.TYPE_FAX_HOME:
					   tipoNum=getResources().getString(R.string.fax);
					break;
					default:
						tipoNum=getResources().getString(R.string.altro);
						break;
				}
				
				// startsWith was just checked, so replaceFirst hits the leading "00" and not a
				// later pair.
				if (number.startsWith("00")) {
					number = number.replaceFirst("00", "+");
				}
				
				// Only numbers in international form are sent to the parser; national numbers keep
				// their digits as they are.
				if (number.startsWith("+")) {
					try {
						stripCountryCode(number);
						String newNumber = numero_senza_prefisso.replaceAll("-", "");
						numerifinali[i] = StringUtils.deleteWhitespace(newNumber);
						// A label is added only when the number is new to the set, so index i of
						// tipiNumeri stays paired with the i-th element of the set.
						if (setNumeri.add(StringUtils.deleteWhitespace(numero_senza_prefisso.replaceAll("-", "")))) {
							tipiNumeri.add(tipoNum);
						}
						i++;
						// the national number is stored, skip the full number
						continue;
						} catch (NumberParseException e) {
						// On a parse failure the number falls through to the add below with its
						// "+" kept.
						numerifinali[i] = StringUtils.deleteWhitespace(number.replaceAll("-", ""));
					}
				}
				else{
					numerifinali[i] = StringUtils.deleteWhitespace(number.replaceAll("-", ""));
				}
				if (setNumeri.add(StringUtils.deleteWhitespace(number.replaceAll("-", "")))) {
					tipiNumeri.add(tipoNum);
				}
				i++;
	        }
	    }
	    numeri.addAll(setNumeri);
	    ArrayList<ArrayList<String>> numeriTelefoni = new ArrayList<ArrayList<String>>();
	    numeriTelefoni.add(numeri);	    
	    numeriTelefoni.add(tipiNumeri);
	    // The cursor is closed only after all rows have been read into the lists.
	    phones.close();
	    return numeriTelefoni;
    }
    
    /**
     * ACTION_SENDTO with an "sms:" URI leaves the number for the messaging app to prefill.
     */
    private void sendSms(String numero) {

		Intent smst = new Intent(Intent.ACTION_SENDTO);
		smst.addCategory(Intent.CATEGORY_DEFAULT);
		smst.setType("vnd.android-dir/mms-sms");
		smst.setData(Uri.parse("sms:" + numero));
		startActivity(smst);
	}
        

	/**
	 * Request code 1 is the CALL_PHONE request made from the number dialog. On grant, the call is
	 * built from numero, saved in fields before the request. On denial, a non-cancelable dialog
	 * offers the app settings, which sets tornoDalleImpo so onResume retries, or ends the process
	 * with System.exit(0).
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case 1:{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					if (numero != null){
						String dialuri = "tel:" + numero;
						Intent call = new Intent(Intent.ACTION_CALL, Uri.parse(dialuri));
						CallUtils.addSimExtras(call);
						getActivity().startActivity(call);
						CallUtils.saveRecentCall(getActivity(), numeroComposto,nomeTelefonata);
					}
				}else{
					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle(getResources().getString(R.string.attenzione));
					alertDialog.setMessage(getResources().getString(R.string.permessiAlertChiamata));

					// Setting Positive Button: opens the app settings
					alertDialog.setPositiveButton(getResources().getString(R.string.action_settings),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									Intent i = new Intent();
									i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
									startActivity(i);
									tornoDalleImpo = true;
								}

							});

					// Setting Negative Button: closes the app
					alertDialog.setNegativeButton(getResources().getString(R.string.bilancio_annulla_acquisto),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									System.exit(0);

								}
							});

					// Showing Alert Message
					final AlertDialog dialog = alertDialog.create();
					// Non-cancelable, so the user must choose one of the two buttons.
					dialog.setCancelable(false);
					dialog.show();
					Button negativeButton = dialog
							.getButton(DialogInterface.BUTTON_NEGATIVE);
					negativeButton.setTextColor(getResources().getColor(
							R.color.azzurroApp));

					Button positiveButton = dialog
							.getButton(DialogInterface.BUTTON_POSITIVE);
					positiveButton.setTextColor(getResources().getColor(
							R.color.azzurroApp));

					Button neutralButton = dialog
							.getButton(DialogInterface.BUTTON_NEUTRAL);
					neutralButton.setTextColor(getResources().getColor(
							R.color.azzurroApp));

				}
			}
		}
	}

    /**
     * Resets the search, hides the keyboard on the search action, and places the pending call if
     * the user is back from settings with the permission now granted. The flag is cleared whether
     * or not the permission was granted, so the retry happens only once. Text size is then
     * re-applied and the list redrawn, so rows pick up a changed size preference.
     */
    @Override
    public void onResume() {
		super.onResume();
		
		// setText fires the TextWatcher, so the cursor is re-queried with an empty filter; LIKE
		// '%%' then matches every name.
		searchBox.setText("");
		
        searchBox.setOnEditorActionListener(new OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                    handled = true;
	            }
	            return handled;
	        }
        });

		if(tornoDalleImpo){
   		 int hasCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(),
                 Manifest.permission.CALL_PHONE);	
   		 
   		 if (hasCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
   			 if(numero != null){
   					String dialuri = "tel:" + numero;
   					Intent call = new Intent(Intent.ACTION_CALL, Uri.parse(dialuri));
   					CallUtils.addSimExtras(call);
   					getActivity().startActivity(call);
   					CallUtils.saveRecentCall(getActivity(), numeroComposto, nomeTelefonata);
   			 }
   		}
   		 			   
   		tornoDalleImpo = false;
		}

   		applicaDim();	
   		contactAdapter.notifyDataSetChanged();
   }
        

    /**
     * Moves the shared cursor to the tapped row and reads its id and name, then loads that
     * contact's numbers into numeriTelefoni for the dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
		contactsCursor.moveToPosition(position);
        int actualId = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
        nomeContatto = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		numeriTelefoni = loadPhoneNumbers(actualId);
        
		if (numeriTelefoni != null && numeriTelefoni.size() > 0) {
        	numbersDialog = new Dialog(getActivity());
		// A new LinearLayout is passed as parent only so the root's layout attributes are
		// resolved; with attachToRoot false, the view is not added to it.
		View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.num_telefono, new LinearLayout(getContext()), false);
        	numbersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			numbersDialog.setContentView(v);

  
			numbersDialog.setCancelable(true);
			TextView textView = (TextView) numbersDialog.findViewById(R.id.textViewNome); 
			textView.setText(nomeContatto);
			ListView numbersList = (ListView) numbersDialog.findViewById(R.id.listViewNumeri);
            numbersList.setAdapter(new PhoneNumberAdapter(numeriTelefoni));
            numbersDialog.show();
        }
        else{
			Toast.makeText(getActivity(), getResources().getString(R.string.contatto_sel_no_numero), Toast.LENGTH_SHORT).show();
		}        
    }
    
	/**
	 * Stores the inflater for both adapters, fills the static view references, and shows the
	 * progress bar until a cursor is available. The initial cursor and labels come from
	 * MainActivity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.elenco_contatti, container, false);
		mainActivity = new WeakReference<MainActivity>(MainActivity.getInstance());
		instance = new WeakReference<ContactPickerFragment>(this);

        listView = new WeakReference<ListView>((ListView) rootView.findViewById(R.id.contactsList));

		AnimationSet set = new AnimationSet(true);

		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(100);
		set.addAnimation(fadeIn);

		// Each row slides down from one row height above its place while fading in over 100 ms.
		Animation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideUp.setDuration(150);
		set.addAnimation(slideUp);

		// Each row starts half the animation's duration after the previous one.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		listView.get().setLayoutAnimation(controller);
        
        progressBar = new WeakReference<ProgressBar>((ProgressBar) rootView.findViewById(R.id.progressBar1));

        searchBox = (EditText) rootView.findViewById(R.id.editTextCliente);
        
		LinearLayout layoutEdit = (LinearLayout) rootView.findViewById(R.id.layoutEditText);
		// Sizes are taken from the display width. On a 1080 px wide screen the search bar is
		// 1080/6.45, about 167 px tall, the left block 1080/15.5, about 69 px, and the right block
		// 1080/5, 216 px wide.
		LinearLayout.LayoutParams layoutEditParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (mainActivity.get().getWindowManager().getDefaultDisplay().getWidth()/6.45));
		layoutEdit.setLayoutParams(layoutEditParams);
		
		LinearLayout layoutSx = (LinearLayout) rootView.findViewById(R.id.layoutEditSinistra);
		LinearLayout.LayoutParams layoutSxParams = new LinearLayout.LayoutParams(
				(int) (mainActivity.get().getWindowManager().getDefaultDisplay().getWidth()/15.5), LinearLayout.LayoutParams.MATCH_PARENT);
		layoutSx.setLayoutParams(layoutSxParams);
		
		LinearLayout layoutDx = (LinearLayout) rootView.findViewById(R.id.layoutEditDestra);
		LinearLayout.LayoutParams layoutDxParams = new LinearLayout.LayoutParams(
				(int) (mainActivity.get().getWindowManager().getDefaultDisplay().getWidth()/5), LinearLayout.LayoutParams.MATCH_PARENT);
		layoutDx.setLayoutParams(layoutDxParams);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(Editable s) {     
 			}
 			@Override public void beforeTextChanged(CharSequence s,int start, int count, int after) {}
			// Re-queries on every text change for contacts with a phone number, starred, and with
			// a name containing the input, sorted by name ignoring case. The indexer is rebuilt
			// because it is bound to the cursor it was made from.
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				String[] FROM = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.STARRED};
				
				String inputTxt = searchBox.getText().toString();
		        // Doubling a single quote keeps it inside the SQL string literal, e.g. "D'Amico"
		        // becomes "D''Amico".
		        if (inputTxt.contains("'")) {
		        	inputTxt = inputTxt.replaceAll("'", "''");
		        }

				String where = Contacts.HAS_PHONE_NUMBER + "='1' AND "+Contacts.STARRED+"='1' AND "+Contacts.DISPLAY_NAME + " LIKE '%" + inputTxt + "%'";
				Cursor oldCursor = contactsCursor;
				contactsCursor = mainActivity.get().getContentResolver().query(Contacts.CONTENT_URI, FROM, where, null, Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
				// Column 1 is DISPLAY_NAME in FROM. The sections are a space followed by A to Z.
				indexer = new AlphabetIndexer(contactsCursor, 1, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				contactAdapter.notifyDataSetChanged();   
				// The replaced cursor is closed, unless it is MainActivity's, which the pages read
				// when they are created.
				if (oldCursor != null && oldCursor != mainActivity.get().getCursor()) {
					oldCursor.close();
				}
			}
        });
        
        listView.get().setVisibility(View.GONE);
        progressBar.get().setVisibility(View.VISIBLE);

		SharedPreferences sharedPrefs = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		prefisso = sharedPrefs.getString("prefisso", "4146");
        
        labels = MainActivity.getInstance().getContactNames();
        contactAdapter = new ContactAdapter();        
        
        // If MainActivity has no cursor yet, the list stays hidden and the progress bar visible
        // until refreshContacts is called with one.
        contactsCursor = MainActivity.getInstance().getCursor();
        
        if (contactsCursor != null) { 
			refreshContacts(getActivity(), contactsCursor);
			progressBar.get().setVisibility(View.GONE);
        }

        return rootView;
    }
    
    /**
     * Updates the list and sets the ListView's main view to the specified cursor.
     */
    public static void refreshContacts(Context context, Cursor cursor) {	
    		listView.get().setVisibility(View.VISIBLE);

			if (contactAdapter != null) {
				contactsCursor = cursor;
				contactsCursor.moveToFirst();
				contactAdapter.swapCursor(contactsCursor);
				contactAdapter.setLabels(labels);
				indexer = new AlphabetIndexer(contactsCursor, 1, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				listView.get().setAdapter(contactAdapter);
			}
			if (progressBar.get().isShown()) {
				progressBar.get().setVisibility(View.GONE);
			}
		}
	
    /**
     * Valid only after onCreateView has set instance; the weak reference yields null once the
     * fragment has been collected.
     */
    public static ContactPickerFragment getInstance(){
    	return instance.get();
    }
	
	/**
	 * Reads the static contactsCursor directly, so replacing that field and calling
	 * notifyDataSetChanged is how the list changes. The SectionIndexer methods forward to the
	 * static indexer.
	 */
	class ContactAdapter extends BaseAdapter implements SectionIndexer {
		
		public ContactAdapter() {
			super();
		}
		
		/**
		 * The view tag holds the row position set in getView and is used to move the shared cursor
		 * to that contact. isSms chooses between sending an SMS and placing a call when a number
		 * is tapped.
		 */
		private void showNumbersDialog(View view, final Boolean isSms){
			contactsCursor.moveToPosition(Integer.valueOf(view.getTag().toString()));				
	        int actualId = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
	        final String nomeCont = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			numeriTelefoni = loadPhoneNumbers(actualId);
			
		if (numeriTelefoni != null && numeriTelefoni.size() > 0) {
			numbersDialog = new Dialog(getActivity());
			View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.num_telefono, new LinearLayout(getContext()), false);
        	numbersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			numbersDialog.setContentView(v);

  
			numbersDialog.setCancelable(true);
			TextView textView = (TextView) numbersDialog.findViewById(R.id.textViewNome); 
			textView.setText(nomeCont);
        }
		
		ListView numbersList = (ListView) numbersDialog.findViewById(R.id.listViewNumeri);

        numbersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Builds numero as: optional leading code, optional prefix, the number, then an
				// optional suffix for calls. With prefix "77" enabled, the code on and suffix
				// "12", the number "3331234" gives "%2331%23773331234,12". With prefixes disabled,
				// a stored "773331234" is shortened to "3331234".
				numero = new String();
				boolean  abilitaAnonimo = false;


				SharedPreferences sharedPrefs = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				abilitaAnonimo = sharedPrefs.getBoolean("anonimo_abilitato", false);

				if (!isSms && abilitaAnonimo) {
					try {
						// Encoding turns each "#" into "%23", so it stays part of the number in
						// the URI; a raw "#" would start a URI fragment.
						numero = URLEncoder.encode("#31#", "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				prefisso = sharedPrefs.getString("prefisso", "4146");
				numeroComposto = numeriTelefoni.get(0).get(position);		
							
				//controllo se i prefissi sono attivati
				if(!MainActivity.getInstance().getStringPreference("prefisso", "").equals("")){
					//controllo se il numero inizia gia' col prefisso
					if(!numeroComposto.startsWith(prefisso)){
						//se no lo aggiungo
						numero = numero.concat(prefisso);
					}			
				}else{
					//se no lo tolgo
					if(numeroComposto.startsWith(prefisso)){
						numeroComposto = numeroComposto.substring(prefisso.length(), numeroComposto.length());
					}
				}
				//ora aggiungo il numero
				numero = numero.concat(numeroComposto);

				// In a dial string a comma is a pause, so the suffix digits are sent after the
				// call connects.
				if(!isSms){
					//controllo se e' attivato il suffisso
					String suffisso = MainActivity.getInstance().getStringPreference("suffisso", "");
					if(suffisso != null && !suffisso.equals("")){
						//se si ora aggiungo virgola e suffisso
						numero = numero.concat(","+suffisso);
					}	
				}

				if(isSms){	
					sendSms(numero);					
			    } else {
					nomeTelefonata = nomeCont;
					String dialuri = "tel:" + numero;

						int hasCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(),
								Manifest.permission.CALL_PHONE);

						// Until the permission result arrives, the pending call lives in numero,
						// numeroComposto and nomeTelefonata; the request uses code 1, which
						// onRequestPermissionsResult handles.
						if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED){
							requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE},
									1);
						}else {
							Intent call = new Intent(Intent.ACTION_CALL, Uri.parse(dialuri));
							CallUtils.addSimExtras(call);
							getActivity().startActivity(call);
							CallUtils.saveRecentCall(getActivity(), numeroComposto, nomeTelefonata);
						}
					}

				// The dialog closes on every choice, including when the call waits on the
				// permission prompt.
				numbersDialog.dismiss();
			}
		});			
			
        numbersList.setAdapter(new PhoneNumberAdapter(numeriTelefoni));	
        numbersDialog.show();
	}

		public void setLabels(ArrayList<String> list) {
			// the labels are not used by this adapter
		}
		
		public void swapCursor(Cursor cursor) {
			contactsCursor = cursor;
		}

		/**
		 * Requires a non-null cursor, since the count comes straight from it.
		 */
		public int getCount() {
			return contactsCursor.getCount();
		}
		
		public Object getItem(int position) {
			contactsCursor.moveToPosition(position);
			return contactsCursor.getString(contactsCursor.getColumnIndex(Contacts.DISPLAY_NAME));
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Inflates a new row on each call without using reuseView, and reads the text size
		 * preference per row. Both tappable areas are tagged with the position so
		 * showNumbersDialog can find the contact. A separator shows the name's first character
		 * only on the first row of each section. For example, with "Anna", "Andrea", "Bruno", rows
		 * 0 and 2 show "A" and "B", and row 1 hides its separator.
		 */
		public View getView(int position, View reuseView, ViewGroup viewGroup) {
			String name = (String) getItem(position);

			View newView = inflater.inflate(R.layout.contact_cell_sms, viewGroup, false);

			TextView contactNameTextView = (TextView) newView.findViewById(R.id.name);
			float dim = 1;

			textSizePrefs = getActivity().getSharedPreferences("dimensioneTesto",
					Context.MODE_PRIVATE);

			String dimensione = textSizePrefs.getString("dimensioneTesto", "medium");
			ContactsFragment.TextSizeOption opt = ContactsFragment.TextSizeOption.valueOf(dimensione);

			switch (opt) {
			case small:
				dim = getResources().getDimension(R.dimen.dimTextSmall);
				// applica dim small
				contactNameTextView.setTextSize(dim);
				break;

			case medium:
				dim = getResources().getDimension(R.dimen.dimTextMedium);
				// applica dim medium
				contactNameTextView.setTextSize(dim);
				break;

			case large:
				dim = getResources().getDimension(R.dimen.dimTextLarge);
				// applica dim large
				contactNameTextView.setTextSize(dim);
				break;
			}

			ImageView contactImageView = (ImageView) newView.findViewById(R.id.icon);

				// The SMS icon opens the dialog in SMS mode; the layout around the photo, below,
				// opens it in call mode.
				ImageView smsImageView = (ImageView) newView.findViewById(R.id.smsImageView);
				smsImageView.setTag(position);
				smsImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						showNumbersDialog(view, true);
					}
				});
				LinearLayout layoutSmsImage = (LinearLayout) newView.findViewById(R.id.LinearContactImmagine);
				layoutSmsImage.setTag(position);
				layoutSmsImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						showNumbersDialog(view, false);
					}
				});
			
			TextView contactNameTextViewSms = (TextView) newView.findViewById(R.id.name);
			contactNameTextViewSms.setText(name);
		
			contactsCursor.moveToPosition(position);
			// The photo is looked up by the contact's _ID, passed as a string.
			ContactPhotoLoader.display(getActivity(), contactsCursor.getString(contactsCursor.getColumnIndex(Contacts._ID)), contactImageView);
			
			TextView separator = (TextView) newView.findViewById(R.id.separator1);

			
		    int section = indexer.getSectionForPosition(position);
		    int positionForSection = indexer.getPositionForSection(section);
		    
		    if (positionForSection != position) {
		    	separator.setVisibility(View.GONE);
		    } else {
		        separator.setVisibility(View.VISIBLE);
		        separator.setText(String.valueOf(name.charAt(0)));
		    }
		    return newView;
		}

		@Override
		public int getPositionForSection(int section) {
			return indexer.getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return indexer.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			return indexer.getSections();
		}
		
	}
	
	/**
	 * Lists the numbers of one contact in the dialog. The row count comes from the list given to
	 * the constructor, while each row reads the fragment's numeriTelefoni field.
	 */
	class PhoneNumberAdapter extends BaseAdapter {
		
		private ArrayList<ArrayList<String>> numbers;
		
		PhoneNumberAdapter(ArrayList<ArrayList<String>> list) {
			numbers = list;

		}
		
		@Override
		public int getCount() {
			return(numbers.get(0).size());
		}

		@Override
		public Object getItem(int position) {
			return(null);
		}

		@Override
		public long getItemId(int position) {
			return(0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// Rows are reused when the list supplies a recycled view, so every text is set below
			// on each call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.num_telefono_row, viewGroup, false);
			}

			TextView prefixView = (TextView) convertView.findViewById(R.id.prefix);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView tipo = (TextView) convertView.findViewById(R.id.tiponumero);
			
			String numberWithPrefix = numeriTelefoni.get(0).get(position);
			
			SharedPreferences sharedPrefs = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
			prefisso = sharedPrefs.getString("prefisso", "4146");
			
			// When prefixing is enabled, the prefix goes in its own view. In both branches a
			// number that already starts with the prefix is shown without it, e.g. "773331234"
			// with prefix "77" shows "3331234".
			if (!MainActivity.getInstance().getStringPreference("prefisso", "").equals("")) {
				prefixView.setText(prefisso);
				if (!numberWithPrefix.startsWith(prefisso)) {
					name.setText(numberWithPrefix);
				} else {

					name.setText(numberWithPrefix.substring(prefisso.length(), numberWithPrefix.length()));
				}
			}
			else{
				prefixView.setText("");
				if (!numberWithPrefix.startsWith(prefisso)) {
					name.setText(numberWithPrefix);
				} else {
					name.setText(numberWithPrefix.substring(prefisso.length(), numberWithPrefix.length()));
				}
			}
			// Labels are paired with numbers by index, as loadPhoneNumbers keeps both lists the
			// same length.
			tipo.setText(numeriTelefoni.get(1).get(position));

			return(convertView);
		}
	}
}
