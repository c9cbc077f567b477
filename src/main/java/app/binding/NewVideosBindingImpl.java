/*
 * Concrete binding for the new-videos layout. It maps the views once, then keeps a set of dirty
 * flags that are raised by setViewModel, by the observed LiveData list and by full invalidation.
 * executeBindings copies and clears the flags under the lock, re-reads the view model's video list
 * when any flag is set, and pushes that list into the RecyclerView through
 * ListBindingAdapter.setItems. The see-all text gets a click callback that forwards to the view
 * model when one is set.
 */
package app.binding;

import com.weldaza.fma.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.weldaza.fma.feature.home.presentation.viewmodel.NewVideosViewModel;
import com.weldaza.fma.feature.home.presentation.viewmodel.VideoThumbnailViewModel;

import java.util.List;

import adapters.ListBindingAdapter;
import callback.OnClickListener;

public class NewVideosBindingImpl extends NewVideosBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Puts the title view's id at slot 3 of the array that mapBindings fills; as the casts
        // below read it, slots 0 to 2 hold the root, the see-all text and the list.
        sViewsWithIds.put(R.id.newVideosTitle, 3);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    private final View.OnClickListener mCallback1;

    public NewVideosBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the size of the view array, one slot for each view the constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NewVideosBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 matches the single LiveData registered in executeBindings.
        super(bindingComponent, root, 1
            , (TextView) bindings[3]
            , (RecyclerView) bindings[2]
            , (TextView) bindings[1]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        // Tags are cleared once mapBindings has located these views.
        this.rootLayout.setTag(null);
        this.videoList.setTag(null);
        this.seeAllText.setTag(null);
        setRootTag(root);
        // _internalCallbackOnClick ignores source id 1, since this is the only click callback.
        mCallback1 = new OnClickListener(this, 1);
        // Starts with only the full-invalidation flag set, so the first binding pass sets both the
        // list and the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which drops any pending 0x1 or 0x2; 0x4 on its own
                // already makes executeBindings rebind everything.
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
        // 14 is the id that setViewModel reports through notifyPropertyChanged; any other id
        // leaves the state unchanged and returns false.
        if (14 == variableId) {
            setViewModel((NewVideosViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable NewVideosViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Sets only flag 0x2, so the next pass refreshes the list but does not set the click
            // listener again.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the LiveData list registered in executeBindings; there are no
                // other local fields, so any other id returns false.
                return onVideoListChanged((LiveData<List<VideoThumbnailViewModel>>) object, fieldId);
        }
        return false;
    }
    private boolean onVideoListChanged(LiveData<List<VideoThumbnailViewModel>> VideoList, int fieldId) {
        // Only field id 0 marks the list dirty; other field ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means flags set by another thread during the pass
        // trigger a later rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        NewVideosViewModel viewModel = mViewModel;
        List<VideoThumbnailViewModel> videoListGetValue = null;
        LiveData<List<VideoThumbnailViewModel>> videoList = null;

        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    // read viewModel.videoList
                    videoList = viewModel.getVideoList();
                }
                // Called even when videoList is null, so the registered LiveData always follows
                // the current view model.
                updateLiveDataRegistration(0, videoList);

                if (videoList != null) {
                    // read viewModel.videoList.getValue()
                    videoListGetValue = videoList.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            ListBindingAdapter.setItems(this.videoList, videoListGetValue);
        }
        // Example: after only setViewModel, dirtyFlags is 0x2; 0x2 & 0x7 is non-zero, so the list
        // is pushed, while 0x2 & 0x4 is zero, so the listener is not set again.
        if ((dirtyFlags & 0x4L) != 0) {
            this.seeAllText.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Reads the field once so that the null check and the call use the same reference; a click
        // with no view model does nothing.
        NewVideosViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.onSeeAllClicked();
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.videoList
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
