// Stand-in for com.android.databinding:viewbinding (not on Maven Central): the one interface the served data binding runtime implements.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
