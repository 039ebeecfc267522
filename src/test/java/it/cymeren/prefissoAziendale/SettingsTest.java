/*
 * Robolectric tests of the settings screen (ImpostazioniActivity). Each test changes a switch, a
 * radio button or the value editor, then checks the shared preferences, the views, a shown dialog
 * or the intent of a call placed from the dialer. Every helper reads the settings field, and only
 * open() and the screen built directly in the first test set it, so one of those must run before
 * the helpers. Each controller opened here is kept and closed after the test, together with
 * PhoneHost. Night mode is then reset to follow the system, because it is static and the dark
 * theme test would otherwise carry it into later tests.
 */
package it.cymeren.prefissoAziendale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import app.contacts2.InsertValueFragment;
import app.contacts2.RunningApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import phone.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends RunningApp {

    /**
     * The most recently opened settings activity; a second open() replaces it, as in the SIM test,
     * so the helpers then act on the new screen.
     */
    private ImpostazioniActivity settings;
    private final java.util.List<ActivityController<ImpostazioniActivity>> opened = new java.util.ArrayList<>();

    @After
    public void closeSettings() {
        for (ActivityController<ImpostazioniActivity> opened : this.opened) {
            opened.close();
        }
        // Destroys the activities that PhoneHost.start() opened, so no main screen from this test
        // outlives it.
        PhoneHost.close();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Opens the settings from the main screen's menu item. */
    private ActivityController<ImpostazioniActivity> open() {
        // The menu click only records the start intent on the main activity's shadow; building the
        // activity from that intent and calling setup() is what actually creates and resumes the
        // settings screen.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ActivityController<ImpostazioniActivity> controller =
                Robolectric.buildActivity(ImpostazioniActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settings = controller.get();
        opened.add(controller);
        return controller;
    }

    /**
     * Leaves settings and pauses and resumes the inherited controller, not one from open(), so the
     * main screen goes through onResume as on a return from settings. It then clears pending
     * started intents so that started() reads the call's intent rather than an older one.
     */
    private Intent callFromDialer() {
        settings.finish();
        controller.pause().resume();
        shadowOf(main).clearNextStartedActivities();
        dial("3479876543").getRootView().findViewById(R.id.buttonChiama).performClick();
        return started();
    }

    private AlertDialog dialog() {
        // Runs posted work first, so a dialog that a listener posts is already showing when the
        // latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks an edit button and returns the InsertValueFragment placed in containerFragment, after
     * checking that the container was made visible.
     */
    private InsertValueFragment editor(int button) {
        settings.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.containerFragment).getVisibility());
        return (InsertValueFragment) settings.getSupportFragmentManager().findFragmentById(R.id.containerFragment);
    }

    /**
     * Clicks an editor button, save or close, and checks that the container is hidden again and
     * the fragment removed.
     */
    private void editorButton(int button) {
        settings.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, settings.findViewById(R.id.containerFragment).getVisibility());
        assertNull(settings.getSupportFragmentManager().findFragmentById(R.id.containerFragment));
    }

    @Test
    public void settingsBroughtBackWithoutTheMainScreenShowTheStoredValues() {
        // the phone ended the process and now starts the settings screen on its own
        PhoneHost.close();
        // Clears MainActivity's static instance and appContext, as after the process ended, so the
        // screen can only show values it reads from storage itself.
        ReflectionHelpers.setStaticField(MainActivity.class, "instance", null);
        MainActivity.appContext = null;
        opened.add(Robolectric.buildActivity(ImpostazioniActivity.class).setup());
        settings = opened.get(0).get();
        assertEquals("4146", ((EditText) settings.findViewById(R.id.editTextPrefisso)).getText().toString());
        assertTrue(((Switch) settings.findViewById(R.id.switchAbilitaPrefisso)).isChecked());
    }

    @Test
    public void prefixSwitchKeepsTheValueAsideAndBringsItBack() {
        open();
        Switch prefix = settings.findViewById(R.id.switchAbilitaPrefisso);
        // Off moves the value aside: prefisso "4146" becomes old_prefisso "4146" and prefisso "".
        // Turning it on copies it back and sets prefisso_abilitato.
        prefix.setChecked(false);
        assertEquals("4146", prefs.getString("old_prefisso", null));
        assertEquals("", prefs.getString("prefisso", null));
        prefix.setChecked(true);
        assertEquals("4146", prefs.getString("prefisso", null));
        assertTrue(prefs.getBoolean("prefisso_abilitato", false));
    }

    @Test
    public void disabledPrefixAndSuffixLeaveTheCall() {
        open();
        ((Switch) settings.findViewById(R.id.switchAbilitaPrefisso)).setChecked(false);
        ((Switch) settings.findViewById(R.id.switchAbilitaSuffisso)).setChecked(false);
        // With both switches off, the dialed 3479876543 reaches the call intent unchanged, as
        // tel:3479876543.
        assertEquals("tel:3479876543", callFromDialer().getDataString());
    }

    @Test
    public void enablingSuffixWithNoKeptValueIsRefused() {
        // Empties both the active and the kept suffix, so switching on has no value to bring back.
        prefs.edit().putString("suffisso", "").putString("old_suffisso", "").putBoolean("suffisso_abilitato", false).commit();
        open();
        Switch suffix = settings.findViewById(R.id.switchAbilitaSuffisso);
        suffix.setChecked(true);
        AlertDialog refusal = dialog();
        assertEquals(settings.getString(R.string.aggiungi_suffisso_per_abilitare),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // Pressing OK on the refusal dialog must leave the switch off and the stored flag false.
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(suffix.isChecked());
        assertFalse(prefs.getBoolean("suffisso_abilitato", true));
    }

    @Test
    public void editorShowsTheValueAndSaveStoresItInTheCurrentSlot() {
        open();
        InsertValueFragment editor = editor(R.id.buttonEditPrefisso);
        EditText input = editor.getView().findViewById(R.id.textInputInserisci);
        assertEquals("4146", input.getText().toString());
        assertEquals("Inserisci Prefisso", ((TextView) editor.getView().findViewById(R.id.textViewInserisci)).getText().toString());
        // With the prefix switch on, save writes to prefisso, and the field on the settings screen
        // shows the new value.
        input.setText("999");
        editorButton(R.id.textViewSalva);
        assertEquals("999", prefs.getString("prefisso", null));
        assertEquals("999", ((EditText) settings.findViewById(R.id.editTextPrefisso)).getText().toString());

        ((Switch) settings.findViewById(R.id.switchAbilitaSuffisso)).setChecked(false);
        editor(R.id.buttonEditSuffisso);
        ((EditText) settings.findViewById(R.id.textInputInserisci)).setText("7");
        editorButton(R.id.textViewSalva);
        // With the suffix switch off, the saved 7 goes to the slot kept aside, old_suffisso, and
        // suffisso stays "".
        assertEquals("7", prefs.getString("old_suffisso", null));
        assertEquals("", prefs.getString("suffisso", null));
    }

    @Test
    public void editorCloseChangesNothing() {
        open();
        ((EditText) editor(R.id.buttonEditSuffisso).getView().findViewById(R.id.textInputInserisci)).setText("5");
        // Close drops the typed 5, so suffisso keeps "1".
        editorButton(R.id.textViewChiudi);
        assertEquals("1", prefs.getString("suffisso", null));
    }

    @Test
    public void savingAnEmptyValueClearsBothSlotsAndDisables() {
        open();
        ((EditText) editor(R.id.buttonEditPrefisso).getView().findViewById(R.id.textInputInserisci)).setText("");
        // An empty save clears prefisso and old_prefisso, and turns off both the stored flag and
        // the switch.
        editorButton(R.id.textViewSalva);
        assertEquals("", prefs.getString("prefisso", null));
        assertEquals("", prefs.getString("old_prefisso", null));
        assertFalse(prefs.getBoolean("prefisso_abilitato", true));
        assertFalse(((Switch) settings.findViewById(R.id.switchAbilitaPrefisso)).isChecked());
    }

    @Test
    public void textSizeIsStoredConfirmedAndApplied() {
        open();
        TextView label = settings.findViewById(R.id.textViewPrefisso);
        // Size before the change, to compare against once large is chosen.
        float medium = label.getTextSize();
        ((RadioButton) settings.findViewById(R.id.radioButtonLarge)).setChecked(true);
        // The size is stored in its own preferences file, named dimensioneTesto, under the key of
        // the same name.
        assertEquals("large", context.getSharedPreferences("dimensioneTesto", Context.MODE_PRIVATE).getString("dimensioneTesto", null));
        assertEquals(settings.getString(R.string.cambia_dimensioni_buon_fine),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The label on the settings screen grows at once, without reopening.
        assertTrue(label.getTextSize() > medium);

        settings.finish();
        // After the main screen resumes, a contact row's name uses dimTextLarge; the 0.01
        // tolerance allows for float rounding.
        controller.pause().resume();
        TextView name = list(0).getChildAt(0).findViewById(R.id.name);
        assertEquals(settings.getResources().getDimension(R.dimen.dimTextLarge), name.getTextSize(), 0.01);
    }

    @Test
    public void hideCallerSwitchPutsTheCodeInFront() {
        open();
        ((Switch) settings.findViewById(R.id.switchAnonimo)).setChecked(true);
        assertTrue(prefs.getBoolean("anonimo_abilitato", false));
        // %23 is the URL encoding of #, so the call starts with #31#, the GSM code that hides the
        // caller's number, ahead of the dialed digits.
        assertTrue(callFromDialer().getDataString().startsWith("tel:%2331%23"));
    }

    @Test
    public void darkThemeSwitchStoresAndAppliesNightMode() {
        open();
        ((Switch) settings.findViewById(R.id.switchTemaDark)).setChecked(true);
        assertEquals("DarkTheme", prefs.getString("tema_cambiato_in_app", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void simSwitchShowsOnDualSimAndSim2GoesIntoTheExtras() {
        open();
        // On the default single-SIM device the SIM row stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.constraintLayoutSelezionaSchedaSim).getVisibility());
        settings.finish();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A second modem only shows in a freshly opened screen, hence the second open().
        shadowOf(telephony).setActiveModemCount(2);
        open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.constraintLayoutSelezionaSchedaSim).getVisibility());
        ((Switch) settings.findViewById(R.id.switchSim)).setChecked(true);
        assertEquals("SIM 2", ((TextView) settings.findViewById(R.id.numeroSimSelezionata)).getText().toString());
        Intent call = callFromDialer();
        for (String key : app.util.CallUtils.simSlotKeys) {
            // Each slot key must carry 1, the second slot counting from 0; the -1 default makes a
            // missing extra fail.
            assertEquals(key, 1, call.getIntExtra(key, -1));
        }
    }

    @Test
    public void mailLinksAndUpArrow() {
        open();
        settings.findViewById(R.id.constraintLayoutSuffissoContattaciMultiSim).performClick();
        // The started intent wraps the mail intent under EXTRA_INTENT, as a chooser does. The
        // multi-SIM row sends a subject that ends in MULTISIM.
        Intent mail = (Intent) shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("PrefissoAziendale - Android - MULTISIM", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"support@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        settings.findViewById(R.id.constraintLayoutSuffissoContattaci).performClick();
        mail = (Intent) shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("PrefissoAziendale - Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The up arrow, android.R.id.home, finishes the screen.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }
}
