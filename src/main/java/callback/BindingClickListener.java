/*
 * Forwards each view click to a ClickHandler with the source id fixed at construction. One handler
 * can then serve many views and tell them apart by id.
 */
package callback;

import android.view.View;

/** A click listener of a data binding: passes its source id to the binding's handler. */
public final class BindingClickListener implements View.OnClickListener {
  final ClickHandler mListener;
  final int mSourceId;

  public BindingClickListener(ClickHandler listener, int sourceId) {
    mListener = listener;
    mSourceId = sourceId;
  }

  @Override
  public void onClick(View callbackArg_0) {
    mListener.onClick(mSourceId, callbackArg_0);
  }

  public interface ClickHandler {
    void onClick(int sourceId, View callbackArg_0);
  }
}
