/*
 * Turns three boolean flags into the toolbar title for the auth screen. Each setter records a
 * dirty bit (0x1 showSafeBar, 0x2 isDeposit, 0x4 authSuccess) and asks for a rebind, and
 * invalidateAll uses 0x8 to force a full pass. executeBindings snapshots and clears those bits,
 * then picks the title by priority: showSafeBar first, then authSuccess, then isDeposit. Bits 0x10
 * to 0x200 are set only inside that pass to record which branch each flag took, and they are never
 * stored back.
 */
package com.pririlix.mobike.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pririlix.mobike.BR;
import com.pririlix.mobike.R;

/**
 * Data binding for the activity_auth layout.
 */
public class ActivityAuthBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the array from mapBindings; inner_page lands in slot 2, while
     * slots 0 and 1 hold the root layout and the toolbar.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.inner_page, 2);
    }
    private boolean mShowSafeBar;
    private boolean mIsDeposit;
    private boolean mAuthSuccess;

    /**
     * Starts with every bit set, so the binding counts as dirty even before the constructor's
     * invalidateAll replaces the value with 0x8.
     */
    private long mDirtyFlags = -1L;

    private final android.widget.LinearLayout contentLayout;
    @NonNull
    public final android.widget.FrameLayout innerPage;
    @NonNull
    public final android.support.v7.widget.Toolbar toolbar;


    public ActivityAuthBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        super(bindingComponent, root, 0);
        // The 3 is the slot count, slots 0 to 2, and must match the highest index read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.innerPage = (android.widget.FrameLayout) bindings[2];
        this.contentLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the tag left on the view once it has been mapped; the toolbar gets the same
        // treatment.
        this.contentLayout.setTag(null);
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.toolbar.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so the title is set even if no setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs the flags; 0x8 lies inside the 0xf mask that
                // executeBindings checks, so every expression is recomputed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock the setters use, so a bit set on another thread is seen.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An unknown id returns false and leaves state untouched.
        boolean variableSet = true;
        // Each value is cast to Boolean and unboxed, so passing null for a known id throws a
        // NullPointerException.
        if (BR.showSafeBar == variableId) {
            setShowSafeBar((Boolean) variable);
        }
        else if (BR.isDeposit == variableId) {
            setIsDeposit((Boolean) variable);
        }
        else if (BR.authSuccess == variableId) {
            setAuthSuccess((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bits are ORed in, so several setter calls before the next bind add up and are all handled by
     * one executeBindings pass; the same pattern holds for the other two setters.
     */
    public void setShowSafeBar(boolean ShowSafeBar) {
        this.mShowSafeBar = ShowSafeBar;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.showSafeBar);
        super.requestRebind();
    }
    public boolean getShowSafeBar() {
        return mShowSafeBar;
    }
    public void setIsDeposit(boolean IsDeposit) {
        this.mIsDeposit = IsDeposit;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.isDeposit);
        super.requestRebind();
    }
    public boolean getIsDeposit() {
        return mIsDeposit;
    }
    public void setAuthSuccess(boolean AuthSuccess) {
        this.mAuthSuccess = AuthSuccess;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.authSuccess);
        super.requestRebind();
    }
    public boolean getAuthSuccess() {
        return mAuthSuccess;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable objects are registered, so outside field changes never mark this binding
        // dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a setter running during the bind sets bits that
        // survive for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String depositTitle = null;
        java.lang.String authTitle = null;
        java.lang.String toolbarTitle = null;
        boolean showSafeBar = mShowSafeBar;
        boolean isDeposit = mIsDeposit;
        boolean authSuccess = mAuthSuccess;

        // Any of the four bits, including a change to isDeposit alone, recomputes the whole title,
        // starting with the showSafeBar branch.
        if ((dirtyFlags & 0xfL) != 0) {

                if ((dirtyFlags & 0xfL) != 0) {
                    if(showSafeBar) {
                            dirtyFlags |= 0x20L;
                    } else {
                            dirtyFlags |= 0x10L;
                    }
                }
        }
        // authSuccess only matters when showSafeBar was false; e.g. showSafeBar true sets 0x20 and
        // skips this block and the isDeposit block below.
        if ((dirtyFlags & 0x10L) != 0) {

                if ((dirtyFlags & 0x10L) != 0) {
                    if(authSuccess) {
                            dirtyFlags |= 0x80L;
                    } else {
                            dirtyFlags |= 0x40L;
                    }
                }
        }
        // Reached only when both higher-priority flags are false; e.g. false, false, isDeposit
        // true sets 0x10, 0x40 and 0x200, and the title becomes the real_name_authentication
        // string.
        if ((dirtyFlags & 0x40L) != 0) {

                if ((dirtyFlags & 0x40L) != 0) {
                    if(isDeposit) {
                            dirtyFlags |= 0x200L;
                    } else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // isDeposit ? real_name_authentication : pay_pledge
                    depositTitle = ((isDeposit) ? (toolbar.getResources().getString(R.string.real_name_authentication)) : (toolbar.getResources().getString(R.string.pay_pledge)));
        }

        // When showSafeBar is true this stays null, which is harmless because the next step picks
        // the safe_fee string instead.
        if ((dirtyFlags & 0x10L) != 0) {
                    // authSuccess ? unlock_bike : depositTitle
                    authTitle = ((authSuccess) ? (toolbar.getResources().getString(R.string.unlock_bike)) : (depositTitle));
        }
        if ((dirtyFlags & 0xfL) != 0) {
                    // showSafeBar ? safe_fee : authTitle
                    toolbarTitle = ((showSafeBar) ? (toolbar.getResources().getString(R.string.safe_fee)) : (authTitle));
        }
        if ((dirtyFlags & 0xfL) != 0) {
            // The title is written once per pass, whichever flag decided it.
            this.toolbar.setTitle(toolbarTitle);
        }
    }
    @NonNull
    public static ActivityAuthBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAuthBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityAuthBinding>inflate(inflater, com.pririlix.mobike.R.layout.activity_auth, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityAuthBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAuthBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, then goes through bind so the same tag check applies.
        return bind(inflater.inflate(com.pririlix.mobike.R.layout.activity_auth, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityAuthBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAuthBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root view of this layout must carry this exact tag; any other view, such as the root
        // of a different layout, throws here.
        if (!"layout/activity_auth_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAuthBinding(bindingComponent, view);
    }
}
