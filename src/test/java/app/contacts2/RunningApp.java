/*
 * Prepares each test with the sample contacts installed and MainActivity started through
 * PhoneHost, then waits for the contacts list to fill; PhoneHost is closed after each test.
 * Subclasses switch pager pages, type on the keypad, walk the refuse-then-settings permission
 * path, and read started intents and saved calls. All of these go through the shared controller
 * and main fields.
 */
package app.contacts2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import app.contacts.PhoneAffixes;
import app.util.CallUtils;

import com.google.gson.Gson;

import it.cymeren.prefissoAziendale.MainActivity;
import it.cymeren.prefissoAziendale.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import phone.PhoneHost;

/** The app started as the phone starts it, with the sample contacts loaded. */
public abstract class RunningApp {

    protected final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests change prefix, suffix or anonimo_abilitato through this preferences file before
     * acting.
     */
    protected final SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void start() throws Exception {
        PhoneHost.installContacts(PhoneHost.SAMPLE_CONTACTS);
        controller = PhoneHost.start();
        main = controller.get();
        ListView contacts = list(0);
        // Waits up to 5000 ms until the list is shown, has rows and CallUtils.listaNumeri holds
        // numbers. Clearing started activities afterwards means started() returns only intents the
        // test itself caused.
        PhoneHost.idleUntil(() -> contacts.isShown() && contacts.getChildCount() > 0 && !CallUtils.listaNumeri.isEmpty(), 5000);
        shadowOf(main).clearNextStartedActivities();
    }

    @After
    public void close() {
        PhoneHost.close();
    }

    protected ListView list(int page) {
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        PhoneHost.idleUntil(() -> false, 100);
        // Page 0 is read from ContactsFragment and any other page from ContactPickerFragment, so
        // callers pass only the contact list pages, 0 and 2.
        return (page == 0 ? ContactsFragment.getInstance() : ContactPickerFragment.getInstance()).getView().findViewById(R.id.contactsList);
    }

    /**
     * The user refuses CALL_PHONE, taps Settings in the app's dialog (which opens the app's details
     * page), allows the permission there and comes back to the app.
     */
    protected void refuseThenAllowInSettings() {
        PhoneHost.answerPermissions(controller, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must carry the call-permission message before its Settings button is pressed.
        assertEquals(context.getString(R.string.permessiAlertChiamata), shadowOf(dialog).getMessage().toString());
        shadowOf(main).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Settings button must open the app's details page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Pausing and resuming stands for the return from settings; callers then expect the
        // pending call to be placed.
        controller.pause().resume();
    }

    protected Intent started() {
        // Each call takes the next started intent off the queue and yields null once none is left.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The newest saved call as "number|name". */
    protected String lastSavedCall() {
        PhoneAffixes[] calls = new Gson().fromJson(context.getSharedPreferences("listanumerichiamati", Context.MODE_PRIVATE)
                .getString("listanumerichiamati", ""), PhoneAffixes[].class);
        // The last array element is the newest call; its prefix field holds the number and its
        // suffix field the name.
        return calls[calls.length - 1].getPrefix() + "|" + calls[calls.length - 1].getSuffix();
    }

    protected EditText dial(String keys) {
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        PhoneHost.idleUntil(() -> false, 100);
        View keypad = pager.findViewById(R.id.buttonChiama).getRootView();
        int[] digits = {R.id.buttonN0, R.id.buttonN1, R.id.buttonN2, R.id.buttonN3, R.id.buttonN4,
                R.id.buttonN5, R.id.buttonN6, R.id.buttonN7, R.id.buttonN8, R.id.buttonN9};
        for (char key : keys.toCharArray()) {
            // Keys must be digits, "*" or "#"; any other character would index outside the digits
            // array.
            int id = key == '*' ? R.id.buttonAsterisco : key == '#' ? R.id.buttonCancelletto : digits[key - '0'];
            keypad.findViewById(id).performClick();
        }
        return keypad.findViewById(R.id.editTextNumero);
    }
}
