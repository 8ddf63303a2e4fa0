/*
 * DetailActivity's buttons pass these values to dispatchTool, and the engine's callbacks report
 * them back.
 */
package coloring.tools;

/**
 * The tools of the colour-by-zone screen.
 */
public enum ToolType {
    HINT,
    BOMB,
    MAGIC_WAND
}
