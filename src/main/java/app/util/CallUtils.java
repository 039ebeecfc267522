/*
 * Static helpers used across the app: call-intent SIM extras, keyboard show and hide, network and
 * dual-SIM checks, phone number normalisation, a saved recent-calls list, action-bar tab tweaking
 * through reflection, and banner ads. Several helpers read preferences through
 * MainActivity.getInstance(), so they need that instance to exist. saveRecentCall is the only
 * reader of the shared listaNumeri contact list. It keeps up to twenty calls as one
 * Gson-serialised list in the "listanumerichiamati" preferences file. The other helpers are
 * independent of each other.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.contacts.ContactData;
import app.contacts.PhoneAffixes;

import it.cymeren.prefissoAziendale.MainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class CallUtils {

    /**
     * A single Gson instance shared for reading and writing the recent-calls list in
     * saveRecentCall.
     */
    public static Gson gson = new Gson();
    /**
     * Reassigned on every saveRecentCall to the "listanumerichiamati" preferences file.
     */
    public static SharedPreferences prefs;
    /**
     * Searched by saveRecentCall to swap the given name for a contact's name. While the list is
     * empty, the passed name is kept.
     */
    public static List<ContactData> listaNumeri = new ArrayList<ContactData>();

    // intent extra keys that receive the selected SIM slot
    public static final String[] simSlotKeys = new String[]{
            "extra_asus_dial_use_dualsim",
            "com.android.phone.extra.slot",
            "slot",
            "simslot",
            "sim_slot",
            "subscription",
            "Subscription",
            "phone",
            "com.android.phone.DialingMode",
            "simSlot",
            "slot_id",
            "simId",
            "simnum",
            "phone_type",
            "slotId",
            "slotIdx"
    };

    /**
     * Puts the same saved slot index ("shared_scheda_sim", default 0) under every key in
     * simSlotKeys, plus two boolean flags.
     */
    public static void addSimExtras(Intent i) {
        i.putExtra("com.android.phone.force.slot", true);
        i.putExtra("Cdma_Supp", true);
        for (String s : simSlotKeys) {
            // The preference is read again for each of the sixteen keys, but every key gets the
            // same value.
            i.putExtra(s, MainActivity.getInstance().getIntPreference("shared_scheda_sim", 0));
        }
    }

    public static void showKeyboard(Activity c, EditText v) {
        final InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks this as an implicit request, so the system may choose not to show
        // the keyboard.
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isNetworkAvailable(Context c) {

        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false when there is no active network, or when the active one is not connected
        // or not available; true needs all three checks to pass.
        if (info == null) return false;
        if (!info.isConnected()) return false;
        if (!info.isAvailable()) return false;
        return true;
    }


    public static void hideKeyboard(Activity c) {

        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = c.getCurrentFocus();
        // With no focused view, a new unattached view is used so that getWindowToken can still be
        // called.
        if (v == null)
            v = new View(c);
        if (imm != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static boolean hasDualSim(Activity c) {
        TelephonyManager telephonyManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Any modem count other than 1, including 0, counts as dual SIM. Before API 23 the
            // answer is always false.
            return telephonyManager.getActiveModemCount() != 1;
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return telephonyManager.getPhoneCount() != 1;
        } else {
            return false;
        }
    }

    public static int getScreenWidth(Activity c) {
        // The width in pixels of the default display as it is currently oriented.
        return c.getWindowManager().getDefaultDisplay().getWidth();
    }


    /**
     * Removes whitespace, brackets and dashes, as ContactLookup does, then strips leading prefixes
     * in a fixed order, each checked against the result of the previous one. For example
     * "#31#0039 123" gives "0039123", because "0039" is checked before "#31#" is removed.
     */
    public static String normalizeNumber(String previous) {
        // Unlike ContactLookup, '+' is kept here so the "+39" check below can match. For example,
        // "+39 333-1234567" becomes "+393331234567" and then "3331234567", provided the saved
        // prefix does not match first.
        String num = previous.replaceAll("[\\s()-]+", "");
        num = num.trim();
        // The saved "prefisso" preference is read twice, once for the test and once for its
        // length, and it is stripped before the fixed prefixes.
        if (num.startsWith(MainActivity.getInstance().getStringPreference("prefisso", "")))
            num = num.substring(MainActivity.getInstance().getStringPreference("prefisso", "").length());
        if (num.startsWith("+39"))
            num = num.substring("+39".length());
        if (num.startsWith("4146"))
            num = num.substring("4146".length());
        if (num.startsWith("0039"))
            num = num.substring("0039".length());
        if (num.startsWith("#31#"))
            num = num.substring("#31#".length());

        return num;
    }

    /**
     * Salva l'ultima chiamata fatta dall'applicazione aggiungendola alla
     * lista dei numeri chiamati in Shared Preference (al massimo 20).
     * Se il numero e' presente nella lista dei contatti ne recupera il
     * nome e lo associa al numero per poter andare a mostrare il report
     * delle chiamate.
     */
    public static void saveRecentCall(Context c, String number, String nome) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Streams need API 24, so older devices use the loop below. The stream keeps the first
            // contact that matches, while the loop keeps the last. Both compare the normalised
            // forms of the two numbers.
            Optional<ContactData> match = listaNumeri.stream()
                    .filter(x -> x.getPhoneNumbers()
                            .stream().anyMatch(y -> normalizeNumber(y).equals(normalizeNumber(number))))
                    .findFirst();
            if(match.isPresent()){
                nome = match.get().getName();
            }
        }else{
            for(ContactData x : listaNumeri){
                for (String s : x.getPhoneNumbers()) {
                    //Rimuovo spazi per match
                    if(normalizeNumber(s).equals(normalizeNumber(number)))
                        nome = x.getName();
                }
            }
        }

        DebugLog.log("Utility", "SHAREDLISTAULTIMECHIAMATE NOME: " + nome);
        DebugLog.log("Utility", "SHAREDLISTAULTIMECHIAMATE NUMERO: " + number);


        // Se ho un'occorrenza, recupero il nome, altrimenti
        // lascio quello passato

        prefs = c.getSharedPreferences("listanumerichiamati", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // recupero l'oggetto json e verifico che già non sia memorizzato un altro elemento
        String json = prefs.getString("listanumerichiamati", "");
        // The TypeToken keeps the generic List<PhoneAffixes> type, which Gson needs to rebuild the
        // elements as PhoneAffixes.
        Type tListaNumeriChiamati = new TypeToken<List<PhoneAffixes>>() {
        }.getType();
        // recupero la lista se ce gia, altrimenti la inizializzo, potrebbe essere null la prima volta
        List<PhoneAffixes> listanumerichiamati = gson.fromJson(json, tListaNumeriChiamati);

        // se la lista e' vuota, la inizializzo
        if (listanumerichiamati == null || listanumerichiamati.size() == 0) {
            listanumerichiamati = new ArrayList<PhoneAffixes>();
        } else {
            // Drops stored entries whose number equals the new one before the new one is added at
            // the end.
            for (int i = 0; i < listanumerichiamati.size(); i++) {
                if (number.equals(listanumerichiamati.get(i).getPrefix())) listanumerichiamati.remove(listanumerichiamati.get(i));
            }
        }
        // creo il nuovo utente da salvare in lista
        PhoneAffixes daSalvare = new PhoneAffixes();
        // PhoneAffixes fields are reused: prefix holds the dialled number, contactId holds the
        // call time in milliseconds, and suffix holds the name.
        daSalvare.setPrefix(number);
        daSalvare.setContactId(System.currentTimeMillis());
        daSalvare.setSuffix(nome);
        listanumerichiamati.add(daSalvare);
        // Each call adds one entry, so the size reaches 21 at most. For example, with 20 stored
        // and a new number, the size becomes 21 and the oldest entry at index 0 is removed,
        // leaving 20.
        if (listanumerichiamati.size() == 21) {
            listanumerichiamati.remove(listanumerichiamati.get(0));
        }

        // The whole list is re-serialised, and commit writes it to storage synchronously before
        // returning.
        json = gson.toJson(listanumerichiamati);
        editor.putString("listanumerichiamati", json);
        editor.commit();

        DebugLog.log("Utility", "numeriChiamati Log: " + listanumerichiamati);
    }

    /**
     * Finds the private setHasEmbeddedTabs method through reflection. For the two support-library
     * action bar classes it first climbs to the superclass that is expected to declare mActionBar,
     * then unwraps that field's value. Every reflection failure is printed and swallowed. If the
     * field step fails, the method lookup runs on the original object's class.
     */
    public static void setEmbeddedTabs(Object tabs, boolean embedded) {
        Class<?> tabsClass = tabs.getClass();
        if ("android.support.v7.app.ActionBarImplJB".equals(tabsClass.getName())) {
            tabsClass = tabsClass.getSuperclass();
            DebugLog.log("Utility", "Modifico1");
        }
        // Tested against the possibly updated class, so after the first match this checks the
        // superclass's name.
        if ("android.support.v7.app.ActionBarImplJBMR2".equals(tabsClass.getName())) {
            tabsClass = tabsClass.getSuperclass().getSuperclass();
            DebugLog.log("Utility", "Modifico2");
        }
        try {
            Field actionBarField = tabsClass.getDeclaredField("mActionBar");
            actionBarField.setAccessible(true);
            // From here on, tabs and tabsClass refer to the inner action bar object.
            tabs = actionBarField.get(tabs);
            tabsClass = tabs.getClass();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        try {

            Method method = tabsClass.getDeclaredMethod("setHasEmbeddedTabs", boolean.class);

            DebugLog.log("Utility", "Metodo trovato: " + method.getName());

            method.setAccessible(true);
            // The boolean is boxed for invoke. Any exception thrown inside the target arrives
            // wrapped in InvocationTargetException.
            method.invoke(tabs, embedded);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a banner AdView with full-width layout and requests an ad. The container stays hidden
     * until an ad has loaded.
     */
    public static void startAds(Context ctx, final LinearLayout layout) {

        BaseAdView adView = new AdView(ctx);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // If no ad ever loads, onAdLoaded never runs and the layout stays GONE.
        layout.setVisibility(View.GONE);
        DebugLog.log("Utility", "sono in startAds");
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                DebugLog.log("Utility", "onAdLoaded e metto a visible il layout");
                layout.setVisibility(View.VISIBLE);
            }
        });

        // Expects the layout to already have layout params, for example from inflation.
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        adView.setAdSize(AdSize.BANNER);

        AdRequest adRequest = new AdRequest.Builder().build();

        layout.setLayoutParams(params);

        // The AdView is inserted only when the layout has no first child, so repeated calls do not
        // stack views in it.
        if (layout.getChildAt(0) == null)
            layout.addView(adView, 0);

        if (adRequest != null)
            adView.loadAd(adRequest);
    }
}
