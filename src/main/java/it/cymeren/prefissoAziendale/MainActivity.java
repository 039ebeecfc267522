/*
 * Runs the app's main screen. onCreate seeds and reconciles the prefix and suffix settings, then
 * builds four action-bar tabs over a ViewPager whose pages are fragments created on first use, and
 * may show a share prompt. Tab taps move the pager through onTabSelected, and swipes select the
 * matching tab and set the title, so both paths stay on the same index. Each onResume starts the
 * banner ads or hides their container, and launches a contacts load. updateContactsCursor and
 * updateFavoritesCursor pass cursors on to the list fragments when those exist. The static
 * actionBar, appContext and weak instance can be used without holding a reference to the running
 * activity.
 */
package it.cymeren.prefissoAziendale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.InterstitialAd;

import io.fabric.sdk.android.Fabric;

import app.contacts.loader.ContactsLoadTask;
import app.contacts2.ContactsFragment;
import app.contacts2.DialerFragment;
import app.contacts2.ContactPickerFragment;
import app.contacts2.RecentCallsFragment;
import app.util.AppRater;
import app.util.CallUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts four tabbed pages in a ViewPager and provides the "Preferences" settings helpers. The
 * preference helpers reach the settings file through the application context, so they also work on
 * the bare instance that getInstance() makes when no activity is registered.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener {

    /**
     * Static and assigned in onCreate; setActionBarTitle reads it, so it must be set before any
     * page change fires, and it keeps pointing at the bar of the most recently created activity.
     */
    public static ActionBar actionBar;
    private InterstitialAd interstitialAd;
    private ViewPager viewPager;
    /**
     * Both are overwritten by every preference helper on each call, so they only ever hold the
     * handle and editor from the last call.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    // our cached fragment reference map
    private final HashMap<MainTab, Fragment> fragments = new HashMap<MainTab, Fragment>(MainTab.values().length);
    /**
     * Cleared in onCreate; the getters hand out these same list objects, so changes made by
     * callers are seen here.
     */
    private ArrayList<String> contactNumbers = new ArrayList<String>();
    private ArrayList<String> contactNames = new ArrayList<String>();
    private ArrayList<String> contactLabels = new ArrayList<String>();
    private LinearLayout adContainer;
    /**
     * Last cursor given to updateContactsCursor, read back through getCursor.
     */
    private Cursor cursor;

    /**
     * Weak, so this static field does not keep a destroyed activity alive.
     */
    private static WeakReference<MainActivity> instance;

    /**
     * Kept by onCreate here and in ImpostazioniActivity, which the phone may bring back on its own.
     */
    static Context appContext;

    /**
     * Page order is fixed: 0 contacts, 1 dialer, 2 favourites, 3 recent calls. getItem(), getTabIcon()
     * and the title switch in onCreate must all follow the same order.
     */
    public class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        /**
         * With this behaviour only the visible page's fragment is moved to resumed and the others
         * stay at most started, so a page's onResume runs when it becomes the selected page.
         */
        public MainPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // Four pages; getItem and getTabIcon handle positions 0 to 3, and onCreate adds one
            // tab for each page from this count.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // Goes through getFragment, so asking twice for the same position returns the same
            // fragment; an unknown position falls back to the contacts page.
            switch (position) {
                case 0:
                    return getFragment(MainTab.ContattiFragment);
                case 1:
                    return getFragment(MainTab.DialerFragment);
                case 2:
                    return getFragment(MainTab.PreferitiFragment);
                case 3:
                    return getFragment(MainTab.RegistroChiamateFragment);
                default:
                    return getFragment(MainTab.ContattiFragment);
            }

        }

        public Drawable getTabIcon(int position) {
            // Returns null for any position outside 0 to 3.
            int iconRes;
            switch (position) {
                case 0:
                    iconRes = R.drawable.ic_action_rubrica;
                    break;
                case 1:
                    iconRes = R.drawable.ic_action_dialer;
                    break;
                case 2:
                    iconRes = R.drawable.ic_action_preferiti;
                    break;
                case 3:
                    iconRes = R.drawable.ic_action_ic_registro_chiamate;
                    break;
                default:
                    return null;
            }
            // tint the tab icon black
            Drawable icon = ContextCompat.getDrawable(MainActivity.this, iconRes);
            DrawableCompat.setTintList(DrawableCompat.wrap(icon),
                    ColorStateList.valueOf(getResources().getColor(R.color.nero)));
            return icon;
        }

    }
    /**
     * Creates a tab's fragment on its first request and caches it in fragments, so each tab keeps
     * one fragment for the life of this activity; favourites use ContactPickerFragment and recent
     * calls use RecentCallsFragment.
     */
    private Fragment getFragment(final MainTab tab) {
        switch (tab) {
            case ContattiFragment:
                if (fragments.get(MainTab.ContattiFragment) == null) {
                    fragments.put(MainTab.ContattiFragment, new ContactsFragment());
                }
                break;
            case DialerFragment:
                if (fragments.get(MainTab.DialerFragment) == null) {
                    fragments.put(MainTab.DialerFragment, new DialerFragment());
                }
                break;
            case RegistroChiamateFragment:
                if (fragments.get(MainTab.RegistroChiamateFragment) == null) {
                    fragments.put(MainTab.RegistroChiamateFragment, new RecentCallsFragment());
                }
                break;
            case PreferitiFragment:
                if (fragments.get(MainTab.PreferitiFragment) == null) {
                    fragments.put(MainTab.PreferitiFragment, new ContactPickerFragment());
                }
                break;
            default:
                break;
        }

        return fragments.get(tab);
    }

    /**
     * Runs on every onCreate and only fills in or adjusts stored values, so settings the user
     * already saved survive: a one-time notice on dual-SIM phones, a default SIM slot,
     * first-launch prefix and suffix values, then alignment of the stored prefix and suffix with
     * their enabled flags.
     */
    private void initPrefixPreferences() {
        if (CallUtils.hasDualSim(MainActivity.this)) {
            // The stored string only acts as a marker: any non-null value means the notice was
            // already shown, so it appears once per install.
            if (getStringPreference("shared_alert_scheda_sim", null) == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getResources().getString(R.string.attenzione));
                builder.setMessage(getResources().getString(R.string.alert_sim_messaggio));
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // create alert dialog
                AlertDialog alertDialog = builder.create();
                // Not cancelable, so the notice closes only through OK, whose handler does nothing
                // else.
                alertDialog.setCancelable(false);
                // show it
                alertDialog.show();
                // getButton returns the button only after show() has built the dialog, so the
                // colour is set here.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.azzurroApp));
                // Stored right after show() rather than on OK, so the notice is not repeated even
                // if the app is closed while it is open.
                setStringPreference("shared_alert_scheda_sim", "Visualizzato");
            }

        }

        // -1 stands for an unset key, which then gets slot 0.
        if (getIntPreference("shared_scheda_sim", -1) == -1)
            setIntPreference("shared_scheda_sim", 0);


        // First launch: a missing prefix seeds both values with their defaults and enables both.
        if (getStringPreference("prefisso", null) == null) {
            setStringPreference("prefisso", "4146");
            setBooleanPreference("prefisso_abilitato", true);
            setBooleanPreference("suffisso_abilitato", true);
            setStringPreference("suffisso", "1");
        }


        // Reconciles a disabled prefix. Example: enabled false, prefisso "55" and no old_prefisso
        // take the second branch, which saves "55" as old_prefisso and blanks prefisso; on the
        // next launch prefisso is "" (not null) and old_prefisso exists, so the third branch keeps
        // it blank and the saved value stays as it was.
        if (!getBooleanPreference("prefisso_abilitato", false) && getStringPreference("prefisso", null) == null) {
            setStringPreference("prefisso", "4146");
            setBooleanPreference("prefisso_abilitato", true);
        } else if (!getBooleanPreference("prefisso_abilitato", false) && getStringPreference("prefisso", null) != null && getStringPreference("old_prefisso", null) == null) {

            setStringPreference("old_prefisso", getStringPreference("prefisso", ""));
            setStringPreference("prefisso", "");
            setBooleanPreference("prefisso_abilitato", false);
        } else if (!getBooleanPreference("prefisso_abilitato", false) && getStringPreference("prefisso", null) != null) {

            setStringPreference("prefisso", "");
            setBooleanPreference("prefisso_abilitato", false);
        }


        // An enabled suffix with no value gets "1".
        if (getBooleanPreference("suffisso_abilitato", false) && getStringPreference("suffisso", null) == null)
        {
            setStringPreference("suffisso", "1");
            setBooleanPreference("suffisso_abilitato", true);
        }
        // A disabled suffix with no value records "1" as old_suffisso, while suffisso itself stays
        // unset.
        if (!getBooleanPreference("suffisso_abilitato", false) && getStringPreference("suffisso", null) == null)
        {
            setStringPreference("old_suffisso", "1");
            setBooleanPreference("suffisso_abilitato", false);
        }

    }

    /**
     * Returns the activity last registered in onCreate, or else a bare instance for the preference
     * helpers.
     */
    public static MainActivity getInstance() {
        // The reference is read once into a local, so it cannot be cleared between the null check
        // and the return.
        MainActivity activity = instance == null ? null : instance.get();
        if (activity == null) {
            // The bare instance is remembered, so later calls reuse it until onCreate registers a
            // real activity; its preference helpers still need appContext from an earlier
            // onCreate.
            activity = new MainActivity();
            instance = new WeakReference<MainActivity>(activity);
        }
        return activity;
    }

    private void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Stores the contacts cursor and shows it in the contacts list, if that is present.
     *
     * @param cursor the contacts data
     */
    public void updateContactsCursor(Cursor cursor) {
        setCursor(cursor);

        // update the ui, if found.
        if (null != ContactsFragment.getInstance()) {
            ContactsFragment.showContactList(this, cursor);
        }
    }

    private void setFavoritesCursor(Cursor cursor) {

    }

    /**
     * Shows the favourites cursor in the favourites list, if that is present.
     *
     * @param cursor the favourites data
     */
    public void updateFavoritesCursor(Cursor cursor) {
        // setFavoritesCursor keeps nothing, so the cursor reaches the favourites list only when a
        // ContactPickerFragment instance exists.
        setFavoritesCursor(cursor);

        // update the ui, if found.
        if (null != ContactPickerFragment.getInstance()) {
            ContactPickerFragment.refreshContacts(this, cursor);
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Every preference helper uses the private "Preferences" file through appContext. This is the
     * same file that showShareDialog and SplashScreenActivity read.
     */
    public int getIntPreference(String key, int defValue) {
        // The file is looked up on each call; the platform returns the same SharedPreferences
        // object for a given name within a process.
        prefs = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    public ArrayList<String> getContactNumbers() {
        return contactNumbers;
    }

    public ArrayList<String> getContactNames() {
        return contactNames;
    }

    public ArrayList<String> getContactLabels() {
        return contactLabels;
    }

    public String getStringPreference(String key, String defValue) {
        prefs = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    /**
     * The Boolean default is unboxed for getBoolean, so passing null throws NullPointerException.
     */
    public Boolean getBooleanPreference(String key, Boolean defValue) {
        prefs = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    public void setIntPreference(String key, int intValue) {

        prefs = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putInt(key, intValue);
        // commit() writes synchronously before returning, so a read straight after sees the new
        // value.
        prefsEditor.commit();
    }

    public void setStringPreference(String key, String stringValue) {
        prefs = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putString(key, stringValue);
        prefsEditor.commit();
    }

    public void setBooleanPreference(String key, boolean stringValue) {
        prefs = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean(key, stringValue);
        prefsEditor.commit();
    }

    public void setActionBarTitle(String title) {
        actionBar.setTitle(title);

    }

    /**
     * Shows the share prompt on each onCreate until dialogiOS is true. Condividi and Annulla set
     * that flag, while Ricordamelo leaves it false, so the prompt comes back at the next onCreate.
     */
    public void showShareDialog() {
        // Get the shared preferences
        final SharedPreferences prefs = this.getSharedPreferences(
                "Preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        boolean dialogShown = prefs.getBoolean("dialogiOS", false);

        if (dialogShown)
            return;

        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(this);

        // Not cancelable, so the user must pick one of the three buttons, and that choice decides
        // whether the prompt shows again.
        alert.setTitle("Attenzione")
                .setMessage(getString(R.string.testo_dialog_avvio_ios))
                .setCancelable(false);
        alert.setPositiveButton("Condividi",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://itunes.apple.com/it/app/prefisso-aziendale/id1044454602");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Ti consiglio l'app PrefissoAziendale");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Condividi"));//condivisione con dialog personalizzato del telefono
                        // The flag is set as soon as the chooser is started, whatever the user
                        // then does in it.
                        editor.putBoolean("dialogiOS", true);
                        editor.commit();

                    }
                });
        alert.setNegativeButton("Ricordamelo",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alert.setNeutralButton("Annulla", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("dialogiOS", true);
                editor.commit();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alert.create();
        // show it
        alertDialog.show();
        // The buttons exist only once show() has built the dialog, so they are coloured after it.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.azzurroApp));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.azzurroApp));
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.azzurroApp));


    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab taps land here and move the pager; the pager's page listener then updates the title.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started first, so failures later in onCreate can be reported.
        Fabric.with(this, new Crashlytics());

        // The layout must be set before findViewById can find the pager and the ad container.
        setContentView(R.layout.activity_main);

        // Must come before initPrefixPreferences, because the preference helpers reach the file
        // through appContext.
        instance = new WeakReference<MainActivity>(this);
        appContext = getApplicationContext();

        // The initialisation result is not used; the empty callback only meets the API's
        // signature.
        MobileAds.initialize(this, initializationStatus -> {

        });


        contactNumbers.clear();
        contactNames.clear();
        contactLabels.clear();

        initPrefixPreferences();

        // Logs one content-view event per onCreate, so a recreation of the activity is also
        // counted as an opening.
        Answers answers = Answers.getInstance();
        ContentViewEvent contentViewEvent = new ContentViewEvent();
        contentViewEvent.putContentType("MainActivity");
        contentViewEvent.putContentName("Apertura App");
        contentViewEvent.putCustomAttribute("Screen Orientation", "Portrait");
        answers.logContentView(contentViewEvent);

        // set up the action bar to use tabs for navigation
        actionBar = getSupportActionBar();


        // Tab mode shows the tabs added below; the title stays visible so the page names set by
        // onPageSelected appear.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        // set up the ViewPager with the sections adapter.
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        // With four pages a limit of 3 keeps all the other pages alive, so each fragment is built
        // once and then kept while the activity lives.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        // select the matching tab and title for the selected page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting the tab calls onTabSelected, which sets the pager to the page it is
                // already on.
                actionBar.setSelectedNavigationItem(position);
                // Titles follow the fixed page order of MainPagerAdapter.
                switch (position) {
                    case 0:
                        setActionBarTitle(getString(R.string.main_rubrica));
                        break;
                    case 1:
                        setActionBarTitle(getString(R.string.main_dialer));
                        break;
                    case 2:
                        setActionBarTitle(getString(R.string.preferiti));
                        break;
                    case 3:
                        setActionBarTitle(getString(R.string.main_registro_chiamate));
                        break;
                    default:
                        setActionBarTitle(getString(R.string.app_name));
                        break;
                }
            }
        });


        // One tab per page, added in page order. onTabSelected() uses tab.getPosition() directly as the page
        // index.
        for (int i = 0; i < adapter.getCount(); ++i) {
            ActionBar.Tab tab = actionBar.newTab();

            // Positions here run from 0 to 3, so getTabIcon returns a drawable for every tab.
            tab.setIcon(adapter.getTabIcon(i));
            tab.setTabListener(this);

            // Adding the first tab selects it and calls onTabSelected, which uses viewPager, so
            // the pager must be set up before this loop.
            actionBar.addTab(tab);
        }


        CallUtils.setEmbeddedTabs(actionBar, false);


        // Kept so that onResume can start ads in it or hide it.
        adContainer = (LinearLayout) findViewById(R.id.layoutAdwhirl);

        AppRater.appLaunched(this);

        // Runs after the tabs exist; it returns at once when dialogiOS is already true.
        showShareDialog();

        Intent intent = getIntent();
        if (intent.getData() != null) {
            String param = intent.getData().toString().substring(4);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the settings item is handled here; any other item goes to the default handling.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, ImpostazioniActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (interstitialAd != null) {
            interstitialAd.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (interstitialAd != null) {
            interstitialAd.resume();
        }

        // Checked on each resume, so ads are started only while a network is available and the
        // container is collapsed otherwise.
        if (CallUtils.isNetworkAvailable(this)) {
            CallUtils.startAds(this, adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }


        // A new load task runs on every resume, so contacts are loaded again each time the
        // activity comes back to the front.
        new ContactsLoadTask(MainActivity.this).execute();


    }
}
