/*
 * Wraps a content view at construction and toggles between it and a loading overlay; bind is only
 * a factory for this. The content must already be in a parent for the new frame to take its place
 * on screen.
 */
package loader;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Puts a loading view in the place of a content view and switches between the two. The content
 * moves into a frame that takes its place and layout in its parent; the loading view is a
 * spinner over the whole frame, handed to the binder so a tap can retry.
 */
public class GridLoader {
    public View content;
    public FrameLayout loadingView;

    public GridLoader(View content, ItemClickBinder binder) {
        this.content = content;
        ViewGroup parent = (ViewGroup) content.getParent();
        FrameLayout frame = new FrameLayout(content.getContext());
        if (parent != null) {
            // The index and layout params are taken before removal, so the frame sits in the same
            // slot under the same size rules.
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            parent.removeView(content);
            parent.addView(frame, index, params);
        }
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new FrameLayout(content.getContext());
        loadingView.addView(new ProgressBar(content.getContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added after the content, so it draws on top of it.
        frame.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (binder != null) {
            binder.bind(loadingView);
        }
        // The loading view starts hidden.
        showContent();
    }

    public static GridLoader bind(View content, ItemClickBinder binder) {
        return new GridLoader(content, binder);
    }

    public void showContent() {
        loadingView.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the content keeps its layout space while the spinner
        // shows.
        content.setVisibility(View.INVISIBLE);
    }
}
