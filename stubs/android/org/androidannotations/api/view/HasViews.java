// Stand-in for AndroidAnnotations 3.3.2's HasViews. Its View findViewById(int) clashes with the
// generic findViewById that Activity has from API 26 on; this one is generic too, with the same
// erasure, so the generated activities compile and the api jar's callers still link.
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {
    <T extends View> T findViewById(int id);
}
