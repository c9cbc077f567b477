/*
 * Forwards each view click to the Listener's _internalCallbackOnClick, passing the source id fixed
 * at construction and the clicked view, so one listener can tell many views apart.
 */
package callback;

import android.view.View;

/** A click listener of a data binding, in the generated naming: passes its source id on. */
public final class OnClickListener implements View.OnClickListener {
  final Listener mListener;
  final int mSourceId;

  public OnClickListener(Listener listener, int sourceId) {
    mListener = listener;
    mSourceId = sourceId;
  }

  @Override
  public void onClick(View callbackArg_0) {
    mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
  }

  public interface Listener {
    void _internalCallbackOnClick(int sourceId, View callbackArg_0);
  }
}
