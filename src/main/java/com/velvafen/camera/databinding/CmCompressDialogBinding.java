/*
 * Wraps the compress dialog layout, a LinearLayout root holding one TextView; bind requires that
 * TextView and throws if the layout lacks it.
 */
package com.velvafen.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velvafen.camera.R;

public final class CmCompressDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cmCompressTxt;

  private CmCompressDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cmCompressTxt) {
    this.rootView = rootView;
    this.cmCompressTxt = cmCompressTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CmCompressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CmCompressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, still goes to inflate so its layout params shape the root, but
    // attaching happens only through addView when asked; attachToParent true with a null parent
    // fails there.
    View root = inflater.inflate(R.layout.cm_compress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CmCompressDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break out of this block skips the return, so control reaches the exception code below only
    // when a lookup returned null.
    missingId: {
      id = R.id.cm_compress_txt;
      TextView cmCompressTxt = rootView.findViewById(id);
      if (cmCompressTxt == null) {
        break missingId;
      }

      return new CmCompressDialogBinding((LinearLayout) rootView, cmCompressTxt);
    }
    // Builds the message from the resource name of the ID last assigned, which here can only be
    // cm_compress_txt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
