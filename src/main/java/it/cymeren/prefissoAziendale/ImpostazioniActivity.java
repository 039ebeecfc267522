/*
 * A settings screen that loads saved choices into switches, text fields and radio buttons, then
 * writes every change back through MainActivity's preference helpers or a private
 * "dimensioneTesto" preferences file. onCreate sets the layout and calls setupViews, which finds
 * the views, restores each control's state and only then attaches listeners, so restoring state
 * does not write anything back. Prefix and suffix each use two string keys: the active value,
 * which is cleared while the feature is off, and a stored value kept for re-enabling. Edits happen
 * in an InsertValueFragment placed in a container view, and applyEditedValue stores the result and
 * closes it. The chosen text size is applied by updateTextSizes after each change and on every
 * resume.
 */
package it.cymeren.prefissoAziendale;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;

import app.contacts.AffixType;
import app.contacts2.ContactsFragment;
import app.contacts2.InsertValueFragment;
import app.util.CallUtils;

public class ImpostazioniActivity  extends AppCompatActivity{
	/**
	 * Ad container; onResume hides it when no network is available.
	 */
	private LinearLayout adwhirlLayout;
	private EditText prefissoEditText, suffissoEditText;
	private Switch prefissoSwitch, suffissoSwitch, anonymousSwitch,darkThemeSwitch, simSwitch;
	private RadioGroup textSizeGroup;
	private MaterialButton prefissoEditButton, suffissoEditButton;
	private TextView prefissoLabel, prefissoEnableInfo, suffissoEnableInfo, suffissoLabel,
			prefissoInfoText, suffissoInfoText, suffissoContactText,suffissoMultisimContactText,
			textSizeLabel , textSizeInfoText, contactText, anonymousLabel, anonymousInfoText, darkThemeLabel
			, darkThemeInfoText, simNumberText, simSelectText, selectedSimText;
	private ConstraintLayout fragmentContainer, suffissoContactLayout, suffissoMultisimContactLayout;
	private ConstraintLayout simSelectionLayout;
	/**
	 * Holds the editor most recently opened by either edit button, so applyEditedValue can remove
	 * that same instance; each button press replaces it.
	 */
	InsertValueFragment editorFragment;
	/**
	 * Static, and reassigned by both setupViews and updateTextSizes, always to the same
	 * "dimensioneTesto" file.
	 */
	public static SharedPreferences textSizePrefs;
	private AdView adView;


