// Stand-in for the support library's R8-named helper that applies a fragment operation's final state to its view.
package android.support.v4.media;

import android.view.View;
import android.view.ViewGroup;
import effects.EffectsController.State;

public final class a_2 {
    public static void a(State state, View view, ViewGroup container) {
        if (state == State.REMOVED) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) parent.removeView(view);
            return;
        }
        if (state == State.VISIBLE && view.getParent() == null) container.addView(view);
        view.setVisibility(state == State.VISIBLE ? View.VISIBLE : state == State.GONE ? View.GONE : View.INVISIBLE);
    }
}
