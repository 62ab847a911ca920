/*
 * Tests containers, reports a BoxPolicy for each view and creates child views by index.
 */
package app.gesture;

import android.view.View;
import android.view.ViewGroup;

public interface BoxProvider {

    boolean canHandle(ViewGroup container);

    BoxPolicy getMode(View view);

    View createView(ViewGroup container, int index);

}
