/*
 * Inflates or binds a RelativeLayout overlay that holds one required image. inflate builds the
 * view tree from the image_overlay layout, optionally adds it to a parent and passes it to bind.
 * bind checks that the image view exists and builds the holder.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldaza.fma.R;

public final class ImageOverlayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  /**
   * The same object as the root: bind casts rootView into both this field and the private root.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView overlayImage;

  private ImageOverlayBinding(@NonNull RelativeLayout rootLayout,
      @NonNull RelativeLayout container, @NonNull ImageView overlayImage) {
    this.rootLayout = rootLayout;
    this.container = container;
    this.overlayImage = overlayImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ImageOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated unattached, with parent supplying only layout params, so bind
   * gets the layout's own root. When attachToParent is true, parent must be non-null because
   * addView is called on it directly.
   */
  @NonNull
  public static ImageOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.image_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageOverlayBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.overlayImage;
      ImageView overlayImage = ViewBindings.findChildViewById(rootView, id);
      // overlayImage is the only required lookup, so a thrown exception always names it.
      if (overlayImage == null) {
        break missingId;
      }

      return new ImageOverlayBinding((RelativeLayout) rootView, container, overlayImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
