/*
 * Drives the contacts, favourites and keypad pages of the running app and checks what reaches the
 * phone. Helpers find a contact row among the list's laid-out children, open its numbers dialog by
 * tapping a view in that row, render one number as prefix, number and type, and pick a number by
 * item click and then idling the main looper. Tests read the started intents, the saved recent
 * call and the preferences from RunningApp. Each expectation rests on the first-start defaults of
 * prefix 4146 and suffix 1.
 */
package app.contacts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.cymeren.prefissoAziendale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import phone.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class ContactsPagesTest extends RunningApp {

    /**
     * Only children the ListView has laid out are searched, so a name scrolled out of view fails
     * as not shown.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /** Opens the contact's numbers (by the row or by the envelope) and returns the numbers list. */
    private static ListView open(View row, int view) {
        row.findViewById(view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.listViewNumeri);
    }

    private static String[] numberRow(ListView numbers, int position) {
        // Builds a fresh view from the adapter rather than reading a child, so a position need not
        // be on screen to be checked.
        View row = numbers.getAdapter().getView(position, null, numbers);
        return new String[]{((TextView) row.findViewById(R.id.prefix)).getText().toString(),
                ((TextView) row.findViewById(R.id.name)).getText().toString(),
                ((TextView) row.findViewById(R.id.tiponumero)).getText().toString()};
    }

    private static void pick(ListView numbers, int position) {
        numbers.performItemClick(numbers.getAdapter().getView(position, null, numbers), position, 0);
        // Idling the main looper lets any work queued by the click run before the test reads the
        // started intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contactsShowSeparatorOnFirstRowOfEachLetterAndPhotoOrPlaceholder() {
        ListView contacts = list(0);
        // Icons are filled in after the row appears, so the test waits up to 2000 ms for Bruno's
        // icon before checking separators and photos.
        PhoneHost.idleUntil(() -> ((ImageView) row(contacts, "Bruno Verdi").findViewById(R.id.icon)).getDrawable() != null, 2000);
        assertEquals(View.VISIBLE, row(contacts, "Anna Bianchi").findViewById(R.id.separator1).getVisibility());
        assertEquals("B", ((TextView) row(contacts, "Bruno Verdi").findViewById(R.id.separator1)).getText().toString());
        ImageView anna = row(contacts, "Anna Bianchi").findViewById(R.id.icon);
        ImageView bruno = row(contacts, "Bruno Verdi").findViewById(R.id.icon);
        // Bruno Verdi has no photo and gets the unknown_small placeholder; Anna Bianchi's drawable
        // is not that placeholder.
        assertEquals(R.drawable.unknown_small, shadowOf(bruno.getDrawable()).getCreatedFromResId());
        assertTrue(anna.getDrawable() != null && shadowOf(anna.getDrawable()).getCreatedFromResId() != R.drawable.unknown_small);
    }

    @Test
    public void searchFindsNameWithApostrophe() {
        list(0);
        EditText search = ContactsFragment.getInstance().getView().findViewById(R.id.editTextCliente);
        // The cursor in use before the search is kept so the test can check that the search closed
        // it when replacing it.
        Cursor everyone = ReflectionHelpers.getStaticField(ContactsFragment.class, "contactsCursor");
        search.setText("D'A");
        ListView contacts = list(0);
        assertEquals(1, contacts.getAdapter().getCount());
        assertEquals("Carla D'Amico", contacts.getAdapter().getItem(0));
        assertTrue(everyone.isClosed());
    }

    @Test
    public void numbersShowPrefixAndTheirOwnType() {
        ListView numbers = open(row(list(0), "Anna Bianchi"), R.id.LinearContactImmagine);
        assertEquals(2, numbers.getAdapter().getCount());
        // Anna's "+39 333 1234567" loses its country code and spaces, and "06-5550123" loses its
        // dash. Each number is led by prefix 4146 and keeps its own type.
        assertEquals("4146 3331234567 Cellulare", String.join(" ", numberRow(numbers, 0)));
        assertEquals("4146 065550123 Ufficio", String.join(" ", numberRow(numbers, 1)));
        ShadowDialog.getLatestDialog().dismiss();
        // country codes go: +44 and +39; the work number saved again as home shows once
        ((EditText) ContactsFragment.getInstance().getView().findViewById(R.id.editTextCliente)).setText("Dario");
        numbers = open(row(list(0), "Dario Neri"), R.id.LinearContactImmagine);
        assertEquals("4146 2079460018 Ufficio", String.join(" ", numberRow(numbers, 0)));
        assertEquals("4146 3201112233 Cellulare", String.join(" ", numberRow(numbers, 1)));
    }

    @Test
    public void pickedNumberIsCalledWithCodePrefixSuffixAndSimAndSaved() {
        prefs.edit().putBoolean("anonimo_abilitato", true).commit();
        pick(open(row(list(0), "Bruno Verdi"), R.id.LinearContactImmagine), 0);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // With anonimo_abilitato true, the percent-encoded code comes first. Prefix 4146 follows,
        // then Bruno's 024455667, a comma and suffix 1. The saved call keeps the bare number and
        // the name.
        assertEquals("tel:%2331%234146024455667,1", call.getDataString());
        // Slot 0 matches the shared_scheda_sim default of 0 stored at first start; this path puts
        // it under the extra "simslot".
        assertEquals(0, call.getIntExtra("simslot", -1));
        assertEquals("024455667|Bruno Verdi", lastSavedCall());
    }

    @Test
    public void envelopeOpensSmsWithPrefixOnly() {
        prefs.edit().putBoolean("anonimo_abilitato", true).commit();
        pick(open(row(list(0), "Carla D'Amico"), R.id.smsImageView), 0);
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // An SMS gets only the prefix: no leading code and no suffix, even with anonimo_abilitato
        // true.
        assertEquals("sms:41463479876543", sms.getDataString());
    }

    @Test
    public void disabledPrefixAndSuffixAreLeftOut() {
        prefs.edit().putString("prefisso", "").putString("suffisso", "").commit();
        ListView numbers = open(row(list(0), "Carla D'Amico"), R.id.LinearContactImmagine);
        // Empty prefix and suffix strings leave the prefix column blank and also drop the comma,
        // giving a bare tel: number.
        assertEquals("", numberRow(numbers, 0)[0]);
        pick(numbers, 0);
        assertEquals("tel:3479876543", started().getDataString());
    }

    @Test
    public void numberThatCarriesThePrefixGetsItOnce() {
        ((EditText) ContactsFragment.getInstance().getView().findViewById(R.id.editTextCliente)).setText("Franco");
        ListView numbers = open(row(list(0), "Franco Gallo"), R.id.LinearContactImmagine);
        // The number is listed without the prefix, and the call adds 4146 only once: "4146" +
        // "055123456" + ",1".
        assertEquals("055123456", numberRow(numbers, 0)[1]);
        pick(numbers, 0);
        assertEquals("tel:4146055123456,1", started().getDataString());
    }

    @Test
    public void refusedCallPermissionOffersSettingsAndCallsOnceOnReturn() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        pick(open(row(list(0), "Carla D'Amico"), R.id.LinearContactImmagine), 0);
        // Picking a number while CALL_PHONE is denied requests that permission instead of calling.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        refuseThenAllowInSettings();
        assertEquals("tel:41463479876543,1", started().getDataString());
        // A second started intent would mean the pending call was placed twice after the return
        // from settings.
        assertNull(started());
    }

    @Test
    public void grantedCallPermissionPlacesThePendingCall() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        pick(open(row(list(0), "Carla D'Amico"), R.id.LinearContactImmagine), 0);
        // Granting at the prompt places the call that was held while the request was pending.
        PhoneHost.answerPermissions(controller, true);
        assertEquals("tel:41463479876543,1", started().getDataString());
    }

    @Test
    public void favouritesListStarredOnlyAndCall() {
        ListView favourites = list(2);
        // Only Anna Bianchi and Carla D'Amico are starred, so the favourites page, page 2, lists
        // two rows.
        assertEquals(2, favourites.getAdapter().getCount());
        // the same number saved twice shows once, and the next number keeps its own type
        ListView numbers = open(row(favourites, "Carla D'Amico"), R.id.LinearContactImmagine);
        assertEquals("4146 067654321 Ufficio", String.join(" ", numberRow(numbers, 1)));
        pick(numbers, 0);
        assertEquals("tel:41463479876543,1", started().getDataString());
    }

    @Test
    public void keypadTypesDeletesAndClears() {
        // "*" and "#" have their own keys. One click on the delete button removes the last
        // character, and a long click empties the field.
        EditText number = dial("0123456789*#");
        assertEquals("0123456789*#", number.getText().toString());
        View delete = number.getRootView().findViewById(R.id.buttonCancella);
        delete.performClick();
        assertEquals("0123456789*", number.getText().toString());
        delete.performLongClick();
        assertEquals("", number.getText().toString());
    }

    @Test
    public void dialerCallsWithCodePrefixSuffixAndSavesUnderContactName() {
        prefs.edit().putBoolean("anonimo_abilitato", true).commit();
        dial("3479876543").getRootView().findViewById(R.id.buttonChiama).performClick();
        Intent call = started();
        // Same order as for a picked number: encoded code, prefix, typed number, comma and suffix.
        // The saved call takes the name of the contact whose number was typed.
        assertEquals("tel:%2331%2341463479876543,1", call.getDataString());
        // The dialer puts the SIM slot under the extra "slot".
        assertEquals(0, call.getIntExtra("slot", -1));
        assertEquals("3479876543|Carla D'Amico", lastSavedCall());
    }

    @Test
    public void dialerRefusesNumberLedByStarWithToast() {
        dial("*31").getRootView().findViewById(R.id.buttonChiama).performClick();
        // A number starting with "*" is refused with the error_call toast, and nothing is started.
        assertEquals(context.getString(R.string.error_call), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void dialerCallsWithSuffixOnceGrantedAtThePrompt() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        dial("3479876543").getRootView().findViewById(R.id.buttonChiama).performClick();
        PhoneHost.answerPermissions(controller, true);
        assertEquals("tel:41463479876543,1", started().getDataString());
    }

    @Test
    public void dialerCallsOnceAndSavesOnReturnFromSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        dial("3479876543").getRootView().findViewById(R.id.buttonChiama).performClick();
        // Returning from settings must place the call exactly once and save it under the contact's
        // name, as a direct dial would.
        refuseThenAllowInSettings();
        assertEquals("tel:41463479876543,1", started().getDataString());
        assertNull(started());
        assertEquals("3479876543|Carla D'Amico", lastSavedCall());
    }
}
