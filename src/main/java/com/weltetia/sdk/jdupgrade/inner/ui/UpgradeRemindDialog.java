/*
 * Builds the view for an upgrade or install reminder, filling it with texts and optional styling.
 * onCreateView picks the layout and the button backgrounds by remind type and keeps the inflated
 * root. Each onResume then calls loadRemindData, which copies texts from the inherited getters and
 * overrides from UpgradeCore.uiConfig into fields, and applyViewStyles, which pushes those fields
 * onto the views. Each view step runs in its own try block, so one failed lookup skips only that
 * step. The reject checkbox found during styling is kept in a field and read by the cancel
 * listener.
 */
package com.weltetia.sdk.jdupgrade.inner.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltetia.sdk.jdupgrade.R;
import com.weltetia.sdk.jdupgrade.RemindType;
import com.weltetia.sdk.jdupgrade.RemindView;
import com.weltetia.sdk.jdupgrade.UpgradeCore;

public class UpgradeRemindDialog extends RemindView {

    private String remindTitle;
    private String remindSubTitle;
    private String remindContent;

    private String cancelButtonText;
    private String confirmButtonText;

    private RemindType remindType;

    /**
     * Zero means no configured resource, so the layout's default is kept.
     */
    private int headerImageRes;
    private int contentBackgroundRes;
    private int dialogBackgroundRes;

    private int cancelBackgroundRes;
    private int confirmBackgroundRes;

    /**
     * Null means no configured style, so bindTextView only sets the text.
     */
    private TextStyle titleStyle;
    private TextStyle subtitleStyle;

    private TextStyle cancelStyle;
    private TextStyle confirmStyle;

    /**
     * Stays null until applyViewStyles finds it; the cancel listener checks for null.
     */
    private CheckBox rejectCheckBox;

    /**
     * Set by onCreateView; stays null if the remind type matches neither case, and then every view
     * step in applyViewStyles is skipped.
     */
    private View rootView = null;

    /**
     * Texts are always reassigned, even to null, but a resource or style field is replaced only by
     * a non-zero or non-null config value, so otherwise it keeps its earlier value.
     */
    private void loadRemindData() {
        remindTitle = getRemindTitle();
        remindSubTitle = getRemindSubTitle();
        confirmButtonText = getConfirmButtonText();
        cancelButtonText = getCancelButtonText();
        remindContent = getRemindContent();

        int headerImageRes = UpgradeCore.uiConfig.getHeaderImageRes();
        if (headerImageRes != 0) {
            this.headerImageRes = headerImageRes;
        }

        int contentBackgroundRes = UpgradeCore.uiConfig.getContentBackgroundRes();
        if (contentBackgroundRes != 0) {
            this.contentBackgroundRes = contentBackgroundRes;
        }

        int dialogBackgroundRes = UpgradeCore.uiConfig.getDialogBackgroundRes();
        if (dialogBackgroundRes != 0) {
            this.dialogBackgroundRes = dialogBackgroundRes;
        }

        TextStyle titleStyle = UpgradeCore.uiConfig.getTitleTextStyle();
        if (titleStyle != null) {
            this.titleStyle = titleStyle;
        }

        TextStyle subtitleStyle = UpgradeCore.uiConfig.getSubtitleTextStyle();
        if (subtitleStyle != null) {
            this.subtitleStyle = subtitleStyle;
        }

        TextStyle confirmTextStyle = UpgradeCore.uiConfig.getConfirmTextStyle();
        if (confirmTextStyle != null) {
            this.confirmStyle = confirmTextStyle;
        }

        TextStyle cancelTextStyle = UpgradeCore.uiConfig.getCancelTextStyle();
        if (cancelTextStyle != null) {
            this.cancelStyle = cancelTextStyle;
        }
    }

