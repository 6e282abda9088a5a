// Stand-in: an empty android.support.v4.app.FragmentActivity. Glide 3 was built against the old
// support library and names this class; this app uses AndroidX, so nothing here is ever instantiated.
// It extends Activity as the real one does: the JVM's verifier checks that when Glide.with runs.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
