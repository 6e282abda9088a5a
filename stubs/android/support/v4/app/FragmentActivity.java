// Stand-in: an empty android.support.v4.app.FragmentActivity. Glide 3 was built against the old
// support library and names this class; this app uses AndroidX, so nothing here is ever instantiated.
package android.support.v4.app;

public class FragmentActivity {
}
