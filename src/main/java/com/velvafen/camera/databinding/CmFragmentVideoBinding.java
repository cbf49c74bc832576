/*
 * Holds typed references to the views of the cm_fragment_video layout, whose root is a
 * ConstraintLayout. The inflate overloads build the view tree and hand it to bind. bind looks up
 * each required child by id, and it constructs the holder only once every lookup succeeds.
 * Otherwise it throws NullPointerException naming the first id that was not found. getRoot returns
 * the root for the caller to display or attach.
 */
package com.velvafen.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.velvafen.camera.R;

public final class CmFragmentVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnRecordVideo;

  @NonNull
  public final TextView btnVideoDesc;

  @NonNull
  public final TextView cmTvTitle;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final View view;

  @NonNull
  public final View viewBg2;

  private CmFragmentVideoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnRecordVideo, @NonNull TextView btnVideoDesc,
      @NonNull TextView cmTvTitle, @NonNull PreviewView previewView, @NonNull View view,
      @NonNull View viewBg2) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRecordVideo = btnRecordVideo;
    this.btnVideoDesc = btnVideoDesc;
    this.cmTvTitle = cmTvTitle;
    this.previewView = previewView;
    this.view = view;
    this.viewBg2 = viewBg2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CmFragmentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to resolve the root's layout attributes
    // against, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CmFragmentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView separately lets a given parent supply layout params.
    // When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.cm_fragment_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CmFragmentVideoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The lookups run in a fixed order, so the reported id is the first absent one in this
      // sequence. For example, if both previewView and viewBg2 are missing, previewView is named.
      id = R.id.btnBack;
      ImageButton btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnRecordVideo;
      ImageButton btnRecordVideo = rootView.findViewById(id);
      if (btnRecordVideo == null) {
        break missingId;
      }

      id = R.id.btn_video_desc;
      TextView btnVideoDesc = rootView.findViewById(id);
      if (btnVideoDesc == null) {
        break missingId;
      }

      id = R.id.cmTvTitle;
      TextView cmTvTitle = rootView.findViewById(id);
      if (cmTvTitle == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = rootView.findViewById(id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.view;
      View view = rootView.findViewById(id);
      if (view == null) {
        break missingId;
      }

      id = R.id.viewBg2;
      View viewBg2 = rootView.findViewById(id);
      if (viewBg2 == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout. Any other root type throws
      // ClassCastException, but only after all seven lookups have passed.
      return new CmFragmentVideoBinding((ConstraintLayout) rootView, btnBack, btnRecordVideo,
          btnVideoDesc, cmTvTitle, previewView, view, viewBg2);
    }
    // getResourceName turns the numeric id into a readable "package:type/entry" name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
