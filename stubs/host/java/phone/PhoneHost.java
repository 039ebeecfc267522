// The phone, played on the Robolectric host: installs the contacts provider stand-in, starts the
// app at SplashScreenActivity, answers its permission request as a user tapping Allow and starts
// MainActivity from the intent that the splash screen sends.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import it.cymeren.prefissoAziendale.MainActivity;
import it.cymeren.prefissoAziendale.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class PhoneHost {

    public static final File SAMPLE_CONTACTS = new File("stubs/contacts.txt");
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private PhoneHost() {
    }

    public static ContactsProvider installContacts(File contactsFile) throws Exception {
        ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        provider.load(contactsFile);
        return provider;
    }

    /** Starts the splash screen, grants what it asks for, and returns the MainActivity it opens. */
    public static ActivityController<MainActivity> start() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        opened.add(splash);
        if (shadowOf(splash.get()).getLastRequestedPermission() != null) {
            answerPermissions(splash, true);
        }
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException("SplashScreenActivity did not open MainActivity");
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        opened.add(main);
        idleUntil(() -> false, 300);
        return main;
    }

    /**
     * Closes the app: destroys every activity that start() opened, as a phone does, so that none
     * outlives its test (the app's static fields would keep it, and a night mode change would
     * then recreate it).
     */
    public static void close() {
        for (ActivityController<?> controller : opened) {
            controller.close();
        }
        opened.clear();
    }

    /**
     * Answers the activity's last permission request as a user tapping Allow or Deny in the system
     * dialog, which pauses the activity while it shows.
     */
    public static void answerPermissions(ActivityController<? extends Activity> controller, boolean allow) {
        Activity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Application app = RuntimeEnvironment.getApplication();
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        controller.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        idleUntil(() -> false, 100);
    }

    /**
     * Runs the main looper and its clock (animations), letting background work (contacts load,
     * photos) post back, until done or millis have passed.
     */
    public static boolean idleUntil(BooleanSupplier done, int millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
