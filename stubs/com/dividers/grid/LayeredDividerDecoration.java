// Stand-in for the grid dividers library's item decoration drawing each layer on its selected cells.
package com.dividers.grid;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public class LayeredDividerDecoration extends RecyclerView.ItemDecoration {
    private final List<DividerLayer> layers;

    public LayeredDividerDecoration(List<DividerLayer> layers) {
        this.layers = layers;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(v);
            if (position == RecyclerView.NO_POSITION)
                continue;
            CellPosition cell = new CellPosition(position, spanCount, itemCount);
            for (DividerLayer layer : layers) {
                if (!layer.selector.isPositionSelected(cell))
                    continue;
                Drawable d = layer.divider.drawable;
                int w = Math.max(1, d.getIntrinsicWidth());
                int h = Math.max(1, d.getIntrinsicHeight());
                for (Direction direction : layer.selector.getDirections(cell)) {
                    if (direction == Direction.NORTH)
                        d.setBounds(v.getLeft(), v.getTop(), v.getRight(), v.getTop() + h);
                    else if (direction == Direction.SOUTH)
                        d.setBounds(v.getLeft(), v.getBottom() - h, v.getRight(), v.getBottom());
                    else if (direction == Direction.WEST)
                        d.setBounds(v.getLeft(), v.getTop(), v.getLeft() + w, v.getBottom());
                    else
                        d.setBounds(v.getRight() - w, v.getTop(), v.getRight(), v.getBottom());
                    d.draw(c);
                }
            }
        }
    }
}
