// Stand-in for the upgrade SDK (com.weltetia.sdk.jdupgrade): a prompt view for a found version.
// The SDK shows it in a dialog (show); its texts come from the VersionInfo, its buttons end in
// the RemindCallback. The dialog keeps the width and height that the view's layout gives its root.
package com.weltetia.sdk.jdupgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltetia.sdk.jdupgrade.inner.ui.RemindCallback;

public abstract class RemindView {
    private RemindType type = RemindType.UPGRADE_REMIND;
    private VersionInfo info = new VersionInfo();
    private boolean force;
    private RemindCallback callback;
    private Dialog dialog;

    public abstract View onCreateView(Context context);

    public void onResume() {
    }

    public Dialog show(Context context, RemindType type, VersionInfo info, boolean force, RemindCallback callback) {
        this.type = type;
        this.info = info;
        this.force = force;
        this.callback = callback;
        dialog = new Dialog(context);
        dialog.setCancelable(!force);
        // The layout's root size, read as the view's layout is inflated (it is inflated without a parent).
        ViewGroup.LayoutParams[] rootSize = new ViewGroup.LayoutParams[1];
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context c, AttributeSet attrs) {
                if (parent == null && rootSize[0] == null) rootSize[0] = new ViewGroup.LayoutParams(c, attrs);
                return null;
            }

            @Override
            public View onCreateView(String name, Context c, AttributeSet attrs) {
                return null;
            }
        });
        View view = onCreateView(new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return LAYOUT_INFLATER_SERVICE.equals(name) ? inflater : super.getSystemService(name);
            }
        });
        if (rootSize[0] != null) dialog.setContentView(view, rootSize[0]);
        else dialog.setContentView(view);
        dialog.show();
        onResume();
        return dialog;
    }

    public RemindType getRemindType() {
        return type;
    }

    public String getRemindTitle() {
        return type == RemindType.INSTALL_REMIND ? info.installTitle : info.downloadTitle;
    }

    public String getRemindSubTitle() {
        return info.version == null ? null : "V" + info.version;
    }

    public String getRemindContent() {
        return type == RemindType.INSTALL_REMIND ? info.installText : info.downloadText;
    }

    public String getConfirmButtonText() {
        return type == RemindType.INSTALL_REMIND ? info.installConfirm : info.downloadConfirm;
    }

    public String getCancelButtonText() {
        return type == RemindType.INSTALL_REMIND ? info.installCancel : info.downloadCancel;
    }

    public boolean isForceUpgrade() {
        return force;
    }

    /** The reject box is offered only for the download prompt. */
    public boolean hideRejectCheckbox() {
        return type == RemindType.INSTALL_REMIND;
    }

    public void cancel(boolean reject) {
        if (dialog != null) dialog.dismiss();
        if (callback != null) callback.onCancel(reject);
    }

    public void confirm() {
        if (dialog != null) dialog.dismiss();
        if (callback != null) callback.onAction();
    }
}
