// Stand-in for the RecyclerView widget; A() is the R8 name of its exception label, found in no published artifact.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    public RecyclerView(Context context) { super(context); }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {}

    public String A() { return " " + super.toString(); }
}
