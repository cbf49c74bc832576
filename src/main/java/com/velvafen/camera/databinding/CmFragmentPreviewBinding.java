/*
 * Gives typed access to the preview screen: a ViewPager2 of photos, back, OK and remake buttons, a
 * Group of the preview actions, and top and bottom background views. bind resolves each by ID in a
 * fixed order and throws naming the first absent view; the root ConstraintLayout is exposed both
 * through getRoot and the layoutRoot field.
 */
package com.velvafen.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.velvafen.camera.R;

public final class CmFragmentPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bgBottom;

  @NonNull
  public final View bgTop;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final TextView btnRemake;

  /**
   * A ConstraintLayout Group lets callers change the visibility of all its member views together
   * through this one reference.
   */
  @NonNull
  public final Group groupPreviewActions;

  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final ViewPager2 pagerPhotos;

  private CmFragmentPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull View bgBottom,
      @NonNull View bgTop, @NonNull ImageButton btnBack, @NonNull TextView btnOk,
      @NonNull TextView btnRemake, @NonNull Group groupPreviewActions,
      @NonNull ConstraintLayout layoutRoot, @NonNull ViewPager2 pagerPhotos) {
    this.rootView = rootView;
    this.bgBottom = bgBottom;
    this.bgTop = bgTop;
    this.btnBack = btnBack;
    this.btnOk = btnOk;
    this.btnRemake = btnRemake;
    this.groupPreviewActions = groupPreviewActions;
    this.layoutRoot = layoutRoot;
    this.pagerPhotos = pagerPhotos;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CmFragmentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CmFragmentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent may be null only when attachToParent is false; otherwise addView below is called on
    // null.
    View root = inflater.inflate(R.layout.cm_fragment_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CmFragmentPreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // id tracks the lookup in progress; a break leaves it on the ID that returned null, which
      // the code after the block reports.
      id = R.id.bgBottom;
      View bgBottom = rootView.findViewById(id);
      if (bgBottom == null) {
        break missingId;
      }

      id = R.id.bgTop;
      View bgTop = rootView.findViewById(id);
      if (bgTop == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnOk;
      TextView btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.btnRemake;
      TextView btnRemake = rootView.findViewById(id);
      if (btnRemake == null) {
        break missingId;
      }

      id = R.id.groupPreviewActions;
      Group groupPreviewActions = rootView.findViewById(id);
      if (groupPreviewActions == null) {
        break missingId;
      }

      // layoutRoot needs no lookup and cannot be missing, so id is not reassigned here and the
      // only later failure that can be reported is pagerPhotos.
      ConstraintLayout layoutRoot = (ConstraintLayout) rootView;

      id = R.id.pagerPhotos;
      // Last required view; if the layout lacks it, the six views before it were all found and the
      // exception names pagerPhotos.
      ViewPager2 pagerPhotos = rootView.findViewById(id);
      if (pagerPhotos == null) {
        break missingId;
      }

      // The root goes in twice, as rootView and as layoutRoot; a root that is not a
      // ConstraintLayout has already failed at the earlier cast.
      return new CmFragmentPreviewBinding((ConstraintLayout) rootView, bgBottom, bgTop, btnBack,
          btnOk, btnRemake, groupPreviewActions, layoutRoot, pagerPhotos);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