	@Override
	public void onResume() {
		super.onResume();

		// adView is only touched when it has been set, so the ad lifecycle calls here and in
		// onPause and onDestroy are skipped otherwise.
		if (adView != null) {
			adView.resume();
		}

		// Network state is checked again on every resume, so ads can start or the container can
		// hide after connectivity changes while the screen was in the background.
		if(CallUtils.isNetworkAvailable(this))
			CallUtils.startAds(ImpostazioniActivity.this, adwhirlLayout);
		else
			adwhirlLayout.setVisibility(View.GONE);

		// Re-applying sizes on resume picks up a text size stored in the shared preferences file
		// while this screen was not in front.
		updateTextSizes();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	/** Called when leaving the activity */
	@Override
	public void onDestroy() {

		// The ad view is released before super.onDestroy so it is torn down while the activity is
		// still valid.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow (enabled in setupViews) behaves like the back key; returning
		// true marks the item as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Must run after setContentView, because every field here comes from findViewById. For each
	 * switch the saved state is applied before its listener is attached, so restoring does not
	 * trigger preference writes.
	 */
	private void setupViews() {
		ActionBar actionBar =getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle(getString(R.string.main_impostazioni));
		
		ImageView mail = (ImageView)findViewById(R.id.imageViewMail);
		LinearLayout layoutLogo = (LinearLayout)findViewById(R.id.layoutLogoSplash);
		ViewGroup.LayoutParams paramsImg = layoutLogo.getLayoutParams();
		paramsImg.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The logo area is half as tall as the screen is wide, e.g. a 1080 px wide screen gives a
		// 540 px tall area.
		paramsImg.height = CallUtils.getScreenWidth(ImpostazioniActivity.this)/2;
		layoutLogo.setLayoutParams(paramsImg);
		adwhirlLayout = (LinearLayout)findViewById(R.id.layoutAdwhirl);
		
		// A zero-length animation from 0.2 to 0.2 with fillAfter keeps the logo drawn at 20%
		// opacity for as long as the view lives.
		final Animation logoDim = new AlphaAnimation(0.2f, 0.2f); 
		logoDim.setDuration(0); 
		logoDim.setFillAfter(true); 
		layoutLogo.startAnimation(logoDim);	
		
		LinearLayout layoutEsterno = (LinearLayout)findViewById(R.id.layoutesternoImpostazioni);
		// The whole settings layout fades from 10% to full opacity over 500 ms each time the
		// screen is built.
		Animation fadeIn = new AlphaAnimation(0.1f, 1f); 
		fadeIn.setDuration(500); 
		layoutEsterno.startAnimation(fadeIn);
		
		mail.setOnClickListener( v -> sendFeedbackEmail("PrefissoAziendale - Android") );
		
		prefissoEditText = (EditText)findViewById(R.id.editTextPrefisso);
		prefissoEditButton = (MaterialButton)findViewById(R.id.buttonEditPrefisso);
		
		prefissoEditButton.setOnClickListener( v -> {
			// The fragment is given this activity and the affix type, so it knows which value it
			// is editing.
			editorFragment = InsertValueFragment.newInstance(ImpostazioniActivity.this, AffixType.PREFISSO);
				
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// replace keeps at most one editor in the container; it is shown by making the
			// container visible and hidden again in applyEditedValue.
			ft.replace(fragmentContainer.getId(),editorFragment);
			ft.commit();
			fragmentContainer.setVisibility(View.VISIBLE);
				
		});

		// The touch listener only recolours the button, blue while pressed and grey on release.
		prefissoEditButton.setOnTouchListener((v, event) -> {
			if( event.getAction() == MotionEvent.ACTION_UP ){
				prefissoEditButton.setBackgroundColor(ContextCompat.getColor(ImpostazioniActivity.this, R.color.grigio));
			}else if( event.getAction() == MotionEvent.ACTION_DOWN ){
				prefissoEditButton.setBackgroundColor(ContextCompat.getColor(ImpostazioniActivity.this, R.color.azzurroApp));
			}else{
				return false;
			}
			// Returning false in every case leaves the event unconsumed, so the click listener
			// above still runs.
			return false;
		});
		
		prefissoEnableInfo = (TextView)findViewById(R.id.textViewAbilitaPrefissoInfo);
		prefissoSwitch = (Switch)findViewById(R.id.switchAbilitaPrefisso);
		
		suffissoEnableInfo = (TextView)findViewById(R.id.textViewAbilitaSuffissoInfo);
		suffissoSwitch = (Switch)findViewById(R.id.switchAbilitaSuffisso);
		suffissoEditText = (EditText)findViewById(R.id.editTextSuffisso);
		suffissoEditButton = (MaterialButton)findViewById(R.id.buttonEditSuffisso);
		
		// The switch reflects "prefisso_abilitato", defaulting to off when the key is missing.
		if(MainActivity.getInstance().getBooleanPreference("prefisso_abilitato", false))
			prefissoSwitch.setChecked(true);
		else
			prefissoSwitch.setChecked(false);
		
		
		// While enabled the field shows the active "prefisso" value; while disabled it shows the
		// stored "old_prefisso" value, so the user still sees what would be re-enabled.
		if(prefissoSwitch.isChecked())
			prefissoEditText.setText(MainActivity.getInstance().getStringPreference("prefisso", ""));
		else
			prefissoEditText.setText(MainActivity.getInstance().getStringPreference("old_prefisso", ""));
		
		// Turning off saves the field text as the stored value and clears the active value.
		// Turning on needs a non-empty stored value, which is then copied into the active key.
		prefissoSwitch.setOnCheckedChangeListener(( buttonView,  isChecked) -> {
			
			if(!isChecked){
				MainActivity.getInstance().setStringPreference("old_prefisso", prefissoEditText.getText().toString());
				MainActivity.getInstance().setStringPreference("prefisso", "");
				MainActivity.getInstance().setBooleanPreference("prefisso_abilitato", false);
				return;
			}
			
			// With no stored prefix there is nothing to enable, so a warning is shown and the
			// switch is forced back off.
			if(MainActivity.getInstance().getStringPreference("old_prefisso", "").equals("")){

				AlertDialog.Builder builder = new AlertDialog.Builder(ImpostazioniActivity.this);
				builder.setTitle(R.string.attenzione);
				builder.setMessage(R.string.aggiungi_prefisso_per_abilitare);
				builder.setPositiveButton(getString(R.string.ok), (dialog,btn) -> {
					dialog.dismiss();
					// setChecked(false) fires this same listener again with isChecked false, so
					// the off branch runs: the field text is saved as "old_prefisso" and the
					// prefix is recorded as disabled.
					prefissoSwitch.setChecked(false);
				});
				// Back or a tap outside turns the switch off as well.
				builder.setOnCancelListener(dialog -> prefissoSwitch.setChecked(false));
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				// The dialog's buttons exist only after show(), so recolouring has to follow it.
				android.widget.Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				negativeButton.setTextColor(getResources().getColor(R.color.azzurroApp));
				android.widget.Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				positiveButton.setTextColor(getResources().getColor(R.color.azzurroApp));
				android.widget.Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				neutralButton.setTextColor(getResources().getColor(R.color.azzurroApp));

				return;
			}
			
			// Enabling copies the stored value into "prefisso", shows it in the field and marks
			// the prefix enabled; e.g. a stored value of 0 becomes both the active prefix and the
			// field text.
			if(isChecked){
				MainActivity.getInstance().setStringPreference("prefisso", MainActivity.getInstance().getStringPreference("old_prefisso", ""));
				prefissoEditText.setText(MainActivity.getInstance().getStringPreference("prefisso", ""));
				MainActivity.getInstance().setBooleanPreference("prefisso_abilitato", true);
			}			
		});
		
		// The suffix switch follows the same two-key scheme as the prefix, with "suffisso",
		// "old_suffisso" and "suffisso_abilitato".
		if(MainActivity.getInstance().getBooleanPreference("suffisso_abilitato", false))
			suffissoSwitch.setChecked(true);
		else
			suffissoSwitch.setChecked(false);
		
		if(suffissoSwitch.isChecked())
			suffissoEditText.setText(MainActivity.getInstance().getStringPreference("suffisso", ""));
		else
			suffissoEditText.setText(MainActivity.getInstance().getStringPreference("old_suffisso", ""));
		
		// Same rules as the prefix listener: off stores the field text and clears the active
		// value; on requires a non-empty "old_suffisso".
		suffissoSwitch.setOnCheckedChangeListener((buttonView,  isChecked) -> {
			
			if(!isChecked){
				MainActivity.getInstance().setStringPreference("old_suffisso", suffissoEditText.getText().toString());
				MainActivity.getInstance().setStringPreference("suffisso", "");
				MainActivity.getInstance().setBooleanPreference("suffisso_abilitato", false);
				return;
			}
			
			if(MainActivity.getInstance().getStringPreference("old_suffisso", "").equals("")){

				AlertDialog.Builder builder = new AlertDialog.Builder(ImpostazioniActivity.this);
				builder.setTitle(R.string.attenzione);
				builder.setMessage(R.string.aggiungi_suffisso_per_abilitare);
				builder.setPositiveButton(getString(R.string.ok), (dialog,btn) -> {
							dialog.dismiss();
					// Setting the switch back off re-enters this listener through its off branch,
					// storing the field text and marking the suffix disabled.
					suffissoSwitch.setChecked(false);
						});
				builder.setOnCancelListener(dialog -> suffissoSwitch.setChecked(false));
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				android.widget.Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				negativeButton.setTextColor(getResources().getColor(R.color.azzurroApp));
				android.widget.Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				positiveButton.setTextColor(getResources().getColor(R.color.azzurroApp));
				android.widget.Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				neutralButton.setTextColor(getResources().getColor(R.color.azzurroApp));
				return;
			}
			
			if(isChecked){
				MainActivity.getInstance().setStringPreference("suffisso", MainActivity.getInstance().getStringPreference("old_suffisso", ""));
				suffissoEditText.setText(MainActivity.getInstance().getStringPreference("suffisso", ""));
				MainActivity.getInstance().setBooleanPreference("suffisso_abilitato", true);
			}			
		});
		
		// Opens the shared editor container for the suffix; applyEditedValue closes it.
		suffissoEditButton.setOnClickListener( v -> {
			editorFragment = InsertValueFragment.newInstance(ImpostazioniActivity.this, AffixType.SUFFISSO);
				
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(fragmentContainer.getId(),editorFragment);
			ft.commit();
			fragmentContainer.setVisibility(View.VISIBLE);
				
		});

		// Same press colouring as the prefix button; false keeps the click listener working.
		suffissoEditButton.setOnTouchListener((v, event) -> {
			if( event.getAction() == MotionEvent.ACTION_UP ){
				suffissoEditButton.setBackgroundColor(ContextCompat.getColor(ImpostazioniActivity.this, R.color.grigio));
			}else if( event.getAction() == MotionEvent.ACTION_DOWN ){
				suffissoEditButton.setBackgroundColor(ContextCompat.getColor(ImpostazioniActivity.this, R.color.azzurroApp));
			}else{
				return false;
			}
			return false;
		});
		
		prefissoLabel = (TextView)findViewById(R.id.textViewPrefisso);
		prefissoInfoText = (TextView)findViewById(R.id.textViewPrefissoInfo);
		suffissoLabel = (TextView)findViewById(R.id.textViewSuffisso);
		suffissoInfoText = (TextView)findViewById(R.id.textViewSuffissoInfo);
		suffissoContactText = (TextView)findViewById(R.id.textViewSuffissoContattaci);
		suffissoMultisimContactText = (TextView)findViewById(R.id.textViewSuffissoContattaciMultisim);

		textSizeLabel = (TextView)findViewById(R.id.textViewDimensioneTesto);
		textSizeInfoText = (TextView)findViewById(R.id.textViewDimensioneTestoInfo);
		textSizeGroup = (RadioGroup)findViewById(R.id.radioGroup);
		RadioButton radioButtonSmall = (RadioButton)findViewById(R.id.radioButtonSmall);
		RadioButton radioButtonMedium = (RadioButton)findViewById(R.id.radioButtonMedium);
		RadioButton radioButtonLarge = (RadioButton)findViewById(R.id.radioButtonLarge);

		// Each option is drawn at the size it stands for, with the large option 2 units bigger
		// than its base dimension.
		radioButtonSmall.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
		radioButtonMedium.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
		radioButtonLarge.setTextSize(getResources().getDimension(R.dimen.dimTextLarge)+2);

		// When nothing is stored the choice reads as "medium".
		textSizePrefs = getSharedPreferences("dimensioneTesto", Context.MODE_PRIVATE);
		// A single editor is created here and reused by every later selection in the listener
		// below.
		SharedPreferences.Editor edit = textSizePrefs.edit();

		String textSizeOption = textSizePrefs.getString("dimensioneTesto", "medium");


		// The else branches bind to the inner if: "small" checks the small button, "medium" the
		// medium one, and any other non-null value the large one. A missing key reads as "medium".
		if(textSizeOption != null)
			if(textSizeOption.equals("small")) {
				textSizeGroup.check(radioButtonSmall.getId());
			}
		else if(textSizeOption.equals("medium"))
			textSizeGroup.check(radioButtonMedium.getId());
		else
			textSizeGroup.check(radioButtonLarge.getId());
		
		textSizeGroup.setOnCheckedChangeListener((group, checkedId) -> {
			String selectedTextSize;
					
			// Selection maps back to the stored strings: the small button gives "small", the
			// medium button "medium", and any other id "large".
			if(checkedId == radioButtonSmall.getId())
						selectedTextSize = "small";
			else if(checkedId == radioButtonMedium.getId())
					selectedTextSize = "medium";
			else
					selectedTextSize = "large";

					// The new value is only staged here; it does not become readable until
					// commit() below.
					edit.putString("dimensioneTesto", selectedTextSize);
				
					AlertDialog.Builder builder = new AlertDialog.Builder(ImpostazioniActivity.this);
					builder.setTitle(R.string.complimenti);
					builder.setMessage(R.string.cambia_dimensioni_buon_fine);
					builder.setPositiveButton(getString(R.string.ok), (dialog,btn) -> dialog.dismiss());
					AlertDialog alertDialog = builder.create();
					// The confirmation dialog appears on every change of the radio selection.
					alertDialog.show();
					android.widget.Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					negativeButton.setTextColor(getResources().getColor(R.color.azzurroApp));
					android.widget.Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					positiveButton.setTextColor(getResources().getColor(R.color.azzurroApp));
					android.widget.Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
					neutralButton.setTextColor(getResources().getColor(R.color.azzurroApp));
					// commit() writes synchronously, so it must come before updateTextSizes, which
					// reads the value back from the same preferences file; without it the old size
					// would be applied.
					edit.commit();

					updateTextSizes();
		});
		
		contactText = (TextView)findViewById(R.id.textViewContattaci);
		suffissoContactLayout = (ConstraintLayout)findViewById(R.id.constraintLayoutSuffissoContattaci);
		suffissoMultisimContactLayout = (ConstraintLayout)findViewById(R.id.constraintLayoutSuffissoContattaciMultiSim);

		// Both contact rows open the same email chooser and differ only in the subject line.
		suffissoContactLayout.setOnClickListener( v -> sendFeedbackEmail("PrefissoAziendale - Android") );
		suffissoMultisimContactLayout.setOnClickListener( v -> sendFeedbackEmail("PrefissoAziendale - Android - MULTISIM") );
		
		
		anonymousLabel = (TextView)findViewById(R.id.textViewAnonimo);
		anonymousInfoText = (TextView)findViewById(R.id.textViewAnonimoInfo);
		anonymousSwitch = (Switch)findViewById(R.id.switchAnonimo);
		
		// Only the enabled case is applied; otherwise the switch keeps the state the layout gives
		// it.
		if(MainActivity.getInstance().getBooleanPreference("anonimo_abilitato", false))
			anonymousSwitch.setChecked(true);
		
		// The anonymous setting is written on every toggle, true when checked and false when not.
		anonymousSwitch.setOnCheckedChangeListener((buttonView,  isChecked) -> {
			if(isChecked){
				MainActivity.getInstance().setBooleanPreference("anonimo_abilitato", true);
			}else{
				MainActivity.getInstance().setBooleanPreference("anonimo_abilitato", false);
			}			
		});
		
		darkThemeLabel = (TextView)findViewById(R.id.textViewTemaDark);
		darkThemeInfoText = (TextView)findViewById(R.id.textViewTemaDarkInfo);
		darkThemeSwitch = (Switch)findViewById(R.id.switchTemaDark);

		// The dark switch starts from the theme currently in effect, not from a stored key; an
		// undefined night mode leaves the switch as it is.
		switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
			case Configuration.UI_MODE_NIGHT_NO:

				darkThemeSwitch.setChecked(false);
				break;

			case Configuration.UI_MODE_NIGHT_YES:

				darkThemeSwitch.setChecked(true);
				break;

			default:
				break;
		}

		// Each toggle records the choice under "tema_cambiato_in_app" and sets AppCompat's default
		// night mode, which AppCompat then applies to its running activities.
		darkThemeSwitch.setOnCheckedChangeListener((buttonView,  isChecked) -> {
			if(isChecked){
				MainActivity.getInstance().setStringPreference("tema_cambiato_in_app", "DarkTheme");
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
			}else{
				MainActivity.getInstance().setStringPreference("tema_cambiato_in_app", "LightTheme");
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
			}
		});

		// Assigned here, after the edit-button listeners, which is fine because those lambdas read
		// the field only when clicked.
		fragmentContainer = (ConstraintLayout) findViewById(R.id.containerFragment);

		simSelectionLayout = (ConstraintLayout)findViewById(R.id.constraintLayoutSelezionaSchedaSim);
		simNumberText = (TextView)findViewById(R.id.numeroSimSelezionata);
		simSelectText = (TextView)findViewById(R.id.textViewSelezionaSim);
		simSwitch = (Switch)findViewById(R.id.switchSim);
		selectedSimText = (TextView)findViewById(R.id.simSelezionata);

		// The SIM choice is shown only on devices that CallUtils reports as having two SIMs; the
		// stored value is still read below either way.
		if(CallUtils.hasDualSim(this)){
			simSelectionLayout.setVisibility(View.VISIBLE);
		}else{
			simSelectionLayout.setVisibility(View.GONE);
		}

		// A stored 0, or a missing key, means SIM 1 and an unchecked switch; any other value means
		// SIM 2.
		if(MainActivity.getInstance().getIntPreference("shared_scheda_sim", 0) == 0){
			simSwitch.setChecked(false);
			simNumberText.setText("SIM 1");
		}
		else{
			simSwitch.setChecked(true);
			simNumberText.setText("SIM 2");
		}

		// Checked stores 1 and shows SIM 2; unchecked stores 0 and shows SIM 1.
		simSwitch.setOnCheckedChangeListener((buttonView,  isChecked) -> {
			if(isChecked){
				MainActivity.getInstance().setIntPreference("shared_scheda_sim", 1);
				simNumberText.setText("SIM 2");
			}else{
				MainActivity.getInstance().setIntPreference("shared_scheda_sim", 0);
				simNumberText.setText("SIM 1");
			}
		});
		
	}
	
	
	/**
	 * Sends feedback to the team, using user's default email app
	 */
	private void sendFeedbackEmail(String topic) {
		// The topic becomes the email subject.
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to apps that handle email.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_SUBJECT, topic);
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@company.example" });
		// A chooser is shown with the "contatta_mail" title, so the user picks the app on each
		// send.
		startActivity(Intent.createChooser(i, getString(R.string.contatta_mail)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference helpers below need it even when MainActivity has not been created.
		MainActivity.appContext = getApplicationContext();

		// The layout must be set before setupViews looks up its views.
		setContentView(R.layout.impostazioni);
		setupViews();
	}
	
	/**
	 * Stores a value returned from the editor for the given affix type and closes the editor. Any
	 * type other than PREFISSO is handled as the suffix. An empty value disables the feature; a
	 * non-empty one goes to the active key when the switch is on, otherwise to the stored key. A
	 * null value changes nothing but still closes the editor.
	 */
	public void applyEditedValue(AffixType affixType, String editedValue) {
		if(editedValue != null){
			if(affixType.equals(AffixType.PREFISSO)){
				// The field is cleared before the switch is turned off, so when this fires the
				// switch listener it saves an empty stored value, matching the explicit writes
				// that follow.
				if(editedValue.equals("")){
					prefissoEditText.setText(editedValue);
					prefissoSwitch.setChecked(false);
					MainActivity.getInstance().setStringPreference("old_prefisso", editedValue);
					MainActivity.getInstance().setStringPreference("prefisso", editedValue);
					MainActivity.getInstance().setBooleanPreference("prefisso_abilitato", false);
				}else{
					// A new prefix entered while disabled is only stored; e.g. typing 0 with the
					// switch off sets "old_prefisso" to 0 and leaves "prefisso" empty until the
					// switch is turned on.
					if(!prefissoSwitch.isChecked()){
						MainActivity.getInstance().setStringPreference("old_prefisso", editedValue);
						prefissoEditText.setText(MainActivity.getInstance().getStringPreference("old_prefisso", ""));
					}
					else{
						MainActivity.getInstance().setStringPreference("prefisso", editedValue);
						prefissoEditText.setText(MainActivity.getInstance().getStringPreference("prefisso", ""));
					}
				}
			}else{
				// Same handling for the suffix: clear the field, turn the switch off, then store
				// empty values and mark it disabled.
				if(editedValue.equals("")){
					suffissoEditText.setText(editedValue);
					suffissoSwitch.setChecked(false);
					MainActivity.getInstance().setStringPreference("old_suffisso", editedValue);
					MainActivity.getInstance().setStringPreference("suffisso", editedValue);
					MainActivity.getInstance().setBooleanPreference("suffisso_abilitato", false);
				}else{
					// With the suffix disabled the new value is only stored; with it enabled it
					// becomes the active suffix.
					if(!suffissoSwitch.isChecked()){
						MainActivity.getInstance().setStringPreference("old_suffisso", editedValue);
						suffissoEditText.setText(MainActivity.getInstance().getStringPreference("old_suffisso", ""));
					}
					else{
						MainActivity.getInstance().setStringPreference("suffisso", editedValue);
						suffissoEditText.setText(MainActivity.getInstance().getStringPreference("suffisso", ""));
					}
				}
				
			}
			
		}
		
		// Hiding the container and removing editorFragment assumes one of the edit buttons has
		// already created it.
		fragmentContainer.setVisibility(View.GONE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(editorFragment);
		ft.commit();
	}


	/**
	 * Applies the stored size choice to every text view on the screen. Labels get the base
	 * dimension plus 2 and descriptive texts the base dimension itself; e.g. a base of 14 gives
	 * labels 16 and info texts 14.
	 */
	public void updateTextSizes() {
		textSizePrefs = getSharedPreferences("dimensioneTesto", Context.MODE_PRIVATE);

		String textSizeOption = textSizePrefs.getString("dimensioneTesto", "medium");

		// Enum valueOf needs the stored string to match a constant name exactly; the radio
		// listener only ever writes "small", "medium" or "large", and a missing key reads as
		// "medium".
		switch (ContactsFragment.TextSizeOption.valueOf(textSizeOption)) {
			case small:
				// Headings and switch captions use the small base plus 2 so they stand out from
				// the info texts below.
				prefissoLabel.setTextSize(getResources().getDimension(R.dimen.dimTextSmall)+2);
				prefissoEnableInfo.setTextSize(getResources().getDimension(R.dimen.dimTextSmall)+2);
				suffissoEnableInfo.setTextSize(getResources().getDimension(R.dimen.dimTextSmall)+2);
				suffissoLabel.setTextSize(getResources().getDimension(R.dimen.dimTextSmall)+2);
				textSizeLabel.setTextSize(getResources().getDimension(R.dimen.dimTextSmall)+2);
				anonymousLabel.setTextSize(getResources().getDimension(R.dimen.dimTextSmall)+2);
				darkThemeLabel.setTextSize(getResources().getDimension(R.dimen.dimTextSmall)+2);

				// Info texts, both edit fields and the SIM texts use the small base dimension
				// unchanged.
				prefissoInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
				suffissoInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
				suffissoContactText.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
				suffissoMultisimContactText.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
				prefissoEditText.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
				suffissoEditText.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
				textSizeInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
				contactText.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
				anonymousInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
				darkThemeInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
				simNumberText.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
				simSelectText.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
				selectedSimText.setTextSize(getResources().getDimension(R.dimen.dimTextSmall));
				break;

			case medium:
				// Medium follows the small case with the medium dimension: headings at base plus
				// 2, the rest at base.
				prefissoLabel.setTextSize(getResources().getDimension(R.dimen.dimTextMedium)+2);
				prefissoEnableInfo.setTextSize(getResources().getDimension(R.dimen.dimTextMedium)+2);
				suffissoEnableInfo.setTextSize(getResources().getDimension(R.dimen.dimTextMedium)+2);
				suffissoLabel.setTextSize(getResources().getDimension(R.dimen.dimTextMedium)+2);
				textSizeLabel.setTextSize(getResources().getDimension(R.dimen.dimTextMedium)+2);
				anonymousLabel.setTextSize(getResources().getDimension(R.dimen.dimTextMedium)+2);
				darkThemeLabel.setTextSize(getResources().getDimension(R.dimen.dimTextMedium)+2);

				prefissoInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
				suffissoInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
				suffissoContactText.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
				suffissoMultisimContactText.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
				prefissoEditText.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
				suffissoEditText.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
				textSizeInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
				contactText.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
				anonymousInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
				darkThemeInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
				simNumberText.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
				simSelectText.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
				selectedSimText.setTextSize(getResources().getDimension(R.dimen.dimTextMedium));
				break;

			case large:
				// Large follows the same rule with the large dimension: headings at base plus 2,
				// the rest at base.
				prefissoLabel.setTextSize(getResources().getDimension(R.dimen.dimTextLarge)+2);
				prefissoEnableInfo.setTextSize(getResources().getDimension(R.dimen.dimTextLarge)+2);
				suffissoEnableInfo.setTextSize(getResources().getDimension(R.dimen.dimTextLarge)+2);
				suffissoLabel.setTextSize(getResources().getDimension(R.dimen.dimTextLarge)+2);
				textSizeLabel.setTextSize(getResources().getDimension(R.dimen.dimTextLarge)+2);
				anonymousLabel.setTextSize(getResources().getDimension(R.dimen.dimTextLarge)+2);
				darkThemeLabel.setTextSize(getResources().getDimension(R.dimen.dimTextLarge)+2);

				prefissoInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
				suffissoInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
				suffissoContactText.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
				suffissoMultisimContactText.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
				prefissoEditText.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
				suffissoEditText.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
				textSizeInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
				contactText.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
				anonymousInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
				darkThemeInfoText.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
				simNumberText.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
				simSelectText.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
				selectedSimText.setTextSize(getResources().getDimension(R.dimen.dimTextLarge));
				break;

			default:
				break;
		}


	}
}
