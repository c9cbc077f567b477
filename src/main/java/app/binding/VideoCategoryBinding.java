/*
 * Builds the video category row's binding by finding its title, view-all label and list inside an
 * inflated LinearLayout. inflate produces the root and then calls bind, which fails at once and
 * gives the missing view's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldaza.fma.R;

/** View binding of R.layout.video_category: a title, "view all" and a horizontal list of videos. */
public final class VideoCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView viewAll;

  @NonNull
  public final RecyclerView recyclerView;

  private VideoCategoryBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
      @NonNull TextView viewAll, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.title = title;
    this.viewAll = viewAll;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent so layout params can be resolved, but does not attach here;
    // attaching happens only through addView below, so attachToParent set to true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.video_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoCategoryBinding bind(@NonNull View rootView) {
    // id always holds the last id looked up, so the exception names the first required view that
    // is missing. If title exists but viewAll does not, the message names viewAll and the list is
    // never searched.
    int id = R.id.title;
    TextView title = ViewBindings.findChildViewById(rootView, id);
    if (title != null) {
      id = R.id.viewAll;
      TextView viewAll = ViewBindings.findChildViewById(rootView, id);
      if (viewAll != null) {
        id = R.id.recycler_view;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView != null) {
          return new VideoCategoryBinding((LinearLayout) rootView, title, viewAll, recyclerView);
        }
      }
    }
    throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
