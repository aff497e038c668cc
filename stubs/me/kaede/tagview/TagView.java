// Stand-in for the TagView library widget: shows each Tag as a rounded chip (a TextView),
// wrapping chips into rows, and reports taps with the tag and its position.
package me.kaede.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagView extends ViewGroup {
    private final List<Tag> tags = new ArrayList<>();
    private OnTagClickListener listener;
    private final int spacing;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(6);
    }

    private int dp(float v) {
        return (int) Math.ceil(v * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void addTag(final Tag tag) {
        final int position = tags.size();
        tags.add(tag);
        TextView chip = new TextView(getContext());
        chip.setText(tag.text);
        chip.setTextColor(tag.tagTextColor);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
        chip.setPadding(dp(8), dp(4), dp(8), dp(4));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(tag.layoutColor);
        bg.setCornerRadius(dp(tag.radius));
        if (tag.layoutBorderSize > 0) bg.setStroke(dp(tag.layoutBorderSize), tag.layoutBorderColor);
        chip.setBackground(bg);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTagClick(tag, position);
            }
        });
        addView(chip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Lays children out in rows; returns the total height, placing them when layout is true. */
    private int flow(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        int right = width - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = mode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 2
                : MeasureSpec.getSize(widthMeasureSpec);
        int childSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.AT_MOST);
        int widest = 0, used = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            used += child.getMeasuredWidth() + (i > 0 ? spacing : 0);
            widest = Math.max(widest, child.getMeasuredWidth());
        }
        int wantWidth = Math.min(width, used + getPaddingLeft() + getPaddingRight());
        int measuredWidth = mode == MeasureSpec.EXACTLY ? width : wantWidth;
        int height = flow(measuredWidth, false);
        setMeasuredDimension(measuredWidth, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }
}
