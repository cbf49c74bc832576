/*
 * Activity base that builds its screen in onCreate. It either wraps the subclass layout from
 * contentView() inside a toolbar layout through ToolbarHelper, or sets that layout directly. The
 * toolbar is skipped when toolbarView() is not positive or when the launch arguments hold
 * EXTRA_USE_TOOLBAR set to false; otherwise subclasses can show, hide or query it later. After the
 * layout is in place, the status bar is made transparent and fitted to the toolbar, unless
 * useOwnStatusBar() hands that work to doWhenOwnStatusBar().
 */
package com.pelbeza.commons.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;

import app.res.ids.LayoutIds;
import app.ui.toolbar.helper.StatusBarUtils;
import app.ui.toolbar.helper.ToolbarHelper;

/**
 * Toolbar基类封装
 * {@link ToolbarActivity#contentView()} <= 0 时不setContentView
 */
public abstract class ToolbarActivity extends CommonActivity {
    public static final String EXTRA_USE_TOOLBAR = "use_toolbar";
    public static final int ACTION_SHOW = 0;
    public static final int ACTION_HIDE = -1;

    public ToolbarHelper toolbarHelper;
    private View viewStatusbarBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup exceptions are rethrown, so the activity is never left without content.
        try {
            // Must come first: it fills the launch arguments that initContentView reads for
            // EXTRA_USE_TOOLBAR.
            super.onCreate(savedInstanceState);
            initContentView();
            if (!useOwnStatusBar()) {
                changeStatusBar();
            } else {
                doWhenOwnStatusBar();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public Toolbar getToolbar() {
        if (toolbarHelper != null) {
            return toolbarHelper.getToolbar();
        }
        return null;
    }

    public void toolbarAction(int action) {}
    public void showToolbar() {
        // Creates the helper on first show, for example when the activity started with
        // EXTRA_USE_TOOLBAR false; later calls only show the existing toolbar again.
        if (toolbarView() <= 0) { return; }
        if (toolbarHelper == null) {
            toolbarHelper = new ToolbarHelper(this, toolbarView(), useOwnStatusBar());
            toolbarHelper.setContent(contentView());
        } else { toolbarHelper.show(); }
    }
    public void hideToolbar() {
        if (toolbarHelper != null) { toolbarHelper.hide(); }
    }

    public boolean isToolbarVisible() {
        return toolbarHelper != null && toolbarHelper.isVisible();
    }

    private void changeStatusBar() {
        // The alpha change applies in every case; the toolbar fitting applies only when
        // initContentView built a helper.
        StatusBarUtils.setStatusBarAlpha(this, 0f);
        if (toolbarHelper != null) {
            StatusBarUtils.applyToolbarStatusBar(this, toolbarHelper.getToolbar());
        }
    }

    @LayoutRes
    public int toolbarView() { return LayoutIds.layoutId; }
    public boolean useOwnStatusBar() { return false; }
    public void doWhenOwnStatusBar() {}

    /**页面布局*/
    @LayoutRes
    public abstract int contentView();

    private View initContentView() {
        final int toolbarViewId = toolbarView();
        // Read through getIntentExtras, so after recreation the value comes from saved state; a
        // missing key defaults to true.
        boolean useToolbar = getIntentExtras().getBoolean(EXTRA_USE_TOOLBAR, true);
        if (toolbarViewId > 0 && useToolbar) {
            toolbarHelper = new ToolbarHelper(this, toolbarViewId, useOwnStatusBar());
            toolbarHelper.setContent(contentView());
            return toolbarHelper.getContentView();
        } else {
            if (contentView() > 0) {
                setContentView(contentView());
            }
            return null;
        }
    }

    /**
     * 隐藏状态栏背景View
     */
    public void setStatusbarBackgroundGone() {
        if (viewStatusbarBackground != null && viewStatusbarBackground.getVisibility() != View.GONE) {
            viewStatusbarBackground.setVisibility(View.GONE);
        }
    }
}
