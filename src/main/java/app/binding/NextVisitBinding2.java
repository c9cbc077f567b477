/*
 * Binds a next-visit card's views to the LiveData exposed by a NextVisitViewModel and sends its
 * three clicks back to that model. Each observed LiveData owns a slot number; when one changes,
 * onFieldChange sets that slot's bit in mDirtyFlags and a rebind is requested. executeBindings
 * takes and clears the flags under the lock, re-reads and re-registers only the LiveData whose
 * section mask matches, and then writes only the affected views. Choices made while reading, such
 * as which cancel label or icon to use, set extra bits above bit 20 on a local copy so that later
 * steps in the same pass can test them. setViewModel sets a bit present in every mask, so
 * assigning a model refreshes every view.
 */
package app.binding;

import com.weldaza.fma.R;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import adapters.ViewAdapters;
import callback.BindingClickListener;
import com.weldaza.fma.feature.home.presentation.NextVisitHeader;
import com.weldaza.fma.feature.home.presentation.NextVisitState;
import com.weldaza.fma.feature.home.presentation.viewmodel.NextVisitViewModel;
import com.weldaza.fma.imaging.ImageLoader;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.mindbodyonline.pickaspot.ui.coil.CoilSvgKtxKt;

public class NextVisitBinding2 extends NextVisitBinding implements BindingClickListener.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Gives three layout IDs the binding slots 14 to 16 so mapBindings stores those views in
        // the array; no expression writes to them, and they only reach the superclass constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.statusText, 14);
        sViewsWithIds.put(R.id.nextVisitRoot, 15);
        sViewsWithIds.put(R.id.nextVisitBarrier, 16);
    }

    /**
     * Slots 0 and 1 are kept here because the superclass constructor receives only slots 2 to 16;
     * relativeLayout later gets the header click listener.
     */
    @NonNull
    private final LinearLayout container;
    @Nullable
    private final View.OnClickListener secondClickListener;
    @NonNull
    private final RelativeLayout relativeLayout;
    @Nullable
    private final android.view.View.OnClickListener thirdClickListener;
    @Nullable
    private final android.view.View.OnClickListener firstClickListener;
    /**
     * Pending changes as bits: bits 0 to 18 match the LiveData slots in onFieldChange, bit 19
     * (0x80000) marks a new view model and bit 20 (0x100000) a full refresh. Every read or write
     * happens inside synchronized(this).
     */
    private long mDirtyFlags;

    public NextVisitBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the size of the view array mapBindings fills, indices 0 to 16, matching the casts
        // in the next constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private NextVisitBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 19 is the count of observable fields, matching the localFieldId cases 0 to 18 handled in
        // onFieldChange.
        super(bindingComponent, root, 19
                , (ConstraintLayout) bindings[15]
                , (TextView) bindings[9]
                , (ComposeView) bindings[4]
                , (Barrier) bindings[16]
                , (TextView) bindings[6]
                , (TextView) bindings[5]
                , (MaterialButton) bindings[10]
                , (CircularProgressIndicator) bindings[11]
                , (Button) bindings[12]
                , (CircularProgressIndicator) bindings[13]
                , (ImageView) bindings[7]
                , (TextView) bindings[8]
                , (ImageView) bindings[2]
                , (ComposeView) bindings[3]
                , (TextView) bindings[14]
        );
        // Marks every bit dirty, but invalidateAll at the end of the constructor overwrites it
        // with the single full-refresh bit.
        this.mDirtyFlags = -1L;
        // Each bound view's tag is reset to null once mapBindings has located it through the
        // layout.
        this.titleText.setTag((Object) null);
        this.composeView.setTag((Object) null);
        this.container = bindings[0] != null ? (LinearLayout) bindings[0] : null;
        this.container.setTag((Object) null);
        this.relativeLayout = bindings[1] != null ? (RelativeLayout) bindings[1] : null;
        this.relativeLayout.setTag((Object) null);
        this.dateText.setTag((Object) null);
        this.timeText.setTag((Object) null);
        this.actionButton.setTag((Object) null);
        this.firstProgress.setTag((Object) null);
        this.cancelButton.setTag((Object) null);
        this.secondProgress.setTag((Object) null);
        this.iconImage.setTag((Object) null);
        this.providerText.setTag((Object) null);
        this.arrowImage.setTag((Object) null);
        this.secondComposeView.setTag((Object) null);
        // Tags the root view with this binding so the binding can be looked up from the view
        // later.
        this.setRootTag(root);
        // Each listener calls onClick with its own id, 1, 2 or 3, which picks the view-model
        // callback there.
        this.secondClickListener = new BindingClickListener(this, 2);
        this.thirdClickListener = new BindingClickListener(this, 3);
        this.firstClickListener = new BindingClickListener(this, 1);
        // Schedules the first executeBindings; until it runs, the views show only what the layout
        // itself defines.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR: bit 20 alone appears in every section mask in
            // executeBindings, so all LiveData are re-read and all views rewritten.
            this.mDirtyFlags = 1048576L;
        }

        // Only schedules the pass; views change when executeBindings runs.
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while a change has been recorded but not yet consumed by executeBindings.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateLiveDataRegistration in executeBindings,
        // and each handler only ORs in bit 1 << localFieldId. Which views then update is decided
        // by the section masks there, not by the handler names, so slot numbers in both places
        // must stay in step.
        switch (localFieldId) {
            case 0:
                return this.onChangeVisible((LiveData) object, fieldId);
            case 1:
                return this.onChangeTitle((LiveData) object, fieldId);
            case 2:
                return this.onChangeCount((MediatorLiveData) object, fieldId);
            case 3:
                return this.onChangeLoading((LiveData) object, fieldId);
            case 4:
                return this.onChangeBadge((MediatorLiveData) object, fieldId);
            case 5:
                return this.onChangeDetails((LiveData) object, fieldId);
            case 6:
                return this.onChangeSubtitle((LiveData) object, fieldId);
            case 7:
                return this.onChangeRefreshing((LiveData) object, fieldId);
            case 8:
                return this.onChangeItem((LiveData) object, fieldId);
            case 9:
                return this.onChangeEnabled((LiveData) object, fieldId);
            case 10:
                return this.onChangeNestedDetail((LiveData) object, fieldId);
            case 11:
                return this.onChangeName((LiveData) object, fieldId);
            case 12:
                return this.onChangeHeader((LiveData) object, fieldId);
            case 13:
                return this.onChangeSummary((LiveData) object, fieldId);
            case 14:
                return this.onChangeSelected((LiveData) object, fieldId);
            case 15:
                return this.onChangeProgress((MediatorLiveData) object, fieldId);
            case 16:
                return this.onChangeIconVisible((LiveData) object, fieldId);
            case 17:
                return this.onChangeFooterVisible((LiveData) object, fieldId);
            case 18:
                return this.onChangeNestedVisibility((LiveData) object, fieldId);
            default:
                // An unknown slot reports no change, so no rebind is requested.
                return false;
        }
    }

    private boolean onChangeVisible(LiveData<Boolean> liveData, int i) {
        // fieldId 0 signals that the LiveData value itself changed; any other id is ignored. Slot
        // 0 holds getCancellable and feeds both the cancel label and the second progress section.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeTitle(LiveData<Boolean> liveData, int i) {
        // Slot 1 holds the inner LiveData taken from getIconVisible; bit 0x2 is in the iconImage
        // visibility mask 0x1c0002.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeCount(MediatorLiveData<Integer> mediatorLiveData, int i) {
        // Slot 2 holds getActionText; bit 0x4 re-runs the action-label section (mask 0x180004).
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeLoading(LiveData<Boolean> liveData, int i) {
        // Slot 3 holds getComposeViewVisible; bit 0x8 re-runs the composeView visibility section.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 8L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeBadge(MediatorLiveData<Integer> mediatorLiveData, int i) {
        // Slot 4 holds getActionIcon; bit 0x10 re-runs the button-icon section (mask 0x180010).
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 16L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeDetails(LiveData<NextVisitHeader> liveData, int i) {
        // Slot 5 holds getDetails; bit 0x20 rewrites title, time and header image together.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 32L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeSubtitle(LiveData<String> liveData, int i) {
        // Slot 6 holds getIconUrl; bit 0x40 reloads the SVG into iconImage.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 64L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeRefreshing(LiveData<Boolean> liveData, int i) {
        // Slot 7 holds getLoading; bit 0x80 updates firstProgress visibility.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 128L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeItem(LiveData<NextVisitState.Status> liveData, int i) {
        // Slot 8 holds getStatus; bit 0x100 rewrites providerText's text.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 256L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeEnabled(LiveData<Boolean> liveData, int i) {
        // Slot 9 holds getTitleVisible; bit 0x200 updates titleText visibility.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 512L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeNestedDetail(LiveData<LiveData<Boolean>> liveData, int i) {
        // Slot 10 holds the outer LiveData from getProviderVisible; a new inner source arriving
        // sets bit 0x400, which re-reads and re-registers the inner one in slot 16.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1024L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeName(LiveData<String> liveData, int i) {
        // Slot 11 holds getSecondaryInfo; bit 0x800 rebuilds the date line, shared with slot 13.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2048L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeHeader(LiveData<Boolean> liveData, int i) {
        // Slot 12 holds getArrowVisible; bit 0x1000 updates arrowImage visibility.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4096L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeSummary(LiveData<String> liveData, int i) {
        // Slot 13 holds getPrimaryInfo; bit 0x2000 rebuilds the date line, shared with slot 11.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 8192L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeSelected(LiveData<Boolean> liveData, int i) {
        // Slot 14 holds getProgressVisible; bit 0x4000 re-runs the second progress section, which
        // also depends on slot 0.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 16384L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeProgress(MediatorLiveData<Boolean> mediatorLiveData, int i) {
        // Slot 15 holds getSecondComposeVisible; bit 0x8000 re-runs the secondComposeView section,
        // shared with slot 17.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 32768L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeIconVisible(LiveData<Boolean> liveData, int i) {
        // Slot 16 holds the inner LiveData taken from getProviderVisible; bit 0x10000 updates
        // providerText visibility.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 65536L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeFooterVisible(LiveData<Boolean> liveData, int i) {
        // Slot 17 holds getFooterVisible, read only when the second compose value is false; bit
        // 0x20000 re-runs that section.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 131072L;
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean onChangeNestedVisibility(LiveData<LiveData<Boolean>> liveData, int i) {
        // Slot 18 holds the outer LiveData from getIconVisible; bit 0x40000 re-reads the inner
        // source in slot 1.
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 262144L;
                return true;
            }
        } else {
            return false;
        }

    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking and clearing under the lock means a change arriving while views are being written
        // sets fresh bits and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Read once so the whole pass works on one model; a null model leaves every value null,
        // false or 0.
        NextVisitViewModel viewModel = this.viewModel;
        boolean progressShown;
        String headerImageUrl;
        String cancelText;
        Boolean arrowVisible;
        Integer actionIconRes;
        Boolean loadingVisible;
        boolean cancellable;
        Boolean providerVisible;
        Boolean cancellableValue;
        boolean actionTextEmpty;
        int actionTextRes;
        String headerTime;
        String datePrefix;
        boolean composeShown;
        Boolean composeVisible;
        String headerTitle;
        boolean secondaryInfoMissing;
        Boolean titleVisible;
        String statusText;
        boolean hasActionIcon;
        LiveData<Boolean> cancellableLiveData;
        String iconUrl;
        Boolean iconVisible;
        String secondaryInfo;
        // 0x1fffff covers bits 0 to 20, so this runs for any slot change, a new model or a full
        // refresh; otherwise every local takes its default in the else branch.
        if ((dirtyFlags & 0x1fffffL) != 0L) {
            // Each section mask is its own slot bits plus 0x180000 (new model and full refresh),
            // so a new model re-reads everything.
            long cancellableFlags = dirtyFlags & 0x180001L;
            if (cancellableFlags != 0L) {
                if (viewModel != null) {
                    cancellableLiveData = viewModel.getCancellable();
                } else {
                    cancellableLiveData = null;
                }
                // Moves slot 0's observer to this LiveData, or drops it when null, so later value
                // changes reach onFieldChange with localFieldId 0.
                this.updateLiveDataRegistration(0, cancellableLiveData);
                if (cancellableLiveData != null) {
                    cancellableValue = cancellableLiveData.getValue();
                } else {
                    cancellableValue = null;
                }
                // safeUnbox turns null into false, so a missing model or an unset value selects
                // the late-cancel label.
                cancellable = ViewDataBinding.safeUnbox(cancellableValue);
                if (cancellableFlags != 0L) {
                    if (cancellable) {
                        dirtyFlags |= 0x4000000L;
                    } else {
                        dirtyFlags |= 0x2000000L;
                    }
                }
                cancelText = this.cancelButton.getResources().getString(cancellable ? R.string.home_cancel : R.string.home_late_cancel);
            } else {
                cancelText = null;
                cancellableLiveData = null;
                cancellableValue = null;
                cancellable = false;
            }
            long actionTextFlags = dirtyFlags & 0x180004L;
            if (actionTextFlags != 0L) {
                LiveData<Integer> actionTextLiveData;
                if (viewModel != null) {
                    actionTextLiveData = viewModel.getActionText();
                } else {
                    actionTextLiveData = null;
                }
                this.updateLiveDataRegistration(2, actionTextLiveData);
                // A null LiveData or null value gives 0, which is treated as no text.
                actionTextRes = ViewDataBinding.safeUnbox(actionTextLiveData != null ? actionTextLiveData.getValue() : null);
                actionTextEmpty = actionTextRes == 0;
                // Bit 0x80000000 (non-zero id) later gates the getString lookup, so an id of 0 is
                // never resolved.
                if (actionTextFlags != 0L) {
                    if (actionTextEmpty) {
                        dirtyFlags |= 0x100000000L;
                    } else {
                        dirtyFlags |= 0x80000000L;
                    }
                }
            } else {
                actionTextRes = 0;
                actionTextEmpty = false;
            }
            if ((dirtyFlags & 0x180008L) != 0L) {
                LiveData<Boolean> composeVisibleLiveData;
                if (viewModel != null) {
                    composeVisibleLiveData = viewModel.getComposeViewVisible();
                } else {
                    composeVisibleLiveData = null;
                }
                this.updateLiveDataRegistration(3, composeVisibleLiveData);
                if (composeVisibleLiveData != null) {
                    composeVisible = composeVisibleLiveData.getValue();
                } else {
                    composeVisible = null;
                }
            } else {
                composeVisible = null;
            }
            long actionIconFlags = dirtyFlags & 0x180010L;
            if (actionIconFlags != 0L) {
                LiveData<Integer> actionIconLiveData;
                if (viewModel != null) {
                    actionIconLiveData = viewModel.getActionIcon();
                } else {
                    actionIconLiveData = null;
                }
                this.updateLiveDataRegistration(4, actionIconLiveData);
                if (actionIconLiveData != null) {
                    actionIconRes = actionIconLiveData.getValue();
                } else {
                    actionIconRes = null;
                }
                // Only null counts as no icon: a value of 0 still sets hasActionIcon. Bit 0x400000
                // then gates the drawable lookup further down.
                hasActionIcon = actionIconRes != null;
                if (actionIconFlags != 0L) {
                    if (hasActionIcon) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
            } else {
                actionIconRes = null;
                hasActionIcon = false;
            }
            if ((dirtyFlags & 0x180020L) != 0L) {
                LiveData<NextVisitHeader> detailsLiveData;
                if (viewModel != null) {
                    detailsLiveData = viewModel.getDetails();
                } else {
                    detailsLiveData = null;
                }
                this.updateLiveDataRegistration(5, detailsLiveData);
                NextVisitHeader details;
                if (detailsLiveData != null) {
                    details = detailsLiveData.getValue();
                } else {
                    details = null;
                }
                // Title, image URL and time are set or cleared together; the title is built with
                // the root view's Context.
                if (details != null) {
                    headerTitle = details.getTitle(this.getRoot().getContext());
                    headerImageUrl = details.getImageUrl();
                    headerTime = details.getTime();
                } else {
                    headerTime = null;
                    headerTitle = null;
                    headerImageUrl = null;
                }
            } else {
                headerTime = null;
                headerTitle = null;
                headerImageUrl = null;
            }
            if ((dirtyFlags & 0x180040L) != 0L) {
                LiveData<String> iconUrlLiveData;
                if (viewModel != null) {
                    iconUrlLiveData = viewModel.getIconUrl();
                } else {
                    iconUrlLiveData = null;
                }
                this.updateLiveDataRegistration(6, iconUrlLiveData);
                if (iconUrlLiveData != null) {
                    iconUrl = iconUrlLiveData.getValue();
                } else {
                    iconUrl = null;
                }
            } else {
                iconUrl = null;
            }
            if ((dirtyFlags & 0x180080L) != 0L) {
                LiveData<Boolean> loadingLiveData;
                if (viewModel != null) {
                    loadingLiveData = viewModel.getLoading();
                } else {
                    loadingLiveData = null;
                }
                this.updateLiveDataRegistration(7, loadingLiveData);
                if (loadingLiveData != null) {
                    loadingVisible = loadingLiveData.getValue();
                } else {
                    loadingVisible = null;
                }
            } else {
                loadingVisible = null;
            }
            if ((dirtyFlags & 0x180100L) != 0L) {
                LiveData<NextVisitState.Status> statusLiveData;
                if (viewModel != null) {
                    statusLiveData = viewModel.getStatus();
                } else {
                    statusLiveData = null;
                }
                this.updateLiveDataRegistration(8, statusLiveData);
                NextVisitState status;
                if (statusLiveData != null) {
                    status = statusLiveData.getValue();
                } else {
                    status = null;
                }
                if (status != null) {
                    // The status text is resolved with the root view's Context; no status leaves
                    // providerText empty.
                    statusText = status.getText(this.getRoot().getContext());
                } else {
                    statusText = null;
                }
            } else {
                statusText = null;
            }
            if ((dirtyFlags & 0x180200L) != 0L) {
                LiveData<Boolean> titleVisibleLiveData;
                if (viewModel != null) {
                    titleVisibleLiveData = viewModel.getTitleVisible();
                } else {
                    titleVisibleLiveData = null;
                }
                this.updateLiveDataRegistration(9, titleVisibleLiveData);
                if (titleVisibleLiveData != null) {
                    titleVisible = titleVisibleLiveData.getValue();
                } else {
                    titleVisible = null;
                }
            } else {
                titleVisible = null;
            }
            // Two-level LiveData: slot 10 watches the outer holder and slot 16 the inner LiveData
            // it currently holds, so either a swap of the inner source or a change of its value
            // re-runs this section.
            if ((dirtyFlags & 0x190400L) != 0L) {
                LiveData<LiveData<Boolean>> providerVisibleSource;
                if (viewModel != null) {
                    providerVisibleSource = viewModel.getProviderVisible();
                } else {
                    providerVisibleSource = null;
                }
                this.updateLiveDataRegistration(10, providerVisibleSource);
                LiveData<Boolean> providerVisibleLiveData;
                if (providerVisibleSource != null) {
                    providerVisibleLiveData = providerVisibleSource.getValue();
                } else {
                    providerVisibleLiveData = null;
                }
                // Re-registering slot 16 replaces the previous inner observer, so a source that
                // has been swapped out no longer triggers rebinds.
                this.updateLiveDataRegistration(16, providerVisibleLiveData);
                if (providerVisibleLiveData != null) {
                    providerVisible = providerVisibleLiveData.getValue();
                } else {
                    providerVisible = null;
                }
            } else {
                providerVisible = null;
            }
            // Mask 0x182800 covers slots 11 and 13 because both values feed the single date line.
            long dateFlags = dirtyFlags & 0x182800L;
            if (dateFlags != 0L) {
                LiveData<String> secondaryInfoLiveData;
                LiveData<String> primaryInfoLiveData;
                if (viewModel != null) {
                    secondaryInfoLiveData = viewModel.getSecondaryInfo();
                    primaryInfoLiveData = viewModel.getPrimaryInfo();
                } else {
                    secondaryInfoLiveData = null;
                    primaryInfoLiveData = null;
                }
                this.updateLiveDataRegistration(11, secondaryInfoLiveData);
                this.updateLiveDataRegistration(13, primaryInfoLiveData);
                if (secondaryInfoLiveData != null) {
                    secondaryInfo = secondaryInfoLiveData.getValue();
                } else {
                    secondaryInfo = null;
                }
                String primaryInfo = primaryInfoLiveData != null ? primaryInfoLiveData.getValue() : null;
                secondaryInfoMissing = secondaryInfo == null;
                // Java concatenation turns a null primary value into the text "null"; the
                // secondary part is appended further down after its fallback is applied.
                datePrefix = primaryInfo + " \u00b7 ";
                if (dateFlags != 0L) {
                    dirtyFlags |= secondaryInfoMissing ? 0x10000000L : 0x8000000L;
                }
            } else {
                secondaryInfo = null;
                datePrefix = null;
                secondaryInfoMissing = false;
            }
            if ((dirtyFlags & 0x181000L) != 0L) {
                LiveData<Boolean> arrowVisibleLiveData;
                if (viewModel != null) {
                    arrowVisibleLiveData = viewModel.getArrowVisible();
                } else {
                    arrowVisibleLiveData = null;
                }
                this.updateLiveDataRegistration(12, arrowVisibleLiveData);
                if (arrowVisibleLiveData != null) {
                    arrowVisible = arrowVisibleLiveData.getValue();
                } else {
                    arrowVisible = null;
                }
            } else {
                arrowVisible = null;
            }
            // Mask 0x184001 includes slot 0 as well as slot 14 because this value is combined with
            // cancellable below.
            long progressFlags = dirtyFlags & 0x184001L;
            if (progressFlags != 0L) {
                LiveData<Boolean> progressLiveData;
                if (viewModel != null) {
                    progressLiveData = viewModel.getProgressVisible();
                } else {
                    progressLiveData = null;
                }
                this.updateLiveDataRegistration(14, progressLiveData);
                progressShown = ViewDataBinding.safeUnbox(progressLiveData != null ? progressLiveData.getValue() : null);
                if (progressFlags != 0L) {
                    // Bit 0x1000000 (shown) makes cancellable be re-read from slot 0 right after
                    // this block.
                    if (progressShown) {
                        dirtyFlags |= 0x1000000L;
                    } else {
                        dirtyFlags |= 0x800000L;
                    }
                }
            } else {
                progressShown = false;
            }
            // Mask 0x1a8000 covers slots 15 and 17 because the footer value read later is only
            // consulted through this section.
            long composeFlags = dirtyFlags & 0x1a8000L;
            if (composeFlags != 0L) {
                LiveData<Boolean> composeLiveData;
                if (viewModel != null) {
                    composeLiveData = viewModel.getSecondComposeVisible();
                } else {
                    composeLiveData = null;
                }
                this.updateLiveDataRegistration(15, composeLiveData);
                composeShown = ViewDataBinding.safeUnbox(composeLiveData != null ? composeLiveData.getValue() : null);
                if (composeFlags != 0L) {
                    // Bit 0x20000000 (not shown) is the only path that reads and registers the
                    // footer LiveData in slot 17; when composeShown is true the footer is not
                    // read.
                    dirtyFlags |= composeShown ? 0x40000000L : 0x20000000L;
                }
            } else {
                composeShown = false;
            }
            // Slots 18 (outer) and 1 (inner) form another two-level LiveData, registered the same
            // way as the provider pair above.
            if ((dirtyFlags & 0x1c0002L) != 0L) {
                LiveData<LiveData<Boolean>> iconVisibleSource;
                if (viewModel != null) {
                    iconVisibleSource = viewModel.getIconVisible();
                } else {
                    iconVisibleSource = null;
                }
                this.updateLiveDataRegistration(18, iconVisibleSource);
                LiveData<Boolean> iconVisibleLiveData;
                if (iconVisibleSource != null) {
                    iconVisibleLiveData = iconVisibleSource.getValue();
                } else {
                    iconVisibleLiveData = null;
                }
                this.updateLiveDataRegistration(1, iconVisibleLiveData);
                if (iconVisibleLiveData != null) {
                    iconVisible = iconVisibleLiveData.getValue();
                } else {
                    iconVisible = null;
                }
            } else {
                iconVisible = null;
            }
        } else {
            // No slot, model or refresh bit is set, and no derived bit can be set either, so every
            // view-writing step below is skipped.
            composeVisible = null;
            composeShown = false;
            titleVisible = null;
            iconUrl = null;
            headerTitle = null;
            headerTime = null;
            actionTextRes = 0;
            datePrefix = null;
            loadingVisible = null;
            iconVisible = null;
            secondaryInfoMissing = false;
            cancelText = null;
            cancellableLiveData = null;
            secondaryInfo = null;
            arrowVisible = null;
            actionTextEmpty = false;
            providerVisible = null;
            actionIconRes = null;
            hasActionIcon = false;
            statusText = null;
            cancellableValue = null;
            cancellable = false;
            progressShown = false;
            headerImageUrl = null;
        }

        if ((dirtyFlags & 0x1000000L) != 0L) {
            // When there is no model, this falls back to the values captured in the cancel
            // section; the result decides secondProgress visibility below.
            LiveData<Boolean> cancellableData = viewModel != null ? viewModel.getCancellable() : cancellableLiveData;
            this.updateLiveDataRegistration(0, cancellableData);
            cancellable = ViewDataBinding.safeUnbox(cancellableData != null ? cancellableData.getValue() : cancellableValue);
            if ((dirtyFlags & 0x180001L) != 0L) {
                if (cancellable) {
                    dirtyFlags |= 0x4000000L;
                } else {
                    dirtyFlags |= 0x2000000L;
                }
            }
        }

        Drawable actionIcon;
        // The drawable is looked up only when a non-null icon id was seen in this pass.
        if ((dirtyFlags & 0x400000L) != 0L) {
            int iconRes = ViewDataBinding.safeUnbox(actionIconRes);
            actionIcon = this.getRoot().getContext().getDrawable(iconRes);
        } else {
            actionIcon = null;
        }
        // Only resolved when actionTextRes was non-zero; a zero id becomes an empty label further
        // down.
        String actionText = (dirtyFlags & 0x80000000L) != 0L ? this.getRoot().getContext().getString(actionTextRes) : null;
        long dateTextFlags = dirtyFlags & 0x182800L;
        String dateLine;
        if (dateTextFlags != 0L) {
            // Example: primary "Mon" and secondary "9:00" give "Mon · 9:00"; a null secondary is
            // replaced by the fixed date-unknown string before joining.
            if (secondaryInfoMissing) {
                secondaryInfo = this.dateText.getResources().getString(R.string.home_date_unknown);
            }
            dateLine = datePrefix + secondaryInfo;
        } else {
            dateLine = null;
        }
        boolean footerShown;
        // Read only when the second compose LiveData was false; registering here keeps slot 17
        // observed for that case.
        if ((dirtyFlags & 0x20000000L) != 0L) {
            LiveData<Boolean> footerLiveData;
            if (viewModel != null) {
                footerLiveData = viewModel.getFooterVisible();
            } else {
                footerLiveData = null;
            }
            this.updateLiveDataRegistration(17, footerLiveData);
            footerShown = ViewDataBinding.safeUnbox(footerLiveData != null ? footerLiveData.getValue() : null);
        } else {
            footerShown = false;
        }
        long actionIconBindFlags = dirtyFlags & 0x180010L;
        // Null both when no icon id is set and when the icon section did not run, but it is only
        // applied when the icon mask matched.
        Drawable buttonIcon = actionIconBindFlags != 0L ? (hasActionIcon ? actionIcon : null) : null;
        long progressBindFlags = dirtyFlags & 0x184001L;
        // the second progress is shown only when both flags are set
        if (progressBindFlags == 0L || !progressShown) {
            // From here on cancellable holds the combined value for secondProgress; the cancel
            // label was already chosen above from the uncombined value.
            cancellable = false;
        }
        long composeBindFlags = dirtyFlags & 0x1a8000L;
        // Example: composeShown true shows secondComposeView whatever the footer holds;
        // composeShown false uses the footer value, and an unset footer hides it.
        if (composeBindFlags != 0L) {
            if (composeShown) {
                footerShown = true;
            }
        } else {
            footerShown = false;
        }
        long actionTextBindFlags = dirtyFlags & 0x180004L;
        if (actionTextBindFlags != 0L) {
            // A zero resource id yields an empty label, so the button's previous text is cleared
            // rather than kept.
            if (actionTextEmpty) {
                actionText = "";
            }
        } else {
            actionText = null;
        }

        // Title, time and the header image in arrowImage all share slot 5, so they always update
        // together.
        if ((dirtyFlags & 0x180020L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, headerTitle);
            TextViewBindingAdapter.setText(this.timeText, headerTime);
            ImageView imageView = this.arrowImage;
            ImageLoader.load(imageView, headerImageUrl, null, "circleCrop",
                    AppCompatResources.getDrawable(imageView.getContext(), R.drawable.home_visit_placeholder), 48);
        }
        if ((dirtyFlags & 0x180200L) != 0L) {
            ViewAdapters.setVisible(this.titleText, titleVisible);
        }
        if ((dirtyFlags & 0x180008L) != 0L) {
            ViewAdapters.setVisible(this.composeView, composeVisible);
        }
        // Listeners are attached only for a new model or a full refresh; onClick reads
        // this.viewModel at click time, so value changes need no re-attach.
        if ((dirtyFlags & 0x100000L) != 0L) {
            this.relativeLayout.setOnClickListener(this.firstClickListener);
            this.actionButton.setOnClickListener(this.secondClickListener);
            this.cancelButton.setOnClickListener(this.thirdClickListener);
        }
        if (dateTextFlags != 0L) {
            TextViewBindingAdapter.setText(this.dateText, dateLine);
        }
        if (actionTextBindFlags != 0L) {
            TextViewBindingAdapter.setText(this.actionButton, actionText);
        }
        if (actionIconBindFlags != 0L) {
            this.actionButton.setIcon(buttonIcon);
        }
        if ((dirtyFlags & 0x180080L) != 0L) {
            ViewAdapters.setVisible(this.firstProgress, loadingVisible);
        }
        if ((dirtyFlags & 0x180001L) != 0L) {
            TextViewBindingAdapter.setText(this.cancelButton, cancelText);
        }
        if (progressBindFlags != 0L) {
            // Receives the combined flag from above, not the raw slot-0 value.
            ViewAdapters.setVisible(this.secondProgress, cancellable);
        }
        if ((dirtyFlags & 0x1c0002L) != 0L) {
            // iconImage has two independent updates: visibility from slots 18 and 1 here, and the
            // SVG from slot 6 just below.
            ViewAdapters.setVisible(this.iconImage, iconVisible);
        }
        if ((dirtyFlags & 0x180040L) != 0L) {
            CoilSvgKtxKt.loadSvg(this.iconImage, iconUrl, null);
        }
        if ((dirtyFlags & 0x180100L) != 0L) {
            // providerText shows the status text from slot 8, while its visibility comes from
            // slots 10 and 16 below.
            TextViewBindingAdapter.setText(this.providerText, statusText);
        }
        if ((dirtyFlags & 0x190400L) != 0L) {
            ViewAdapters.setVisible(this.providerText, providerVisible);
        }
        if ((dirtyFlags & 0x181000L) != 0L) {
            ViewAdapters.setVisible(this.arrowImage, arrowVisible);
        }
        if (composeBindFlags != 0L) {
            // Reads footerShown as set in the compose step, which already folds in composeShown.
            ViewAdapters.setVisible(this.secondComposeView, footerShown);
        }
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // sourceId 1 comes from relativeLayout, 2 from actionButton and 3 from cancelButton; with
        // no model set the click does nothing.
        switch (sourceId) {
            case 1: {
                NextVisitViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.onHeaderClick();
                }
                break;
            }
            case 2: {
                NextVisitViewModel viewModel1 = this.viewModel;
                if (viewModel1 != null) {
                    viewModel1.onActionClick();
                }
                break;
            }
            case 3: {
                NextVisitViewModel viewModel2 = this.viewModel;
                if (viewModel2 != null) {
                    viewModel2.onCancelClick();
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 14 is the only variable id this binding accepts; any other id leaves state untouched and
        // returns false.
        if (14 == variableId) {
            this.setViewModel((NextVisitViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable NextVisitViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 19 (0x80000) is in every section mask, so a new model re-reads and re-registers
            // every LiveData on the next pass.
            this.mDirtyFlags |= 524288L;
        }

        // Reports that variable 14 changed, then schedules executeBindings for the new model.
        this.notifyPropertyChanged(14);
        super.requestRebind();
    }
}
