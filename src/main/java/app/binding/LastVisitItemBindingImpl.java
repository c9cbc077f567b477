/*
 * Keeps a last-visit card in step with a LastVisitViewModel: nine LiveData values on the model
 * drive the card's texts, rating, images and the visibility of six views, and two buttons forward
 * clicks to the model. Each LiveData owns an observer slot and a dirty bit (bits 0 to 8); bit 9
 * marks a new view model and bit 10 a full invalidate. Change callbacks only set bits under the
 * instance lock. executeBindings later copies the flags, reads only the sources whose group mask
 * is hit, re-registers each source it reads, and then writes only the affected views.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.RatingBarBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import adapters.ViewAdapters;
import callback.BindingClickListener;

import com.weldaza.fma.R;
import com.weldaza.fma.feature.home.presentation.LastVisitState;
import com.weldaza.fma.feature.home.presentation.NextVisitState;
import com.weldaza.fma.feature.home.presentation.viewmodel.LastVisitViewModel;
import com.weldaza.fma.imaging.ImageLoader;
import com.mindbodyonline.pickaspot.ui.coil.CoilSvgKtxKt;

public class LastVisitItemBindingImpl extends LastVisitItemBinding implements
		BindingClickListener.ClickHandler {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// detailText and cardLayout have ids but no expressions, so they get fixed indices 9 and
		// 10 in the binding array.
		sViewsWithIds.put(R.id.detailText, 9);
		sViewsWithIds.put(R.id.cardLayout, 10);
	}

	@NonNull
	private final LinearLayout mboundView0;
	@Nullable
	private final View.OnClickListener mCallback1;
	@Nullable
	private final View.OnClickListener mCallback2;

	public LastVisitItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
			@NonNull View root) {
		// mapBindings fills eleven slots: 0 is the root LinearLayout, 1 to 8 are the views with
		// expressions, and 9 and 10 are the id-only views.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes,
				sViewsWithIds));
	}

	private LastVisitItemBindingImpl(DataBindingComponent bindingComponent, View root,
			Object[] bindings) {
		// Array slots are matched to constructor order; for example, slot 7 is the action button
		// and slot 8 the secondary button. The local field count of 9 matches observer slots 0 to
		// 8.
		super(bindingComponent, root, 9, (Button) bindings[7], (ConstraintLayout) bindings[10],
				(TextView) bindings[3], (TextView) bindings[2],
				(RatingBar) bindings[6], (ImageView) bindings[4],
				(TextView) bindings[5], (ImageView) bindings[1],
				(TextView) bindings[9], (Button) bindings[8]);
		this.actionButton.setTag(null);
		this.titleText.setTag(null);
		this.subtitleText.setTag(null);
		this.ratingBar.setTag(null);
		this.iconImage.setTag(null);
		this.messageText.setTag(null);
		this.photoImage.setTag(null);
		this.mboundView0 = (LinearLayout) bindings[0];
		this.mboundView0.setTag(null);
		this.secondaryButton.setTag(null);
		setRootTag(root);
		// Each listener carries a fixed source id, 1 or 2, that onClick uses to tell the buttons
		// apart; both exist before invalidateAll schedules the pass that attaches them.
		mCallback1 = new BindingClickListener(this, 1);
		mCallback2 = new BindingClickListener(this, 2);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Only bit 10 is set, but every group mask includes 0x400, so every view is rebound
			// and the click listeners are attached.
			mDirtyFlags = 0x400L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// Returns true while any dirty bit is still waiting for executeBindings.
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		boolean variableSet = true;
		// Variable id 14 is the only one accepted; other ids return false.
		if (14 == variableId) {
			setViewModel((LastVisitViewModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setViewModel(@Nullable LastVisitViewModel ViewModel) {
		this.mViewModel = ViewModel;
		synchronized (this) {
			// Bit 9 is in every group mask, so a new model makes executeBindings reread all nine
			// LiveData sources and re-register their slots.
			mDirtyFlags |= 0x200L;
		}
		notifyPropertyChanged(14);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
		// localFieldId is the slot passed to updateLiveDataRegistration, so case n handles the
		// LiveData that executeBindings registered in slot n.
		switch (localFieldId) {
		case 0:
			return onRatingVisibilityChanged((MediatorLiveData<Boolean>) object, fieldId);
		case 1:
			return onTitleChanged((LiveData<String>) object, fieldId);
		case 2:
			return onDetailsChanged((LiveData<LastVisitState>) object, fieldId);
		case 3:
			return onStatusMessageChanged((LiveData<NextVisitState.NextVisitStatus>) object, fieldId);
		case 4:
			return onVisibilityDataChanged((LiveData<Boolean>) object, fieldId);
		case 5:
			return onVisibilityValueChanged((MediatorLiveData<Integer>) object, fieldId);
		case 6:
			return onSecondaryButtonVisibilityChanged((LiveData<Boolean>) object, fieldId);
		case 7:
			return onPhotoVisibilityChanged((LiveData<Boolean>) object, fieldId);
		case 8:
			return onIconVisibilityChanged((LiveData<Boolean>) object, fieldId);
		}
		return false;
	}

	/**
	 * Like each handler below, this one sets only its own bit (here 0x1) and only for field id 0.
	 * Returning true tells the base class a rebind is needed; false ignores the change.
	 */
	private boolean onRatingVisibilityChanged(MediatorLiveData<Boolean> object, int fieldId) {
		switch (fieldId) {
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		}
		return false;
	}

	private boolean onTitleChanged(LiveData<String> object, int fieldId) {
		switch (fieldId) {
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x2L;
			}
			return true;
		}
		}
		return false;
	}

	/**
	 * Bit 0x4 is the widest trigger: it rebinds the action button text, title, subtitle, rating
	 * and photo together.
	 */
	private boolean onDetailsChanged(LiveData<LastVisitState> object, int fieldId) {
		switch (fieldId) {
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x4L;
			}
			return true;
		}
		}
		return false;
	}

	private boolean onStatusMessageChanged(LiveData<NextVisitState.NextVisitStatus> object,
			int fieldId) {
		switch (fieldId) {
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x8L;
			}
			return true;
		}
		}
		return false;
	}

	private boolean onVisibilityDataChanged(LiveData<Boolean> object, int fieldId) {
		switch (fieldId) {
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x10L;
			}
			return true;
		}
		}
		return false;
	}

	/**
	 * Bit 0x20 drives the action button visibility, which is applied as an int rather than through
	 * ViewAdapters.setVisible.
	 */
	private boolean onVisibilityValueChanged(MediatorLiveData<Integer> object,
			int fieldId) {
		switch (fieldId) {
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x20L;
			}
			return true;
		}
		}
		return false;
	}

	private boolean onSecondaryButtonVisibilityChanged(LiveData<Boolean> object,
			int fieldId) {
		switch (fieldId) {
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x40L;
			}
			return true;
		}
		}
		return false;
	}

	private boolean onPhotoVisibilityChanged(LiveData<Boolean> object, int fieldId) {
		switch (fieldId) {
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x80L;
			}
			return true;
		}
		}
		return false;
	}

	private boolean onIconVisibilityChanged(LiveData<Boolean> object, int fieldId) {
		switch (fieldId) {
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x100L;
			}
			return true;
		}
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		// Copying and clearing under the lock means bits set by a change that arrives while views
		// are being written schedule another pass instead of being erased.
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// These locals start as null or 0. When a read block is skipped, its value stays at that
		// default, but the matching write below is skipped by the same mask, so the default never
		// reaches a view.
		Boolean viewModelRatingVisibleGetValue = null;
		String viewModelIconUrlGetValue = null;
		String viewModelLastVisitGetValueTitle = null;
		String viewModelLastVisitGetValueSubtitle = null;
		String viewModelLastVisitGetValueImageUrl = null;
		int viewModelLastVisitGetValueRating = 0;
		String actionButtonText = null;
		String viewModelNextVisitStatusMessage = null;
		Boolean viewModelMessageVisibleGetValue = null;
		int viewModelActionButtonVisibility = 0;
		Boolean viewModelSecondaryButtonVisibleGetValue = null;
		Boolean viewModelPhotoVisibleGetValue = null;
		Boolean viewModelIconVisibleGetValue = null;
		LastVisitViewModel viewModel = this.mViewModel;

		// 0x7ff covers bits 0 to 10; if none are set there is nothing to read.
		if ((dirtyFlags & 0x7ffL) != 0) {

			// Each group mask is its own LiveData bit plus bits 9 and 10; for example, 0x601 =
			// 0x400 | 0x200 | 0x1.
			if ((dirtyFlags & 0x601L) != 0) {
				MediatorLiveData<Boolean> viewModelRatingVisible = null;
				if (viewModel != null) {
					// read viewModel.getRatingVisible()
					viewModelRatingVisible = viewModel.getRatingVisible();
				}
				// Called even with a null source so slot 0 always follows the current model, and a
				// replaced model's LiveData stops reaching onFieldChange.
				updateLiveDataRegistration(0, viewModelRatingVisible);

				if (viewModelRatingVisible != null) {
					viewModelRatingVisibleGetValue = viewModelRatingVisible.getValue();
				}
			}
			if ((dirtyFlags & 0x602L) != 0) {
				LiveData<String> viewModelIconUrl = null;
				if (viewModel != null) {
					// read viewModel.getIconUrl()
					viewModelIconUrl = viewModel.getIconUrl();
				}
				updateLiveDataRegistration(1, viewModelIconUrl);

				if (viewModelIconUrl != null) {
					viewModelIconUrlGetValue = viewModelIconUrl.getValue();
				}
			}
			// One LiveData supplies five values. With no model or no value yet, the texts and
			// image URL stay null and the rating unboxes to 0.
			if ((dirtyFlags & 0x604L) != 0) {
				LiveData<LastVisitState> viewModelLastVisit = null;
				LastVisitState viewModelLastVisitGetValue = null;
				Integer viewModelLastVisitGetValueRatingBoxed = null;
				Long viewModelLastVisitGetValueLastVisitDate = null;
				if (viewModel != null) {
					// read viewModel.getLastVisit()
					viewModelLastVisit = viewModel.getLastVisit();
				}
				updateLiveDataRegistration(2, viewModelLastVisit);

				if (viewModelLastVisit != null) {
					viewModelLastVisitGetValue = viewModelLastVisit.getValue();
				}

				if (viewModelLastVisitGetValue != null) {
					viewModelLastVisitGetValueRatingBoxed = viewModelLastVisitGetValue.getRating();
					viewModelLastVisitGetValueTitle = viewModelLastVisitGetValue.getTitle();
					viewModelLastVisitGetValueImageUrl = viewModelLastVisitGetValue.getImageUrl();
					viewModelLastVisitGetValueLastVisitDate = viewModelLastVisitGetValue.getLastVisitDate();
					viewModelLastVisitGetValueSubtitle = viewModelLastVisitGetValue.getSubtitle();
				}
				// safeUnbox turns a null rating into 0, so the bar shows zero when no last visit
				// is known.
				viewModelLastVisitGetValueRating = ViewDataBinding.safeUnbox(viewModelLastVisitGetValueRatingBoxed);
				// The date is also null when the state itself is null, so with no state the
				// view-visit label is chosen.
				boolean lastVisitDateMissing = viewModelLastVisitGetValueLastVisitDate == null;
				if ((dirtyFlags & 0x604L) != 0) {
					// Records the chosen branch in the local copy of the flags, 0x1000 when the
					// date is missing and 0x800 when it is present; mDirtyFlags is not changed.
					dirtyFlags |= lastVisitDateMissing ? 0x1000L : 0x800L;
				}
				// the action button text depends on whether a last visit date is known
				actionButtonText = this.actionButton.getResources()
						.getString(lastVisitDateMissing ? R.string.home_view_visit : R.string.home_rate_visit_label);
			}
			if ((dirtyFlags & 0x608L) != 0) {
				LiveData<NextVisitState.NextVisitStatus> viewModelNextVisitStatus = null;
				NextVisitState.NextVisitStatus viewModelNextVisitStatusGetValue = null;
				if (viewModel != null) {
					// read viewModel.getNextVisitStatus()
					viewModelNextVisitStatus = viewModel.getNextVisitStatus();
				}
				updateLiveDataRegistration(3, viewModelNextVisitStatus);

				if (viewModelNextVisitStatus != null) {
					viewModelNextVisitStatusGetValue = viewModelNextVisitStatus.getValue();
				}
				if (viewModelNextVisitStatusGetValue != null) {
					// The status builds its display text from the root view's context; with no
					// status, the message text is set to null.
					viewModelNextVisitStatusMessage = viewModelNextVisitStatusGetValue.getMessage(getRoot().getContext());
				}
			}
			if ((dirtyFlags & 0x610L) != 0) {
				LiveData<Boolean> viewModelMessageVisible = null;
				if (viewModel != null) {
					// read viewModel.getMessageVisible()
					viewModelMessageVisible = viewModel.getMessageVisible();
				}
				updateLiveDataRegistration(4, viewModelMessageVisible);

				if (viewModelMessageVisible != null) {
					viewModelMessageVisibleGetValue = viewModelMessageVisible.getValue();
				}
			}
			if ((dirtyFlags & 0x620L) != 0) {
				MediatorLiveData<Integer> viewModelActionButtonVisibilityData = null;
				if (viewModel != null) {
					// read viewModel.getActionButtonVisibility()
					viewModelActionButtonVisibilityData = viewModel.getActionButtonVisibility();
				}
				updateLiveDataRegistration(5, viewModelActionButtonVisibilityData);

				// Both a missing LiveData and a null value unbox to 0, which equals View.VISIBLE,
				// so the action button shows by default.
				viewModelActionButtonVisibility = ViewDataBinding.safeUnbox(
						viewModelActionButtonVisibilityData != null ? viewModelActionButtonVisibilityData.getValue() : null);
			}
			if ((dirtyFlags & 0x640L) != 0) {
				LiveData<Boolean> viewModelSecondaryButtonVisible = null;
				if (viewModel != null) {
					// read viewModel.getSecondaryButtonVisible()
					viewModelSecondaryButtonVisible = viewModel.getSecondaryButtonVisible();
				}
				updateLiveDataRegistration(6, viewModelSecondaryButtonVisible);

				if (viewModelSecondaryButtonVisible != null) {
					viewModelSecondaryButtonVisibleGetValue = viewModelSecondaryButtonVisible.getValue();
				}
			}
			if ((dirtyFlags & 0x680L) != 0) {
				LiveData<Boolean> viewModelPhotoVisible = null;
				if (viewModel != null) {
					// read viewModel.getPhotoVisible()
					viewModelPhotoVisible = viewModel.getPhotoVisible();
				}
				updateLiveDataRegistration(7, viewModelPhotoVisible);

				if (viewModelPhotoVisible != null) {
					viewModelPhotoVisibleGetValue = viewModelPhotoVisible.getValue();
				}
			}
			if ((dirtyFlags & 0x700L) != 0) {
				LiveData<Boolean> viewModelIconVisible = null;
				if (viewModel != null) {
					// read viewModel.getIconVisible()
					viewModelIconVisible = viewModel.getIconVisible();
				}
				updateLiveDataRegistration(8, viewModelIconVisible);

				if (viewModelIconVisible != null) {
					viewModelIconVisibleGetValue = viewModelIconVisible.getValue();
				}
			}
		}
		// Listeners are attached only on a full invalidate, which the constructor triggers.
		// Setting a new model sets 0x200, not 0x400, so the listeners are left as they are.
		if ((dirtyFlags & 0x400L) != 0) {

			this.actionButton.setOnClickListener(mCallback1);
			this.secondaryButton.setOnClickListener(mCallback2);
		}
		if ((dirtyFlags & 0x604L) != 0) {

			// Writes happen only after all reads, and each one is guarded by the same mask as the
			// read that produced its value.
			TextViewBindingAdapter.setText(this.actionButton, actionButtonText);
			TextViewBindingAdapter.setText(this.titleText, viewModelLastVisitGetValueTitle);
			TextViewBindingAdapter.setText(this.subtitleText, viewModelLastVisitGetValueSubtitle);
			RatingBarBindingAdapter.setRating(this.ratingBar, viewModelLastVisitGetValueRating);
			// Loads the photo from the last visit's image URL, with the user placeholder drawable
			// taken from the photo view's context.
			ImageLoader.loadImage(this.photoImage, viewModelLastVisitGetValueImageUrl, null,
					"circleCrop", AppCompatResources.getDrawable(photoImage.getContext(), R.drawable.ic_user_placeholder), 48);
		}
		if ((dirtyFlags & 0x620L) != 0) {

			// Applied directly with setVisibility, so the LiveData has to hold a View visibility
			// constant.
			this.actionButton.setVisibility(viewModelActionButtonVisibility);
		}
		if ((dirtyFlags & 0x601L) != 0) {

			ViewAdapters.setVisible(this.ratingBar, viewModelRatingVisibleGetValue);
		}
		// Icon visibility (bit 8) and icon source (bit 1) are bound separately, so hiding the icon
		// does not skip the loadSvg call.
		if ((dirtyFlags & 0x700L) != 0) {

			ViewAdapters.setVisible(this.iconImage, viewModelIconVisibleGetValue);
		}
		if ((dirtyFlags & 0x602L) != 0) {

			// loadSvg receives the icon URL, which is null when there is no model or no value.
			CoilSvgKtxKt.loadSvg(this.iconImage, viewModelIconUrlGetValue, null);
		}
		if ((dirtyFlags & 0x608L) != 0) {

			TextViewBindingAdapter.setText(this.messageText, viewModelNextVisitStatusMessage);
		}
		if ((dirtyFlags & 0x610L) != 0) {

			ViewAdapters.setVisible(this.messageText, viewModelMessageVisibleGetValue);
		}
		if ((dirtyFlags & 0x680L) != 0) {

			ViewAdapters.setVisible(this.photoImage, viewModelPhotoVisibleGetValue);
		}
		if ((dirtyFlags & 0x640L) != 0) {

			ViewAdapters.setVisible(this.secondaryButton, viewModelSecondaryButtonVisibleGetValue);
		}
	}

	@Override
	public final void onClick(int sourceId, View callbackArg) {
		// sourceId is the id given to BindingClickListener in the constructor: 1 for the action
		// button, 2 for the secondary button.
		switch (sourceId) {
		// The model is read when the click happens, so clicks go to whichever model is current and
		// are dropped when none is set.
		case 1: {
			// viewModel.onActionButtonClick();
			if (this.mViewModel != null) {
				this.mViewModel.onActionButtonClick();
			}
			break;
		}
		case 2: {
			// viewModel.onSecondaryButtonClick();
			if (this.mViewModel != null) {
				this.mViewModel.onSecondaryButtonClick();
			}
			break;
		}
		}
	}

	/**
	 * The field initializer runs after the base constructor and before the constructor body, whose
	 * invalidateAll then sets the value to 0x400.
	 */
	private long mDirtyFlags = 0xffffffffffffffffL;
	/*
	 * flag mapping flag 0 (0x1L): viewModel.getRatingVisible() flag 1 (0x2L):
	 * viewModel.getIconUrl() flag 2 (0x4L): viewModel.getLastVisit() flag 3
	 * (0x8L): viewModel.getNextVisitStatus() flag 4 (0x10L):
	 * viewModel.getMessageVisible() flag 5 (0x20L):
	 * viewModel.getActionButtonVisibility() flag 6 (0x40L):
	 * viewModel.getSecondaryButtonVisible() flag 7 (0x80L):
	 * viewModel.getPhotoVisible() flag 8 (0x100L): viewModel.getIconVisible()
	 * flag 9 (0x200L): viewModel flag 10 (0x400L): null flag 11 (0x800L):
	 * last visit date present flag 12 (0x1000L): last visit date missing
	 * flag mapping end
	 */
}
