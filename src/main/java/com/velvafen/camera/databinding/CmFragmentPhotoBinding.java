/*
 * Holds typed references to the photo screen views: a camera PreviewView, back, flash,
 * switch-camera and shutter buttons, and two background views. inflate builds the tree from the
 * layout and bind looks up each view by ID, throwing if any is absent, so a caller holding an
 * instance can use every field without null checks.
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

public final class CmFragmentPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * btnBack is a TextView in this layout but an ImageButton in the preview layout, so code shared
   * by both screens cannot treat it as one type.
   */
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final ImageButton btnFlash;

  @NonNull
  public final ImageButton btnSwitchCamera;

  @NonNull
  public final ImageButton btnTakePicture;

  @NonNull
  public final PreviewView photoPreView;

  @NonNull
  public final View viewBg1;

  @NonNull
  public final View viewBg2;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * each view is present.
   */
  private CmFragmentPhotoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnBack,
      @NonNull ImageButton btnFlash, @NonNull ImageButton btnSwitchCamera,
      @NonNull ImageButton btnTakePicture, @NonNull PreviewView photoPreView,
      @NonNull View viewBg1, @NonNull View viewBg2) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFlash = btnFlash;
    this.btnSwitchCamera = btnSwitchCamera;
    this.btnTakePicture = btnTakePicture;
    this.photoPreView = photoPreView;
    this.viewBg1 = viewBg1;
    this.viewBg2 = viewBg2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CmFragmentPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CmFragmentPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cm_fragment_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CmFragmentPhotoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first null, so when several views are absent
      // only the first one is named in the exception.
      id = R.id.btnBack;
      TextView btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnFlash;
      ImageButton btnFlash = rootView.findViewById(id);
      if (btnFlash == null) {
        break missingId;
      }

      id = R.id.btnSwitchCamera;
      ImageButton btnSwitchCamera = rootView.findViewById(id);
      if (btnSwitchCamera == null) {
        break missingId;
      }

      id = R.id.btnTakePicture;
      ImageButton btnTakePicture = rootView.findViewById(id);
      if (btnTakePicture == null) {
        break missingId;
      }

      id = R.id.photoPreView;
      // findViewById is generic, so each result takes its declared type without a written cast; a
      // view with this ID but another class fails here with ClassCastException.
      PreviewView photoPreView = rootView.findViewById(id);
      if (photoPreView == null) {
        break missingId;
      }

      id = R.id.viewBg1;
      View viewBg1 = rootView.findViewById(id);
      if (viewBg1 == null) {
        break missingId;
      }

      id = R.id.viewBg2;
      View viewBg2 = rootView.findViewById(id);
      if (viewBg2 == null) {
        break missingId;
      }

      return new CmFragmentPhotoBinding((ConstraintLayout) rootView, btnBack, btnFlash,
          btnSwitchCamera, btnTakePicture, photoPreView, viewBg1, viewBg2);
    }
    // For example, if only viewBg2 is absent, all six earlier lookups pass, id still holds
    // viewBg2's ID, and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
