// Stand-in for the support library's RecyclerView, written for this build: a GridView whose
// ListAdapter makes a ViewHolder per recycled view and binds it to the position. Item views are
// its children.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerView extends GridView {
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private final HashMap<View, ViewHolder> holders = new HashMap<>();
    private GridLayoutManager layout;
    private int lastFirst;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // dy is the change in the first visible item position, not in pixels as in the
                // support RecyclerView, and dx is always 0.
                int dy = first - lastFirst;
                lastFirst = first;
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrolled(RecyclerView.this, 0, dy);
            }
        });
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setAdapter(final Adapter adapter) {
        holders.clear();
        BaseAdapter list = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = convertView == null ? null : holders.get(convertView);
                if (holder == null) {
                    // viewType is always 0 because there is no getItemViewType, so any recycled
                    // view is reused for any position.
                    holder = adapter.onCreateViewHolder(parent, 0);
                    holders.put(holder.itemView, holder);
                }
                holder.position = position;
                adapter.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };
        adapter.list = list;
        setAdapter(list);
    }

    public void setLayoutManager(GridLayoutManager layout) {
        this.layout = layout;
        layout.view = this;
        setNumColumns(layout.spanCount);
    }

    public GridLayoutManager getLayoutManager() {
        return layout;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void clearOnScrollListeners() {
        scrollListeners.clear();
    }

    public void scrollToPosition(int position) {
        if (position >= 0) setSelection(position);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        BaseAdapter list;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * Only a full refresh exists here, while the support Adapter also has per-item
         * notifications.
         */
        public final void notifyDataSetChanged() {
            if (list != null) list.notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getLayoutPosition() {
            return position;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
