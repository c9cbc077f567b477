package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.weldaza.fma.R;

/** Binding of R.layout.fragment_schedule_enrollment_detail: the workshop, its sessions, the enrollment and its button; no variables. */
public class FragmentScheduleEnrollmentDetailBinding extends ViewDataBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.enrollmentName, 1);
    sViewsWithIds.put(R.id.enrollmentDates, 2);
    sViewsWithIds.put(R.id.enrollmentSessions, 3);
    sViewsWithIds.put(R.id.enrollmentStatus, 4);
    sViewsWithIds.put(R.id.enrollButton, 5);
  }

  @NonNull
  public final TextView enrollmentName;

  @NonNull
  public final TextView enrollmentDates;

  @NonNull
  public final TextView enrollmentSessions;

  @NonNull
  public final TextView enrollmentStatus;

  @NonNull
  public final Button enrollButton;

  private long mDirtyFlags = -1L;

  public FragmentScheduleEnrollmentDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private FragmentScheduleEnrollmentDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.enrollmentName = (TextView) bindings[1];
    this.enrollmentDates = (TextView) bindings[2];
    this.enrollmentSessions = (TextView) bindings[3];
    this.enrollmentStatus = (TextView) bindings[4];
    this.enrollButton = (Button) bindings[5];
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
