/*
 * Binds a UserViewModel's list of FamilyAccountUser items into a RecyclerView under a LinearLayout
 * root; a ComposeView is also looked up by id but has no bindings here. Setting the view model, a
 * change to the observed users LiveData, and invalidateAll each set a bit in mDirtyFlags and
 * request a rebind. executeBindings then copies and clears the flags under the instance lock,
 * re-registers the users LiveData in observer slot 0, and passes its current value to
 * ListBindingAdapter.setItems.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ListBindingAdapter;

import com.weldaza.fma.R;
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser;
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel;

import java.util.List;

public class FamilyAccountsBindingImpl extends FamilyAccountsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression go in this table so mapBindings puts
        // them at a fixed index; the compose view lands at index 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.compose_view, 2);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public FamilyAccountsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a three-entry array: index 0 is the root layout, 1 the recycler view
        // and 2 the compose view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FamilyAccountsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves one observer slot, the one executeBindings uses for
        // the users LiveData.
        super(bindingComponent, root, 1
            , (ComposeView) bindings[2]
            , (RecyclerView) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass binds the list even before a view model is set;
        // in that case setItems receives null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because bit 2 alone is enough: executeBindings tests
                // the whole mask 0x7.
                mDirtyFlags = 0x4L;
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
        // Only variable id 13 is accepted; any other id returns false so the caller knows this
        // layout has no such variable.
        if (13 == variableId) {
            setViewModel((UserViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable UserViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 1 marks the view model itself as changed; notifyPropertyChanged then tells
            // listeners on this binding that the bindable property changed.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onItemsChanged((LiveData<List<FamilyAccountUser>>) object, fieldId);
        }
        return false;
    }
    private boolean onItemsChanged(LiveData<List<FamilyAccountUser>> viewModelUsers, int fieldId) {
        switch (fieldId) {
            // Only field id 0 marks the list dirty; other ids return false, and no rebind is
            // requested.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing inside one lock means a change that arrives during binding sets new
        // bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        List<FamilyAccountUser> viewModelUsersGetValue = null;
        LiveData<List<FamilyAccountUser>> viewModelUsers = null;
        UserViewModel viewModel = this.viewModel;

        // Any of the three bits reloads the list; for example, a users update sets 0x1, and 0x1 &
        // 0x7 is nonzero.
        if ((dirtyFlags & 0x7L) != 0) {



                    if (viewModel != null) {
                        // read viewModel.getUsers()
                        viewModelUsers = viewModel.getUsers();
                    }
                    // Runs even when the view model is null, so slot 0 always follows the current
                    // model and a replaced model's LiveData stops causing rebinds.
                    updateLiveDataRegistration(0, viewModelUsers);


                    if (viewModelUsers != null) {
                        // read viewModel.getUsers().getValue()
                        viewModelUsersGetValue = viewModelUsers.getValue();
                    }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // With no view model or no value yet, the adapter is given null.
            ListBindingAdapter.setItems(this.recyclerView, viewModelUsersGetValue);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.getUsers()
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
