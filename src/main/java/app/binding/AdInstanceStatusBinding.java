/*
 * Fills a data-binding view with the load state of one ad instance: placement id, provider type,
 * load time, load result, close state, error text and a progress bar. Pending work is tracked in
 * the dirtyFlags bitmask, which is guarded by synchronizing on this. invalidateAll sets 0x8 and
 * bindConfiguration sets 0x2, and both request a rebind. executeBindings then snapshots and clears
 * the mask and rewrites every view when either bit was set. setVariable routes generic variable
 * ids to the typed setters. The adInstanceConfiguration, testEnabled and progressBar fields are
 * inherited from AdInstanceBaseBinding.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.elrania.adlibrary.R;

import callback.Callback;
import component.BindingComponent;
import handler.PendingOrderHandler;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.config.data.AdInstanceStatus;
import variables.BindingVariables;

public class AdInstanceStatusBinding extends AdInstanceBaseBinding  {

    /**
     * Both are set null in the static block and passed to mapBindings, so no included layouts and
     * no extra id-mapped views are declared.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    public static final SparseIntArray sparseIntArray;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final TextView errorMsgView;
    @NonNull
    public final TextView loadStatusView;
    @NonNull
    public final TextView loadTimeView;
    @NonNull
    public final TextView playClosedView;
    @NonNull
    public final TextView providerTypeView;
    @NonNull
    public final TextView placementIdView;

    /**
     * Starts with every bit set; the constructor's call to invalidateAll replaces this with 0x8.
     */
    public long dirtyFlags = -1L;

    static {
        includedLayouts = null;
        sparseIntArray = null;
    }

    public AdInstanceStatusBinding(@NonNull BindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 8 slots, which the next constructor reads by index: 0 is
        // the root, 1 the progress bar, and 2 to 7 the text views.
        this(bindingComponent, root, ViewDataBinding.mapBindings((DataBindingComponent) bindingComponent, root, 8, includedLayouts, sparseIntArray));
    }

    public AdInstanceStatusBinding(@NonNull BindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
        super(bindingComponent, root, 0
                , (ContentLoadingProgressBar) bindings[1]
        );
        // These indices must stay in step with the slot numbering from mapBindings; index 1 has
        // already gone to the base constructor as the progress bar.
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag that marked this view for mapBindings.
        this.rootLayout.setTag(null);
        this.errorMsgView = (TextView) bindings[2];
        this.errorMsgView.setTag(null);
        this.loadStatusView = (TextView) bindings[3];
        this.loadStatusView.setTag(null);
        this.loadTimeView = (TextView) bindings[4];
        this.loadTimeView.setTag(null);
        this.playClosedView = (TextView) bindings[5];
        this.playClosedView.setTag(null);
        this.providerTypeView = (TextView) bindings[6];
        this.providerTypeView.setTag(null);
        this.placementIdView = (TextView) bindings[7];
        this.placementIdView.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings fills all views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so earlier bits are dropped; 0x8 alone is
                // enough because executeBindings tests with the mask 0xa.
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings clears the mask, and true again after
            // any setter that sets a bit.
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stays true for the three ids handled below and becomes false for any other id.
        boolean variableSet = true;
        if (BindingVariables.startLoad == variableId) {
            // The cast throws ClassCastException if a non-Boolean value is passed under this id.
            setStartLoad((Boolean) variable);
        }
        else if (BindingVariables.adInstanceConfiguration == variableId) {
            bindConfiguration((me.elrania.baseadlibrary.config.data.AdInstanceConfiguration) variable);
        }
        else if (BindingVariables.callback == variableId) {
            // The variable goes to PendingOrderHandler.check; setCallback is then called with
            // null, and its body is empty.
            PendingOrderHandler.check(variable);
            this.setCallback(null);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void bindConfiguration(@Nullable me.elrania.baseadlibrary.config.data.AdInstanceConfiguration adInstanceConfiguration) {
        // The field is stored before the bit is set, so executeBindings, which reads it after
        // taking the flags, sees the new value.
        this.adInstanceConfiguration = adInstanceConfiguration;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BindingVariables.adInstanceConfiguration);
        // notifyPropertyChanged informs observers of this binding, and requestRebind schedules
        // executeBindings.
        super.requestRebind();
    }

    public void setStartLoad(@Nullable Boolean startLoad) {
        // Only stores the value; no dirty bit is set and no rebind is requested.
        this.testEnabled = startLoad;
    }
    public void setCallback(@Nullable Callback callback) {
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never marks this binding dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Snapshotting and clearing under one lock means a setter that runs during the update
            // sets bits for the next pass and is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        AdInstanceConfiguration adInstanceConfiguration = this.adInstanceConfiguration;
        // The mask 0xa keeps bit 0x2 from bindConfiguration and bit 0x8 from invalidateAll. After
        // invalidateAll, 0x8 & 0xa = 0x8, so the views update; a mask holding only 0x4 gives 0,
        // and nothing is rewritten.
        long configurationDirty = dirtyFlags & 0xaL;
        String errorMsg = null;
        // Defaults to 0 (View.VISIBLE); only a successful load hides the error text.
        int errorMsgVisibility = 0;
        int progressBarVisibility;
        String loadSpendTimeText;
        String playClosedText;
        String loadStatusText;
        String placementIdText;
        int loadStatusVisibility;
        String providerTypeText;
        if (configurationDirty != 0L) {
            AdInstanceStatus adInstanceStatus;
            String adPlacementId;
            int adProviderType;
            // A null configuration falls back to a null placement id and a provider type of 0.
            if (adInstanceConfiguration != null) {
                adInstanceStatus = adInstanceConfiguration.adInstanceStatus;
                adPlacementId = adInstanceConfiguration.adPlacementId;
                adProviderType = adInstanceConfiguration.adProviderType;
            } else {
                adInstanceStatus = null;
                adPlacementId = null;
                adProviderType = 0;
            }
            boolean startLoad;
            long loadSpendTime;
            boolean playClosed;
            boolean loadSuccess;
            // A null status acts as not started, not closed and not successful, with a load time
            // of 0 and no error message.
            if (adInstanceStatus != null) {
                startLoad = adInstanceStatus.isStartLoad();
                loadSpendTime = adInstanceStatus.getLoadSpendTime();
                playClosed = adInstanceStatus.isPlayClosed();
                errorMsg = adInstanceStatus.getErrorMsg();
                loadSuccess = adInstanceStatus.isLoadSuccess();
            } else {
                loadSpendTime = 0L;
                errorMsg = null;
                startLoad = false;
                loadSuccess = false;
                playClosed = false;
            }
            if (configurationDirty != 0L) {
                dirtyFlags |= startLoad ? 8192L : 4096L;
            }
            if ((dirtyFlags & 0xaL) != 0L) {
                dirtyFlags |= playClosed ? 128L : 64L;
            }
            if ((dirtyFlags & 0xaL) != 0L) {
                dirtyFlags |= loadSuccess ? 512L : 256L;
            }
            // String concatenation turns a null placement id into the text "null"; the shared
            // divider string resource is appended further down.
            String placementIdPrefix = "adPlacementId\uff1a" + adPlacementId;
            // For example, provider type 3 gives "3" followed by the divider string, and a fixed
            // label is later put in front.
            String providerTypeWithDivider = adProviderType + this.providerTypeView.getResources().getString(R.string.databindingStrDivider);
            // 0 is View.VISIBLE and 8 is View.GONE, so the progress bar shows once loading has
            // started.
            progressBarVisibility = startLoad ? 0 : 8;
            loadSpendTimeText = String.valueOf(loadSpendTime);
            // Gives empty text rather than null when the ad was not closed.
            playClosedText = playClosed ? "play closed\uff1a" : "";
            // Picks one of two fixed labels by loadSuccess.
            loadStatusText = loadSuccess ? "load s\uff1a" : "load f\uff1a";
            placementIdText = placementIdPrefix + placementIdView.getResources().getString(R.string.databindingStrDivider);
            String providerTypeValue = String.valueOf(providerTypeWithDivider);
            if ((dirtyFlags & 0xaL) != 0L) {
                dirtyFlags |= !startLoad ? 32L : 16L;
            }
            if ((dirtyFlags & 0xaL) != 0L) {
                dirtyFlags |= !loadSuccess ? 2048L : 1024L;
            }
            // The inverse of the progress bar: the load status shows only while loading has not
            // started.
            loadStatusVisibility = !startLoad ? 0 : 8;
            if (loadSuccess) {
                errorMsgVisibility = 8;
            }
            providerTypeText = "adProvidertype\uff1a" + providerTypeValue;
        } else {
            // Placeholders for the case where neither tracked bit is set; the final block is
            // skipped then.
            providerTypeText = null;
            placementIdText = null;
            loadSpendTimeText = null;
            playClosedText = null;
            loadStatusText = null;
            loadStatusVisibility = 0;
            progressBarVisibility = 0;
        }
        // None of the bits ORed in above is 0x2 or 0x8, so this test gives the same result as
        // configurationDirty.
        if ((dirtyFlags & 0xaL) != 0L) {
            // Every view here is rewritten on each pass that reaches this block, whether or not
            // its own value changed.
            TextViewBindingAdapter.setText(this.errorMsgView, errorMsg);
            this.errorMsgView.setVisibility(errorMsgVisibility);
            TextViewBindingAdapter.setText(this.loadStatusView, loadStatusText);
            this.loadStatusView.setVisibility(loadStatusVisibility);
            TextViewBindingAdapter.setText(this.loadTimeView, loadSpendTimeText);
            TextViewBindingAdapter.setText(this.playClosedView, playClosedText);
            TextViewBindingAdapter.setText(this.providerTypeView, providerTypeText);
            TextViewBindingAdapter.setText(this.placementIdView, placementIdText);
            this.progressBar.setVisibility(progressBarVisibility);
        }
    }
}
