/*
 * Binds the cm_item_picture layout. It holds a FrameLayout root plus an image preview, a video
 * viewer and a tips label. bind fills the fields by id lookup and throws NullPointerException
 * naming the first missing view. Only a fully resolved holder is ever constructed.
 */
package com.velvafen.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velvafen.camera.R;

public final class CmItemPictureBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fmBgLayout;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final VideoView videoViewer;

  @NonNull
  public final TextView videoViewerTips;

  private CmItemPictureBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout fmBgLayout,
      @NonNull ImageView imagePreview, @NonNull VideoView videoViewer,
      @NonNull TextView videoViewerTips) {
    this.rootView = rootView;
    this.fmBgLayout = fmBgLayout;
    this.imagePreview = imagePreview;
    this.videoViewer = videoViewer;
    this.videoViewerTips = videoViewerTips;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CmItemPictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CmItemPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater still receives parent so the root's layout params are resolved. Attaching is
    // left to the explicit addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.cm_item_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CmItemPictureBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // fmBgLayout is not looked up: it is the root itself, so it and rootView reference the same
      // object. A root that is not a FrameLayout fails here with ClassCastException, before any id
      // is checked.
      FrameLayout fmBgLayout = (FrameLayout) rootView;

      // The checks run in this order, so if both imagePreview and video_viewer_tips are absent,
      // the exception names imagePreview.
      id = R.id.imagePreview;
      ImageView imagePreview = rootView.findViewById(id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.video_viewer;
      VideoView videoViewer = rootView.findViewById(id);
      if (videoViewer == null) {
        break missingId;
      }

      id = R.id.video_viewer_tips;
      TextView videoViewerTips = rootView.findViewById(id);
      if (videoViewerTips == null) {
        break missingId;
      }

      return new CmItemPictureBinding((FrameLayout) rootView, fmBgLayout, imagePreview, videoViewer,
          videoViewerTips);
    }
    // id still holds the value from the failed lookup, which gives the exception a readable
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
