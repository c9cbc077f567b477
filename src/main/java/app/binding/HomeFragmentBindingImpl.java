/*
 * Concrete binding for the home module that routes action button clicks to the view model's
 * onActionClick. The constructor collects the layout's views into a four-slot array, passes them
 * to the superclass and calls invalidateAll to schedule a first pass. executeBindings then
 * installs the single click listener. Dirty bits coordinate this and are read and cleared under
 * the object's lock: 0x2 means the listener needs installing, 0x1 means the view model changed.
 * onClick reads the current view model on each click, so swapping it needs no listener change.
 */
package app.binding;

import com.weldaza.fma.R;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callback.BindingClickListener;

public class HomeFragmentBindingImpl extends HomeFragmentBinding implements BindingClickListener.ClickHandler {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Places the views with these ids in slots 2 and 3, which the private constructor passes on as
     * subtitle and title respectively.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.statusText, 2);
        sViewsWithIds.put(R.id.moduleTitleText, 3);
    }
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    /**
     * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
     * invalidateAll runs.
     */
    private long mDirtyFlags = -1L;
    public HomeFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the length of the bindings array, covering slots 0 through 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private HomeFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags of the two views taken from slots 0 and 1; setRootTag then associates
        // this binding with the root view.
        this.content.setTag(null);
        this.actionButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new BindingClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets the listener bit, which is the only bit executeBindings acts on.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 14 is the same variable id that setViewModel announces through notifyPropertyChanged.
        // Any other id returns false to signal the variable does not belong to this layout.
        if (14 == variableId) {
            setViewModel((com.weldaza.fma.feature.home.presentation.viewmodel.HomeViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.weldaza.fma.feature.home.presentation.viewmodel.HomeViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // The 0x1 bit is recorded, but executeBindings reads only 0x2; the new view model
            // still takes effect because onClick reads mViewModel directly.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero local fields were passed to super, so there are no observed fields to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshots and clears the flags under the lock, so a change that arrives mid-bind
            // sets fresh bits for the next pass instead of being lost.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.actionButton.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void onClick(int callbackArg_0, android.view.View callbackArg_1) {
        com.weldaza.fma.feature.home.presentation.viewmodel.HomeViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull;

        // With no view model set, a click does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.onActionClick();
        }
    }
}
