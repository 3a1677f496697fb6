package kotlinx.android.synthetic;

import android.view.View;
import androidx.fragment.app.Fragment;

/**
 * Stands in for the removed kotlin-android-extensions plugin: the view files under
 * kotlinx.android.synthetic.main look their views up through here. Without nullability
 * annotations Kotlin sees a platform type: usable without "?.", and null once the fragment
 * has no view.
 */
public final class Views {
    private Views() {
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : view.<T>findViewById(id);
    }
}
