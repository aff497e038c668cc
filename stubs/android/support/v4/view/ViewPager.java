// Stand-in for the support library's ViewPager, written for this build: a FrameLayout that shows
// one page at a time; a horizontal drag moves to the next or previous page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();
    private final int slop;
    private PagerAdapter adapter;
    private int current;
    private Object page;
    private int pagePosition;
    private float downX, downY;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            if (page != null) this.adapter.destroyItem(this, pagePosition, page);
            this.adapter.finishUpdate(this);
            this.adapter.pager = null;
        }
        page = null;
        current = 0;
        this.adapter = adapter;
        if (adapter != null) adapter.pager = this;
        dataChanged();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current) return;
        current = item;
        for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageSelected(item);
        dataChanged();
    }

    public int getCurrentItem() {
        return current;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    void dataChanged() {
        if (isLaidOut()) populate();
        requestLayout();
    }

    /** Makes the current page's object and shows only its view; called from measuring, once laid out. */
    private void populate() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (page != null && pagePosition != current) {
            adapter.destroyItem(this, pagePosition, page);
            page = null;
        }
        // Only the current page is instantiated, whereas the support ViewPager also keeps
        // neighbouring pages alive.
        if (page == null && current < count) {
            page = adapter.instantiateItem(this, current);
            pagePosition = current;
        }
        if (adapter != null) adapter.finishUpdate(this);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int v = page != null && adapter.isViewFromObject(child, page) ? VISIBLE : GONE;
            if (child.getVisibility() != v) child.setVisibility(v);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        populate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            return dx > slop && dx > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // A swipe jumps one page on release, with no scroll animation or fling velocity as
                // in the support ViewPager.
                if (Math.abs(dx) > slop) setCurrentItem(current + (dx < 0 ? 1 : -1));
                return true;
            default:
                return true;
        }
    }

    /**
     * Only onPageSelected exists here, with no onPageScrolled or onPageScrollStateChanged.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        }
    }
}
