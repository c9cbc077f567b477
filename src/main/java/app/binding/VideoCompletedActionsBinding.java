/*
 * Binds the completed-video action bar to a view inflated elsewhere by finding the replay and
 * resume-or-share buttons and the progress bar; callers get each view through a field.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldaza.fma.R;

/**
 * Binding for R.layout.video_completed_actions: the replay and resume/share actions shown over a
 * finished or paused video, with the watched share as progress.
 */
public final class VideoCompletedActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout videoCompletedActions;

  @NonNull
  public final Button replayButton;

  @NonNull
  public final Button resumeOrShareButton;

  @NonNull
  public final ProgressBar progressBar;

  private VideoCompletedActionsBinding(@NonNull LinearLayout rootView, @NonNull Button replayButton,
      @NonNull Button resumeOrShareButton, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    // The root itself is exposed as videoCompletedActions, so both fields refer to the same
    // LinearLayout.
    this.videoCompletedActions = rootView;
    this.replayButton = replayButton;
    this.resumeOrShareButton = resumeOrShareButton;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoCompletedActionsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to that view's id, so the
    // error names the first missing view in the order replayButton, resumeOrShareButton,
    // progressBar.
    missingId: {
      id = R.id.replayButton;
      Button replayButton = ViewBindings.findChildViewById(rootView, id);
      if (replayButton == null) {
        break missingId;
      }

      id = R.id.resumeOrShareButton;
      Button resumeOrShareButton = ViewBindings.findChildViewById(rootView, id);
      if (resumeOrShareButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other view type fails this cast with a
      // ClassCastException even when all three children are present.
      return new VideoCompletedActionsBinding((LinearLayout) rootView, replayButton,
          resumeOrShareButton, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
