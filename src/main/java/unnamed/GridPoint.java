/*
 * Mutable integer column/row pair for terrain grid cells; toString prints column 3, row 7 as "(3
 * 7)".
 */
package unnamed;

public final class GridPoint {

    public int col = 0;

    public int row = 0;

    public GridPoint() {

    }

    public GridPoint(int col, int row) {
        set(col, row);
    }

    public final void set(int col, int row) {
        this.col = col;
        this.row = row;
    }

    public final String toString() {
        return "(" + col + " " + row + ")";
    }
}
