/*
 * A loading dialog built through Builder. create() inflates the loading layout and shows the
 * message in its tip text, or hides that view when showMessage is false. It then applies the
 * cancel flags to a LoadingDialog themed with CustomDialog. By default the message is shown, and
 * neither the back key nor an outside touch closes the dialog. The flags have no setters, so
 * callers assign the public fields directly.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rallevex.portalmobile.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder { // 对话框构造器

        public Context context;
        public String message; // 提示信息
        public boolean showMessage = true; // 是否显示提示信息
        public boolean cancelable = false; // 是否可以取消
        public boolean canceledOnTouchOutside = false; // 是否可以点击对话框外面取消

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 创建加载对话框
         *
         * @return 加载对话框对象
         */
        public LoadingDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context); // 获取布局填充器
            View layout = inflater.inflate(R.layout.dialog_loading, null); // 填充布局
            LoadingDialog dialog = new LoadingDialog(context, R.style.CustomDialog);
            TextView tipTextView = layout.findViewById(R.id.tipTextView); // 提示信息控件

            if (showMessage) { // 如果显示提示信息
                // A null message with showMessage left on gives a visible but empty text view.
                tipTextView.setText(message); // 设置提示信息
            } else { // 不显示提示信息
                tipTextView.setVisibility(View.GONE); // 隐藏提示信息
            }
            dialog.setContentView(layout); // 设置内容布局
            dialog.setCancelable(cancelable); // 设置是否可以取消
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside); // 是否可以点击对话框外面取消

            return dialog; // 返回对话框对象
        }
    }
}
