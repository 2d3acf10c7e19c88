// Stand-in for AndroidX (served only by Google's own Maven repository, not reachable here):
// androidx.appcompat's base activity, here a plain android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
