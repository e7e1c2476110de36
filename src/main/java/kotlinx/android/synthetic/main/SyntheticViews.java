/*
 * Used by the Fragment extension properties, which pass their view id and let the call site infer
 * T.
 */
package kotlinx.android.synthetic.main;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Hand-written stand-in for what the retired Kotlin Android Extensions plugin generated: a fragment's views
 * looked up by id in its view (null while the fragment has none). Returned as a platform type, so callers
 * may use the view with or without a safe call, as they could with the plugin.
 */
public final class SyntheticViews {
    private SyntheticViews() {
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        // The cast to T is unchecked here, so a view of another class fails with
        // ClassCastException where the caller uses it.
        return view == null ? null : view.<T>findViewById(id);
    }
}
