/*
 * Callback interface that reports a selection by its integer index.
 */
package app.ui2;

public interface ItemSelectListener
{
    void onItemSelected(int index);
}
