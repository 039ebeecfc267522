/*
 * Starts the app through PhoneHost or the splash screen and checks the first screen. This covers
 * tabs and pager kept in step, the contacts and favourites lists, the startup dialogs with the
 * preferences they read and write, the settings menu and the ad banner. Several tests start the
 * activity more than once to see what a later launch does with preferences left by an earlier one.
 * ShadowDialog.reset between starts makes the dialog checks see only the newest launch. close also
 * restores the default night mode, which applies process-wide, so a dark theme set here does not
 * reach the next test.
 */
package it.cymeren.prefissoAziendale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.contacts2.ContactPickerFragment;

import phone.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    @Before
    public void phone() throws Exception {
        PhoneHost.installContacts(PhoneHost.SAMPLE_CONTACTS);
    }

    @After
    public void close() {
        PhoneHost.close();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private MainActivity startWithContacts() {
        MainActivity main = PhoneHost.start().get();
        ListView contacts = main.findViewById(R.id.contactsList);
        // The list fills after start, so this waits up to 5000 ms for the adapter to hold at least
        // one row.
        PhoneHost.idleUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0, 5000);
        return main;
    }

    private static String names(ListView list) {
        String names = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are the contact names, joined with ";" after each one.
            names += list.getAdapter().getItem(i) + ";";
        }
        return names;
    }

    private static boolean shown(int messageId) {
        String message = RuntimeEnvironment.getApplication().getString(messageId);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog counts only while still showing, so one dismissed earlier does not match.
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
                return true;
            }
        }
        return false;
    }

    /** A dialog button's listener runs from the main looper. */
    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startReachesMainWithTabsAndContactsThatHaveANumber() {
        MainActivity main = startWithContacts();
        ActionBar bar = main.getSupportActionBar();
        // Four tabs, one per pager page; the title is that of the contacts page shown first.
        assertEquals(4, bar.getTabCount());
        assertEquals("Rubrica", bar.getTitle());
        // Elena Russo has no number
        assertEquals("Anna Bianchi;Bruno Verdi;Carla D'Amico;Dario Neri;Franco Gallo;", names(main.findViewById(R.id.contactsList)));
    }

    @Test
    public void contactsLoadFillsFavouritesWithStarredContacts() {
        startWithContacts();
        ListView favourites = ContactPickerFragment.getInstance().getView().findViewById(R.id.contactsList);
        assertEquals("Anna Bianchi;Carla D'Amico;", names(favourites));
    }

    @Test
    public void permissionRefusedForGoodShowsDialogWhoseSettingsButtonOpensAppDetails() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        String[] asked = shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions;
        // Feeds back a denial for every permission the splash screen asked for.
        splash.get().onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(shown(R.string.permessiAlert));
        shadowOf(splash.get()).clearNextStartedActivities();
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this package, so the details page opens for the app itself.
        assertEquals("package:" + context.getPackageName(), settings.getDataString());
    }

    @Test
    public void storedDarkThemeSetsNightMode() {
        prefs.edit().putString("tema_cambiato_in_app", "DarkTheme").commit();
        PhoneHost.start();
        // A stored "DarkTheme" value turns the process-wide night mode on at start.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void tabsAndPagesFollowEachOther() {
        MainActivity main = startWithContacts();
        ActionBar bar = main.getSupportActionBar();
        ViewPager pager = main.findViewById(R.id.pager);

        // Selecting tab 1 moves the pager and sets the title; below, setting page 3 on the pager
        // selects the matching tab.
        bar.selectTab(bar.getTabAt(1));
        PhoneHost.idleUntil(() -> false, 100);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Dialer", bar.getTitle());

        pager.setCurrentItem(3);
        PhoneHost.idleUntil(() -> false, 100);
        assertEquals(3, bar.getSelectedNavigationIndex());
        assertEquals("Registro chiamate", bar.getTitle());
    }

    @Test
    public void firstStartStoresDefaults() {
        startWithContacts();
        // A start with empty preferences stores prefix 4146 and suffix 1, both enabled, and SIM
        // slot 0.
        assertEquals("4146", prefs.getString("prefisso", null));
        assertEquals("1", prefs.getString("suffisso", null));
        assertTrue(prefs.getBoolean("prefisso_abilitato", false));
        assertTrue(prefs.getBoolean("suffisso_abilitato", false));
        assertEquals(0, prefs.getInt("shared_scheda_sim", -1));
    }

    @Test
    public void laterStartWithPrefixDisabledKeepsItAsideOnce() {
        prefs.edit().putString("prefisso", "555").putBoolean("prefisso_abilitato", false)
                .putString("suffisso", "2").putBoolean("suffisso_abilitato", true).putInt("shared_scheda_sim", 1).commit();
        startWithContacts();
        // A disabled prefix is moved to old_prefisso and prefisso is blanked; the enabled suffix
        // and the SIM slot stay as stored.
        assertEquals("555", prefs.getString("old_prefisso", null));
        assertEquals("", prefs.getString("prefisso", null));
        assertEquals("2", prefs.getString("suffisso", null));
        assertEquals(1, prefs.getInt("shared_scheda_sim", -1));
    }

    @Test
    public void laterStartWithPrefixDisabledAndKeptValueOnlyBlanksIt() {
        prefs.edit().putString("prefisso", "555").putString("old_prefisso", "777").putBoolean("prefisso_abilitato", false).commit();
        startWithContacts();
        // An existing old_prefisso is not overwritten: 777 stays and the current 555 is dropped.
        assertEquals("777", prefs.getString("old_prefisso", null));
        assertEquals("", prefs.getString("prefisso", null));
    }

    @Test
    public void laterStartWithSuffixDisabledAndNoValueKeepsDefaultAside() {
        prefs.edit().putString("prefisso", "4146").putBoolean("prefisso_abilitato", true).commit();
        startWithContacts();
        // suffisso_abilitato was never stored, and the suffix is handled as disabled. The default
        // "1" goes to old_suffisso while suffisso stays unset, and the enabled prefix is kept.
        assertEquals("1", prefs.getString("old_suffisso", null));
        assertNull(prefs.getString("suffisso", null));
        assertEquals("4146", prefs.getString("prefisso", null));
    }

    @Test
    public void dualSimNoticeShowsOnce() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setActiveModemCount(2);
        // Two active modems bring up the SIM notice at first start; after reset, the second start
        // must not show it again.
        startWithContacts();
        assertTrue(shown(R.string.alert_sim_messaggio));
        ShadowDialog.reset();
        startWithContacts();
        assertFalse(shown(R.string.alert_sim_messaggio));
    }

    @Test
    public void shareDialogComesBackUntilShared() {
        startWithContacts();
        assertTrue(shown(R.string.testo_dialog_avvio_ios));
        // Dismissing with the negative button leaves the share dialog due again at the next start.
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE); // Ricordamelo
        ShadowDialog.reset();

        MainActivity main = startWithContacts();
        assertTrue(shown(R.string.testo_dialog_avvio_ios));
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE); // Condividi
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Sharing starts a chooser wrapping an ACTION_SEND intent, after which the dialog no
        // longer appears.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        ShadowDialog.reset();

        startWithContacts();
        assertFalse(shown(R.string.testo_dialog_avvio_ios));
    }

    @Test
    public void twentiethLaunchShowsRateDialogAndAlreadyVotedStopsIt() {
        prefs.edit().putBoolean("dialogiOS", true).putLong("launch_count", 18).commit();
        startWithContacts();
        // Each start raises launch_count by one: 18 becomes 19 with no dialog shown.
        assertEquals(19, prefs.getLong("launch_count", 0));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        startWithContacts();
        // The next start, the twentieth, resets the count to 0 and shows the "Comunicazione"
        // dialog.
        assertEquals(0, prefs.getLong("launch_count", -1));
        assertEquals("Comunicazione", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL); // already voted
        assertTrue(prefs.getBoolean("dontshowagain", false));

        startWithContacts();
        // Once dontshowagain is set, the count is no longer raised.
        assertEquals(0, prefs.getLong("launch_count", -1));
    }

    @Test
    public void rateButtonOpensThisAppInTheStoreAndNoStoreAppIsNoCrash() {
        prefs.edit().putBoolean("dialogiOS", true).putLong("launch_count", 19).commit();
        MainActivity main = startWithContacts();
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The rate button opens the store page for this package.
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        prefs.edit().putLong("launch_count", 19).commit();
        // With checkActivities on, Robolectric throws when no activity resolves an intent, which
        // stands for a phone with no store app. The click must still close the dialog without
        // crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        startWithContacts();
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuItemOpensSettings() {
        MainActivity main = startWithContacts();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The settings menu item starts ImpostazioniActivity.
        assertEquals(ImpostazioniActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerHoldsAdWithNetworkAndIsHiddenWithout() {
        MainActivity main = startWithContacts();
        LinearLayout banner = main.findViewById(R.id.layoutAdwhirl);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the banner is hidden on the next start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main = startWithContacts();
        assertEquals(View.GONE, main.findViewById(R.id.layoutAdwhirl).getVisibility());
    }
}
