/*
 * Binds a FrameLayout player layout in which the included actions layout, player view, thumbnail,
 * overlay frame and control image are all required. bind looks each one up in turn and wraps the
 * included layout in its own VideoCompletedActionsBinding. It throws at the first view that is
 * missing.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldaza.fma.R;

import com.google.android.exoplayer2.ui.PlayerView;

public final class PlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  /**
   * Built by VideoCompletedActionsBinding.bind on the included view, so that nested binding's own
   * lookups run while this binding is being created.
   */
  @NonNull
  public final VideoCompletedActionsBinding includedLayout;

  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final ImageView controlImage;

  @NonNull
  public final PlayerView playerView;

  /**
   * The constructor order, with playerView before thumbnailImage, differs from the field order;
   * bind passes its arguments in the constructor's order.
   */
  private PlayerBinding(@NonNull FrameLayout rootLayout,
      @NonNull VideoCompletedActionsBinding includedLayout, @NonNull PlayerView playerView,
      @NonNull ImageView thumbnailImage, @NonNull FrameLayout overlayFrame,
      @NonNull ImageView controlImage) {
    this.rootLayout = rootLayout;
    this.includedLayout = includedLayout;
    this.playerView = playerView;
    this.thumbnailImage = thumbnailImage;
    this.overlayFrame = overlayFrame;
    this.controlImage = controlImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static PlayerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.includedLayout;
      View includedLayout = ViewBindings.findChildViewById(rootView, id);
      // Checked before the nested bind so that VideoCompletedActionsBinding.bind never receives
      // null.
      if (includedLayout == null) {
        break missingId;
      }
      VideoCompletedActionsBinding binding_includedLayout = VideoCompletedActionsBinding.bind(includedLayout);

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.thumbnailImage;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = R.id.overlayFrame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.controlImage;
      ImageView controlImage = ViewBindings.findChildViewById(rootView, id);
      if (controlImage == null) {
        break missingId;
      }

      return new PlayerBinding((FrameLayout) rootView, binding_includedLayout, playerView,
          thumbnailImage, overlayFrame, controlImage);
    }
    // For example, if playerView and controlImage are both absent, the playerView check breaks
    // first, so only its name reaches the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
