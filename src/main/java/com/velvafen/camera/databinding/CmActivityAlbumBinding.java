/*
 * Binds the album layout, whose root is a single FrameLayout, to typed fields; inflate creates the
 * view tree and bind wraps a tree that already exists.
 */
package com.velvafen.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velvafen.camera.R;

public final class CmActivityAlbumBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout rootLayout;

  private CmActivityAlbumBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout rootLayout) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CmActivityAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CmActivityAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the root afterwards keeps the returned view as the
    // layout root itself; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.cm_activity_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CmActivityAlbumBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup is done here: the root is the rootLayout field, so rootView and rootLayout hold
    // the same object, and a root that is not a FrameLayout fails this cast.
    FrameLayout rootLayout = (FrameLayout) rootView;

    return new CmActivityAlbumBinding((FrameLayout) rootView, rootLayout);
  }
}
