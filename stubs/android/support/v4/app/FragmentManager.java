// Stand-in: an empty android.support.v4.app.FragmentManager. Glide 3 names it beside Fragment and
// FragmentActivity, and the JVM loads it as soon as Glide.with is called; nothing here is used.
package android.support.v4.app;

public class FragmentManager {
}
