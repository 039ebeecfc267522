/*
 * Checks the recent calls page, page 3 of the pager, after calls placed from the keypad or saved
 * directly through CallUtils.saveRecentCall. Rows are read from the RecyclerView's laid-out
 * children as "name number;". The number appears only while its view is visible, so an unknown
 * number shows once, as its own name. Row buttons redial, send an SMS, or remove a call after a
 * confirmation dialog. Pausing and resuming the activity stands for coming back to the app, after
 * which the page shows what was saved.
 */
package app.contacts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.CallUtils;

import it.cymeren.prefissoAziendale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import phone.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class RecentCallsTest extends RunningApp {

    /**
     * Dials and places a call, then clears the keypad by long-pressing delete so the next dial
     * starts empty; dial("") presses no key and only yields the field.
     */
    private void call(String number) {
        dial(number).getRootView().findViewById(R.id.buttonChiama).performClick();
        dial("").getRootView().findViewById(R.id.buttonCancella).performLongClick();
    }

    /** Shows the recent calls page and returns its list. */
    private View page() {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        // The condition never holds, so the pager gets the full 200 ms to show the page before its
        // fragment is searched.
        PhoneHost.idleUntil(() -> false, 200);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecentCallsFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no recent calls page");
    }

    private static String rows(View page) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.textViewNumero);
            rows += ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()
                    + (number.getVisibility() == View.VISIBLE ? " " + number.getText() : "") + ";";
        }
        return rows;
    }

    private static <T extends View> T button(View page, int row, int id) {
        return ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(row).findViewById(id);
    }

    private void remove(View page, int row, int answer) {
        button(page, row, R.id.linearContactRemoveRow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PhoneHost.idleUntil(() -> false, 100);
    }

    @Test
    public void callsShowNewestFirstWithNameNumberAndPhoto() {
        call("3331234567");
        call("0612345");
        call("3479876543");
        View page = page();
        // Newest first: 3479876543 was placed last. 0612345 matches no contact, so its row shows
        // the number as the name and hides the number view.
        assertEquals("Carla D'Amico 3479876543;0612345;Anna Bianchi 3331234567;", rows(page));
        ImageView anna = button(page, 2, R.id.icon);
        // Icons load after the rows, so each icon is awaited for up to 2000 ms before its drawable
        // is checked.
        PhoneHost.idleUntil(() -> anna.getDrawable() != null, 2000);
        ImageView unknown = button(page, 1, R.id.icon);
        PhoneHost.idleUntil(() -> unknown.getDrawable() != null, 2000);
        assertNotEquals(R.drawable.unknown_small, shadowOf(anna.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.unknown_small, shadowOf(unknown.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void callAndSmsButtonsRedialThroughPlaceCallsRules() {
        prefs.edit().putBoolean("anonimo_abilitato", true).commit();
        call("3479876543");
        call("0612345");
        View page = page();
        shadowOf(main).clearNextStartedActivities();
        button(page, 1, R.id.constraintLayoutChiamata).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        // Row 1 holds Carla's call because 0612345 was placed after it. The redial follows the
        // same rules as a picked number, with the slot under "sim_slot".
        assertEquals("tel:%2331%2341463479876543,1", call.getDataString());
        assertEquals(0, call.getIntExtra("sim_slot", -1));
        button(page, 1, R.id.LinearContactSms).performClick();
        assertEquals("sms:41463479876543", shadowOf(main).getNextStartedActivity().getDataString());
        controller.pause().resume(); // back from the phone's call screen
        // The redial is saved as a new call, so on return Carla's row has moved above 0612345.
        assertEquals("Carla D'Amico 3479876543;0612345;", rows(page()));
    }

    @Test
    public void removeAsksFirstAndKeepsTheOrder() {
        call("0611111");
        call("0622222");
        call("0633333");
        View page = page();
        // Cancelling keeps all three rows. Confirming removes the middle row, 0622222, and keeps
        // the others in order, and the removal still holds after a pause and resume.
        remove(page, 1, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("0633333;0622222;0611111;", rows(page));
        remove(page, 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals("0633333;0611111;", rows(page));
        controller.pause().resume();
        assertEquals("0633333;0611111;", rows(page()));
    }

    @Test
    public void emptyStateShowsWithNoCallsAndAfterTheLastIsRemoved() {
        View page = page();
        assertEquals(View.VISIBLE, page.findViewById(R.id.constraintLayoutNoContact).getVisibility());
        call("0611111");
        page = page();
        assertEquals(View.GONE, page.findViewById(R.id.constraintLayoutNoContact).getVisibility());
        remove(page, 0, AlertDialog.BUTTON_POSITIVE);
        // Removing the last call brings back the empty view and hides the list.
        assertEquals(View.VISIBLE, page.findViewById(R.id.constraintLayoutNoContact).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void refusedCallPermissionOffersSettingsAndRedialsOnceOnReturn() {
        call("3479876543");
        View page = page();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        button(page, 0, R.id.constraintLayoutChiamata).performClick();
        refuseThenAllowInSettings();
        assertEquals("tel:41463479876543,1", started().getDataString());
        assertNull(started());
    }

    @Test
    public void savedCallsKeepTwentyAndMoveARepeatToTheTop() {
        for (int i = 10; i < 31; i++) {
            // Saves 21 calls, 0610 through 0630, and then 0615 a second time.
            CallUtils.saveRecentCall(main, "06" + i, "06" + i);
        }
        CallUtils.saveRecentCall(main, "0615", "0615");
        String rows = rows(page());
        // The repeated 0615 moves to the top instead of appearing twice. Of 21 distinct numbers
        // only the newest 20 remain, so 0610, the oldest, is gone. The 15 characters checked are
        // exactly three rows.
        assertEquals("0615;0630;0629;", rows.substring(0, 15));
        assertEquals(-1, rows.indexOf("0610;"));
        assertEquals(rows.indexOf("0615"), rows.lastIndexOf("0615"));
        assertEquals(20, ((RecyclerView) page().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void savedCallTakesTheNameOfTheContactWithThatNumber() {
        // The given name is replaced by the matching contact's. "4146 333 1234567" still matches
        // Anna's "+39 333 1234567" despite the prefix and spaces, and 065550123 matches her
        // 06-5550123. The number text is shown as it was saved.
        CallUtils.saveRecentCall(main, "4146 333 1234567", "nobody");
        CallUtils.saveRecentCall(main, "065550123", "065550123"); // saved as 06-5550123
        assertEquals("Anna Bianchi 065550123;Anna Bianchi 4146 333 1234567;", rows(page()));
    }
}
