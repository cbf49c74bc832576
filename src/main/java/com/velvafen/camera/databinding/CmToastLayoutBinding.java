/*
 * Binds the cm_toast_layout view tree: a LinearLayout root holding one message TextView. inflate
 * creates the tree and attaches it only on request, then passes it to bind. bind requires
 * cm_tv_message to be present and otherwise throws NullPointerException with that id's resource
 * name.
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

public final class CmToastLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cmTvMessage;

  private CmToastLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView cmTvMessage) {
    this.rootView = rootView;
    this.cmTvMessage = cmTvMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CmToastLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CmToastLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view afterwards keeps the parent's layout params while
    // making attachment explicit. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.cm_toast_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CmToastLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the view if it is missing.
    int id;
    missingId: {
      id = R.id.cm_tv_message;
      TextView cmTvMessage = rootView.findViewById(id);
      if (cmTvMessage == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other type throws ClassCastException even though the
      // message view was found.
      return new CmToastLayoutBinding((LinearLayout) rootView, cmTvMessage);
    }
    // Reached only when the single lookup returns null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
