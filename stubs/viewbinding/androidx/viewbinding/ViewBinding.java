// Stand-in for androidx.viewbinding (not served by the registry): only the members this app calls.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** Implemented by the generated binding classes. */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
