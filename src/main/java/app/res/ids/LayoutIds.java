/*
 * Holds the layout resource id of the new-version update dialog for reuse.
 */
package app.res.ids;

import com.rallevex.portalmobile.R;

public final class LayoutIds {

    public static final int layoutId = R.layout.dialog_new_version_update;
}
