package app.ui.toolbar.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

/**
 * Puts a toolbar layout above the page layout: a vertical root with the toolbar view, then the
 * content, set as the activity's content view.
 */
public class ToolbarHelper {
    private final Activity activity;
    private final LinearLayout root;
    private final View toolbarView;
    private View contentView;

    public ToolbarHelper(Activity activity, int toolbarLayoutId, boolean useOwnStatusBar) {
        this.activity = activity;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbarView = LayoutInflater.from(activity).inflate(toolbarLayoutId, root, false);
        root.addView(toolbarView);
        if (!useOwnStatusBar) {
            // The status bar is see-through (StatusBarUtils): the toolbar reaches under it.
            root.setFitsSystemWindows(true);
        }
    }

    /**
     * Adds the page layout under the toolbar (none for an id of 0 or less) and shows the whole.
     */
    public void setContent(int contentLayoutId) {
        if (contentLayoutId > 0) {
            contentView = LayoutInflater.from(activity).inflate(contentLayoutId, root, false);
            root.addView(contentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        activity.setContentView(root);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The toolbar of the toolbar layout: its root or the first Toolbar inside it; null if none.
     */
    public Toolbar getToolbar() {
        return findToolbar(toolbarView);
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void show() {
        toolbarView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        toolbarView.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return toolbarView.getVisibility() == View.VISIBLE;
    }
}
