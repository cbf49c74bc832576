/*
 * Shows short text messages in several styles. showToastAt builds a white, 16sp, centred TextView
 * on a red or blue background and shows it in a TipToast at the top, bottom or centre. showToast
 * and showCenterToast are presets of it. The long and short variants use the platform Toast, and
 * the dark one uses ToastUtils. Only showToastAt moves to the main thread and skips work when
 * AppContext has no context.
 */
package app.bootstrap;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.rallevex.portalmobile.R;

import app.portal.common.AppContext;
import app.tip.toast.TipToastFactory;
import app.tip.toast.ui.TipToast;

public class ToastHelper {

 public static void showToast(final CharSequence s) {
  showToastAt(s, 0, Gravity.BOTTOM);
 }

 // type 为 1 时使用红色背景，否则为蓝色背景
 public static void showToastAt(CharSequence s, int type, int gravity) {
  // a toast is made and shown on the main thread, whichever thread asks for it
  if (Looper.myLooper() != Looper.getMainLooper()) {
   // Re-posting with the same arguments makes the method call itself again from the main looper,
   // so everything below always runs on the main thread.
   new Handler(Looper.getMainLooper()).post(() -> showToastAt(s, type, gravity));
   return;
  }
  // With no context in AppContext there is nothing to build views with, so the message is silently
  // dropped.
  if (AppContext.getContext() == null) {
   return;
  }

  TextView textView = new TextView(AppContext.getContext());
  textView.setTextSize(16);
  textView.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.white));
  textView.setText(s);
  textView.setGravity(Gravity.CENTER);
  int backgroundId;
  if (1 == type) {
   backgroundId = R.drawable.bg_toast_red;
  } else {
   backgroundId = R.drawable.bg_toast_blue;
  }
  textView.setBackground(
      AppContext.getContext().getResources().getDrawable(backgroundId));

  // Top toasts sit 80dp from the top edge and bottom toasts 56dp from the bottom. Any other
  // gravity, for example Gravity.LEFT, falls through to a centred toast with no offset.
  if (Gravity.TOP == gravity) {
   TipToast toast = TipToastFactory.create(AppContext.getContext());
   toast.setView(textView);
   toast.setGravity(gravity, 0, DimenUtils.dpToPx(AppContext.getContext(), 80));
   toast.show();
  } else if (Gravity.BOTTOM == gravity) {
   TipToast tipToast = TipToastFactory.create(AppContext.getContext());
   tipToast.setView(textView);
   tipToast.setGravity(gravity, 0, DimenUtils.dpToPx(AppContext.getContext(), 56));
   tipToast.show();
  } else {
   TipToast tipToast = TipToastFactory.create(AppContext.getContext());
   tipToast.setView(textView);
   tipToast.setGravity(Gravity.CENTER);
   tipToast.show();
  }
 }

 public static void showCenterToast(CharSequence s) {
  showToastAt(s, 0, Gravity.CENTER);
 }

 public static void showLongToast(CharSequence str) {
  Toast.makeText(AppContext.getContext(), str, Toast.LENGTH_LONG).show();
 }

 public static void showShortToast(CharSequence str) {
  Toast.makeText(AppContext.getContext(), str, Toast.LENGTH_SHORT).show();
 }

 /**
  * 黑色样式的toast
  */
 public static void showDarkToast(String s) {
  // Null or empty text shows nothing.
  if (!TextUtils.isEmpty(s)) {
   ToastUtils toastUtils = ToastUtils.make();
   toastUtils.setMode("dark");
   toastUtils.setGravity(Gravity.CENTER, 0, 0);
   toastUtils.show(s);

  }
 }
}
