// Stand-in for the support library's GridLayoutManager, written for this build: sets the
// columns of the RecyclerView (a GridView) it is given to.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager {
    final int spanCount;
    RecyclerView view;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    public int findFirstVisibleItemPosition() {
        return view == null || view.getChildCount() == 0 ? -1 : view.getFirstVisiblePosition();
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        if (view != null && position >= 0) view.setSelectionFromTop(position, offset);
    }

    public int getItemCount() {
        return view == null ? 0 : view.getCount();
    }

    public int getChildCount() {
        return view == null ? 0 : view.getChildCount();
    }
}
