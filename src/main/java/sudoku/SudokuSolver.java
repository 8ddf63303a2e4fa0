/*
 * Solves a square Sudoku grid in place by depth-first backtracking, where 0 marks an empty cell.
 * solve calls solveRecursive, which fills the first empty cell with each value from 1 to n that
 * isValid accepts and then recurses, resetting the cell when the rest fails. On success the board
 * is printed and the same array is returned; otherwise null is returned.
 */
package sudoku;

public class SudokuSolver {

    public static int[][] solve(int[][] grid) {
        int n = grid.length;
        if (solveRecursive(grid, n)) {
            printBoard(grid, n);
            // The returned array is the caller's own grid, now filled in.
            return grid;
        } else {
            System.out.println("No solution");
            // Every value that was tried has been reset to 0 by this point, so the grid is back as
            // it was passed in.
            return null;
        }
    }

    public static boolean isValid(int[][] grid, int row, int col, int value) {
        for (int i = 0; i < grid.length; i++) {
            // Check row.
            if (grid[row][i] == value) {
                return false;
            }
        }
        for (int[] element : grid) {
            // Check column.
            if (element[col] == value) {
                return false;
            }
        }
        // The box side is the truncated square root of n: for n = 9 it is 3, and row 5 gives a box
        // top of 5 - 5 % 3 = 3, so rows 3 to 5 are checked.
        int subGridSize = (int) Math.sqrt(grid.length);
        // Get the top left of the current sub-grid
        int subGridRow = row - row % subGridSize;
        int subGridCol = col - col % subGridSize;
        for (int i = subGridRow; i < subGridRow + subGridSize; i++) {
            for (int j = subGridCol; j < subGridCol + subGridSize; j++) {
                // Check the sub-grid.
                if (grid[i][j] == value) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void printBoard(int[][] grid, int n) {
        for (int r = 0; r < n;) {
            for (int c = 0; c < n; c++) {
                System.out.print(grid[r][c]);
                System.out.print(" ");
            }
            System.out.print("\n");
            // r is advanced here rather than in the loop header; without this increment the loop
            // would never end.
            if (++r % (int) Math.sqrt(n) == 0) {
                System.out.print("");
            }
        }
    }

    public static boolean solveRecursive(int[][] grid, int n) {
        int row = -1;
        int col = -1;
        boolean isFull = true;
        // Scans in row-major order for the first 0, so cells are filled left to right, top to
        // bottom.
        for (int r = 0; r < n; r++) {
            for (int c = 0; c < n; c++) {
                if (grid[r][c] == 0) {
                    row = r;
                    col = c;
                    // We still have some remaining missing values in Sudoku
                    isFull = false;
                    break;
                }
            }
            // The inner break leaves only the column loop; this check stops the row loop as well.
            if (!isFull) {
                break;
            }
        }

        if (isFull) {
            // No empty space left
            return true;
        }

        // Backtracking
        for (int i = 1; i <= n; i++) {
            if (isValid(grid, row, col, i)) {
                grid[row][col] = i;
                if (solveRecursive(grid, n)) {
                // Solve the rest of the grid.
                    return true;
                } else {
                    // The rest could not be solved: clear the cell and try the next value.
                    grid[row][col] = 0;
                }
            }
        }
        // No value from 1 to n fits this cell, so the caller must reset its own choice and try its
        // next value.
        return false;
    }
}
