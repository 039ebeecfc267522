package it.cymeren.prefissoAziendale;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startReachesMainWithTabsAndContactsThatHaveANumber() throws Exception {
        PhoneHost.installContacts(PhoneHost.SAMPLE_CONTACTS);
        MainActivity main = PhoneHost.start().get();
        ListView contacts = main.findViewById(R.id.contactsList);
        PhoneHost.idleUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 5, 5000);

        ActionBar bar = main.getSupportActionBar();
        assertEquals(4, bar.getTabCount());
        assertEquals("Rubrica", bar.getTitle());
        // Elena Russo has no number
        String names = "";
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            names += contacts.getAdapter().getItem(i) + ";";
        }
        assertEquals("Anna Bianchi;Bruno Verdi;Carla D'Amico;Dario Neri;Franco Gallo;", names);
    }
}
