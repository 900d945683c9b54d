// Stand-in for the grid dividers library's cell position: where an adapter position sits in the grid.
package com.dividers.grid;

public class CellPosition {
    private final int position;
    private final int spanCount;
    private final int itemCount;

    public CellPosition(int position, int spanCount, int itemCount) {
        this.position = position;
        this.spanCount = spanCount;
        this.itemCount = itemCount;
    }

    public boolean isInner() {
        return position / spanCount < (itemCount - 1) / spanCount;
    }

    public boolean isFirstColumn() {
        return position % spanCount == 0;
    }

    public boolean isLastColumn() {
        return position % spanCount == spanCount - 1;
    }
}
