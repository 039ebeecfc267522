// Starts the app on the Robolectric host as a phone would (see PhoneHost), prints what the main
// screen shows and saves a screenshot. Run: mvn test -Dtest=Launch [-Dcontacts=FILE] [-Dscreenshot=PNG]
package phone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import it.cymeren.prefissoAziendale.MainActivity;
import it.cymeren.prefissoAziendale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        PhoneHost.installContacts(new File(System.getProperty("contacts", PhoneHost.SAMPLE_CONTACTS.getPath())));
        MainActivity main = PhoneHost.start().get();
        ListView contacts = main.findViewById(R.id.contactsList);
        PhoneHost.idleUntil(() -> contacts.isShown() && contacts.getChildCount() > 0, 5000);

        ActionBar bar = main.getSupportActionBar();
        System.out.println("== " + bar.getTitle() + " ==");
        for (int i = 0; i < bar.getTabCount(); i++) {
            System.out.println("tab " + (i + 1) + (bar.getTabAt(i).getIcon() != null ? " [icon]" : "")
                    + (bar.getSelectedNavigationIndex() == i ? " (selected)" : ""));
        }
        for (int i = 0; i < contacts.getChildCount(); i++) {
            View row = contacts.getChildAt(i);
            TextView separator = row.findViewById(R.id.separator1);
            if (separator.isShown()) {
                System.out.println("  " + separator.getText());
            }
            System.out.println("    " + ((TextView) row.findViewById(R.id.name)).getText());
        }
        View ad = main.findViewById(R.id.layoutAdwhirl);
        System.out.println("banner: " + (ad.isShown() ? "shown" : "hidden"));
        // A drawing by hand does not move the clock that view animations read, so the rows' fade-in
        // would stay at its first frame: the list's layout animation is taken off for the picture.
        contacts.setLayoutAnimation(null);
        save(main, new File(System.getProperty("screenshot", "target/screenshot.png")));
    }

    private static void save(Activity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