    /**
     * Null or empty text hides the view with GONE so it takes no space. A style size of 0 or less
     * keeps the layout's size. The color is applied whenever a style is given. Bold is only ever
     * switched on; for example, size 0 and bold false change only the color.
     */
    private void bindTextView(TextView textView, String txt, TextStyle style) {
        if (!TextUtils.isEmpty(txt)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(txt);

            if (style != null) {
                if (style.size > 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.size);
                }

                textView.setTextColor(style.color);

                if (style.bold) {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void applyViewStyles() {
        try {
            ImageView upgradeHeaderImage = rootView.findViewById(R.id.upgrade_header);
            // A configured header is set as the image; otherwise a default rounded drawable is set
            // as the background.
            if (headerImageRes != 0) {
                upgradeHeaderImage.setImageResource(headerImageRes);
            } else {
                upgradeHeaderImage.setBackgroundResource(R.drawable.bg_white_top_radius_16);
            }
        } catch (Throwable e) {
        }

        try {
            View upgradeContentLayout = rootView.findViewById(R.id.upgrade_content_ll);

            if (contentBackgroundRes != 0) {
                upgradeContentLayout.setBackgroundResource(contentBackgroundRes);
            } else {
                upgradeContentLayout.setBackgroundResource(R.drawable.bg_white_bottom_radius_8);
            }
        } catch (Throwable e) {
        }

        try {
            // With no configured dialog background, the layout's own background stays.
            if (dialogBackgroundRes != 0) {
                rootView.findViewById(R.id.upgrade_dialog_bg).setBackgroundResource(dialogBackgroundRes);
            }
        } catch (Throwable e) {
        }

        try {
            TextView upgradeTitleText = rootView.findViewById(R.id.upgrade_title);
            bindTextView(upgradeTitleText, remindTitle, titleStyle);
        } catch (Throwable throwable) {
        }

        try {
            TextView upgradeSubTitle = rootView.findViewById(R.id.upgrade_subtitle);
            bindTextView(upgradeSubTitle, remindSubTitle, subtitleStyle);
        } catch (Throwable throwable) {
        }

        try {
            TextView upgradeContentText = rootView.findViewById(R.id.upgrade_content);
            // Lets long content scroll inside the TextView.
            upgradeContentText.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Content text shares the subtitle style.
            bindTextView(upgradeContentText, remindContent, subtitleStyle);
        } catch (Throwable throwable) {
        }

        try {
            rejectCheckBox = rootView.findViewById(R.id.upgrade_reject);
            // Hidden when the upgrade is forced or hideRejectCheckbox returns true, so no reject
            // choice is offered.
            rejectCheckBox.setVisibility((isForceUpgrade() || hideRejectCheckbox()) ? View.GONE : View.VISIBLE);
        } catch (Throwable e) {

        }

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reject flag is true only when the checkbox was found and is checked; if the
                // lookup failed, the field is null and false is passed.
                cancel(getRejectCheckBox(UpgradeRemindDialog.this) != null && getRejectCheckBox(UpgradeRemindDialog.this).isChecked());
            }
        };

        try {
            Button upgradeConfirmButton = rootView.findViewById(R.id.upgrade_confirm);

            // The click listener is set before the background and text, so it stays attached even
            // if a later step throws.
            upgradeConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm();
                }
            });

            if (confirmBackgroundRes != 0) {
                upgradeConfirmButton.setBackgroundResource(confirmBackgroundRes);
            }

            // Empty confirm text hides the whole button.
            bindTextView(upgradeConfirmButton, confirmButtonText, confirmStyle);
        } catch (Throwable throwable) {
        }

        try {
            Button upgradeCancelButton = rootView.findViewById(R.id.upgrade_cancel);
            upgradeCancelButton.setOnClickListener(cancelListener);

            if (cancelBackgroundRes != 0) {
                upgradeCancelButton.setBackgroundResource(cancelBackgroundRes);
            }

            bindTextView(upgradeCancelButton, cancelButtonText, cancelStyle);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public View onCreateView(Context context) {
        // Button backgrounds come from the type-specific config and are applied later in
        // applyViewStyles.
        remindType = getRemindType();

        switch (remindType) {
            case UPGRADE_REMIND:
                confirmBackgroundRes = UpgradeCore.uiConfig.getUpgradeConfirmBackgroundRes();
                cancelBackgroundRes = UpgradeCore.uiConfig.getUpgradeCancelBackgroundRes();
                rootView = LayoutInflater.from(context).inflate(R.layout.upgrade_remind_dialog_layout, null);
                break;
            case INSTALL_REMIND:
                confirmBackgroundRes = UpgradeCore.uiConfig.getInstallConfirmBackgroundRes();
                cancelBackgroundRes = UpgradeCore.uiConfig.getInstallCancelBackgroundRes();
                rootView = LayoutInflater.from(context).inflate(R.layout.upgrade_install_dialog_layout, null);
                break;
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run before applyViewStyles, which reads only the fields it fills; both run on every
        // resume, so the views are restyled each time.
        loadRemindData();
        applyViewStyles();
    }

    /**
     * Used by the cancel listener; returns null before the first onResume or if the checkbox
     * lookup failed.
     */
    public static CheckBox getRejectCheckBox(UpgradeRemindDialog upgradeRemindDialog) {
        return upgradeRemindDialog.rejectCheckBox;
    }

}
