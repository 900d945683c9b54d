// Stand-in for the grid dividers library's layer: a divider drawn on the cells a selector picks.
package com.dividers.grid;

import com.dividers.grid.selector.PositionSelector;

public class DividerLayer {
    final PositionSelector selector;
    final Divider divider;

    public DividerLayer(PositionSelector selector, Divider divider) {
        this.selector = selector;
        this.divider = divider;
    }
}
