/*
 * Stand-in for the compat activity that the app's screens extend under this obfuscated name. No
 * served artefact holds it, so this is a plain android.app.Activity whose f() hands the framework
 * action bar on through the three calls the screens make.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class c_2 extends Activity {

    /** The action bar, or null where the window has none. */
    public Bar f() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new Bar(actionBar);
    }

    /** The calls the screens make on the compat action bar. */
    public static class Bar {
        private final ActionBar actionBar;

        Bar(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        /** Shows the Up arrow. */
        public void b(boolean show) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }

        /** Makes home clickable. */
        public void a(boolean enabled) {
            actionBar.setHomeButtonEnabled(enabled);
        }

        public void a(String title) {
            actionBar.setTitle(title);
        }
    }
}
