// Stand-in for the grid dividers library's rule choosing cells and the sides to draw on.
package com.dividers.grid.selector;

import com.dividers.grid.CellPosition;
import com.dividers.grid.Direction;

import java.util.EnumSet;

public interface PositionSelector {
    boolean isPositionSelected(CellPosition position);

    EnumSet<Direction> getDirections(CellPosition position);
}
