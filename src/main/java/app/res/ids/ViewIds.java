/*
 * Holds the title and content view ids used inside the update dialog layout.
 */
package app.res.ids;

import com.rallevex.portalmobile.R;

public final class ViewIds {

    public static final int titleViewId = R.id.tv_title_dialog;

    public static final int contentViewId = R.id.tv_content_dialog;

}
