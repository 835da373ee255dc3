/*
 * Reserves a strip of height pixels below every child in getItemOffsets. onDraw, which runs before
 * the children are drawn, then paints the divider into that strip. The strip is reserved under the
 * last item too, but nothing is painted there.
 */
package com.allevan.android.goevent.goframework.widget.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * A thin separator line under each row of a list but the last, in the list separator color,
 * inset on the left like the cells' texts.
 */
public class CellDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final int leftInset;

    public CellDividerItemDecoration(Context context) {
        paint.setColor(GOColorManager.from(context).getColor("list_cell_separator"));
        // Rounding 0.5 dp: density 0.75 gives 0.375, which rounds to 0 and max lifts it to 1.
        // Density 1 gives 0.5, which rounds to 1. Density 2 gives 1, and density 3 gives 1.5,
        // which rounds to 2.
        height = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, context.getResources().getDisplayMetrics())));
        // At density 3, 16 dp is 48 px.
        leftInset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // state.getItemCount() counts the whole adapter and not only the visible children, so
            // only the true last row goes without a line.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            // Starts below the child's bottom margin, which is the top of the strip reserved in
            // getItemOffsets.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            canvas.drawRect(parent.getPaddingLeft() + leftInset, top, right, top + height, paint);
        }
    }
}
