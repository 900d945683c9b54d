// Stand-in for the grid dividers library's side of a cell.
package com.dividers.grid;

public enum Direction {
    NORTH, SOUTH, EAST, WEST
}
