// Stand-in for Fabric (not served by Maven Central): x(context, kits) starts the kits; here it logs.
package e.a.a.a;

import android.content.Context;
import android.util.Log;

public class c_2 {
    public static void x(Context context, Object... kits) {
        Log.i("Fabric", "started with " + kits.length + " kit(s)");
    }
}
