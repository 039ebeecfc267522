/*
 * Checks ContactsRepository against the sample contacts that PhoneHost installs before each test.
 * getContacts returns all six contacts in order, with their numbers and photo URI. queryContacts
 * filters by a name pattern and pages the result with a limit and an offset.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class ContactsRepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void phone() throws Exception {
        PhoneHost.installContacts(PhoneHost.SAMPLE_CONTACTS);
    }

    private static List<String> names(List<ContactData> contacts) {
        List<String> names = new ArrayList<>();
        for (ContactData contact : contacts) {
            names.add(contact.getName());
        }
        return names;
    }

    @Test
    public void getContactsReturnsEveryContactWithNumbersAndPhoto() {
        List<ContactData> contacts = ContactsRepository.getContacts(context);
        assertEquals(6, contacts.size());
        assertEquals(new ContactData(1, "Anna Bianchi", Arrays.asList("+39 333 1234567", "06-5550123"),
                android.net.Uri.parse("content://com.android.contacts/contacts/1/photo")), contacts.get(0));
        // Elena Russo is fifth and has no numbers and a null photo, yet getContacts still returns
        // her.
        assertEquals(new ContactData(5, "Elena Russo", new ArrayList<>(), null), contacts.get(4));
    }

    @Test
    public void patternFiltersByName() {
        // "an" occurs inside "Bianchi" and "Franco", so those two contacts qualify and the other
        // four do not; a limit and an offset of 0 leave both matches in the result.
        assertEquals(Arrays.asList("Anna Bianchi", "Franco Gallo"), names(ContactsRepository.queryContacts(context, "an", false, 0, 0)));
    }

    @Test
    public void limitAndOffsetPage() {
        // With an empty pattern every contact matches; offset 1 skips Anna Bianchi and limit 2
        // keeps the next two.
        assertEquals(Arrays.asList("Bruno Verdi", "Carla D'Amico"), names(ContactsRepository.queryContacts(context, "", false, 2, 1)));
    }
}
