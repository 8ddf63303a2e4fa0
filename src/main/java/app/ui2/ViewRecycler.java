/*
 * Walks a view tree depth-first and clears backgrounds and image drawables on every view. It then
 * detaches the children of each group, innermost groups first.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Empties a layout before it is built again: drops the pictures of the view and of all views
 * inside it, then removes its children.
 */
public class ViewRecycler
{
    public static void recycle(View view)
    {
        // Every view, groups included, loses its background before any image is dropped.
        view.setBackground(null);
        if (view instanceof ImageView)
        {
            ((ImageView)view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup)view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                // Children are cleared before their parent removes them, so the drawables of
                // removed views are released too.
                recycle(group.getChildAt(i));
            }
            // An AdapterView's children belong to its adapter.
            if (!(view instanceof AdapterView))
            {
                // AdapterView's removeAllViews throws UnsupportedOperationException, which is why
                // it is skipped.
                group.removeAllViews();
            }
        }
    }
}
