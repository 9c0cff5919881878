/*
 * Binds the main screen's layout to a User and a needSafetyFee flag, turning them into the
 * visibility of four views: the unlock and in-use buttons, the instruction bar and the safety-fee
 * bar. Setters and user property notifications only set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the lock and recomputes only the
 * visibilities whose inputs changed. The user is observed through local field slot 0, so its
 * notifying setters reach onChangeUser through onFieldChange. The remaining views are exposed as
 * public fields.
 */
package com.pririlix.mobike.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pririlix.mobike.BR;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;

/**
 * Data binding for the activity_main layout: the user's order, deposit and safety fee decide
 * which of the unlock/using buttons and the two notice bars show.
 */
public class ActivityMainBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps view ids to their slots in the bindings array. These views have ids but no
        // expressions, so they are found by id rather than by a binding tag.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bn_usercenter, 5);
        sViewsWithIds.put(R.id.bn_events, 6);
        sViewsWithIds.put(R.id.bn_recharge, 7);
        sViewsWithIds.put(R.id.user_head, 8);
        sViewsWithIds.put(R.id.usercenter, 9);
        sViewsWithIds.put(R.id.journey, 10);
        sViewsWithIds.put(R.id.wallet, 11);
        sViewsWithIds.put(R.id.invite, 12);
        sViewsWithIds.put(R.id.guide, 13);
        sViewsWithIds.put(R.id.about_us, 14);
    }
    /**
     * These hold the current values of the two layout variables; they are read only inside
     * executeBindings, after the dirty bits are taken.
     */
    private User mUser;
    private boolean mNeedSafetyFee;

    /**
     * Bit 0x1 marks a new user (or all of its properties changed), 0x2, 0x4 and 0x8 the user's
     * orderId, deposit and safetyFee, 0x10 needSafetyFee, and 0x20 means invalidate all.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    public final android.widget.TextView aboutUs;
    @NonNull
    public final android.widget.TextView bnEvents;
    @NonNull
    public final android.widget.TextView bnInstruction;
    @NonNull
    public final android.widget.TextView bnRecharge;
    @NonNull
    public final android.widget.TextView bnSafe;
    @NonNull
    public final android.widget.Button bnUnlock;
    @NonNull
    public final android.widget.TextView bnUsercenter;
    @NonNull
    public final android.widget.Button bnUsing;
    @NonNull
    public final android.widget.TextView guide;
    @NonNull
    public final android.widget.TextView invite;
    @NonNull
    public final android.widget.TextView journey;
    @NonNull
    public final com.pririlix.mobike.widget.CircleImageView userHead;
    @NonNull
    public final android.widget.TextView usercenter;
    @NonNull
    public final android.widget.TextView wallet;


    public ActivityMainBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // The 1 is the number of observable slots the base class keeps, matching the single user
        // slot used by updateRegistration(0, ...).
        super(bindingComponent, root, 1);
        // 15 slots: 0 is the root, 1 to 4 the views bound by expressions (tags binding_1 to
        // binding_4, cleared below), 5 to 14 the views MainActivity uses, from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.aboutUs = (android.widget.TextView) bindings[14];
        this.bnEvents = (android.widget.TextView) bindings[6];
        this.bnInstruction = (android.widget.TextView) bindings[3];
        // Clearing the binding tag on each expression-bound view frees the tag once mapping has
        // found the view.
        this.bnInstruction.setTag(null);
        this.bnRecharge = (android.widget.TextView) bindings[7];
        this.bnSafe = (android.widget.TextView) bindings[4];
        this.bnSafe.setTag(null);
        this.bnUnlock = (android.widget.Button) bindings[1];
        this.bnUnlock.setTag(null);
        this.bnUsercenter = (android.widget.TextView) bindings[5];
        this.bnUsing = (android.widget.Button) bindings[2];
        this.bnUsing.setTag(null);
        root.setTag(null);
        this.guide = (android.widget.TextView) bindings[13];
        this.invite = (android.widget.TextView) bindings[12];
        this.journey = (android.widget.TextView) bindings[10];
        this.userHead = (com.pririlix.mobike.widget.CircleImageView) bindings[8];
        this.usercenter = (android.widget.TextView) bindings[9];
        this.wallet = (android.widget.TextView) bindings[11];
        // Stores this binding on the root, so the binding can later be looked up from the view.
        setRootTag(root);
        // Starting with every bit dirty makes the first executeBindings compute and apply all four
        // visibilities before any variable is set. With a null user, it shows unlock and the
        // instruction bar and hides the in-use button and the safety bar.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough here, because 0x20 alone matches all
                // three masks in executeBindings.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including an unprocessed 0x20, means executeBindings still has work to
            // do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids not handled here return false, so the caller knows the layout has no such variable.
        // For needSafetyFee the value must be a non-null Boolean, because it is unboxed.
        if (BR.user == variableId) {
            setUser((User) variable);
        }
        else if (BR.needSafetyFee == variableId) {
            setNeedSafetyFee((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setUser(@Nullable User User) {
        // Slot 0 observes the user, so its @Bindable setters reach onFieldChange.
        updateRegistration(0, User);
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // The binding itself is observable, so listeners on BR.user learn of the swap.
        // requestRebind then schedules executeBindings rather than running it at once.
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }
    public void setNeedSafetyFee(boolean NeedSafetyFee) {
        // needSafetyFee is only stored, not observed; its 0x10 bit makes the next pass recompute
        // the safety bar.
        this.mNeedSafetyFee = NeedSafetyFee;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.needSafetyFee);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered slot, so any other id does not belong to this binding and
        // returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeUser((User) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUser(User User, int fieldId) {
        // Only the properties the expressions read re-dirty the binding; the balance is shown by
        // MainActivity itself.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true tells the base class that the change matters, and the base class then
            // requests a rebind.
            return true;
        }
        else if (fieldId == BR.orderId) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.deposit) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.safetyFee) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the bits together under the lock means a change that arrives
            // during this pass sets fresh bits. That change is handled by the next pass rather
            // than lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        User user = mUser;
        boolean needSafetyFee = mNeedSafetyFee;
        java.lang.String userOrderId = null;
        boolean noOrder = false;
        boolean userDeposit = false;
        boolean userVerified = false;
        double userSafetyFee = 0.0;
        // These defaults are used only when their block is skipped, and in that case the matching
        // setVisibility below is skipped too.
        int unlockVisibility = 0;
        int usingVisibility = 0;
        int instructionVisibility = 0;
        int safeVisibility = 0;

        // Mask 0x23: user, user.orderId or all. A null user has no order.
        if ((dirtyFlags & 0x23L) != 0) {

                if (user != null) {
                    // read user.orderId
                    userOrderId = user.getOrderId();
                }
                // TextUtils.isEmpty(user.orderId)
                noOrder = android.text.TextUtils.isEmpty(userOrderId);
                // noOrder ? View.VISIBLE : View.GONE, and the reverse for bn_using
                unlockVisibility = ((noOrder) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // For example, an orderId of "" or null gives noOrder true, so bn_unlock is
                // VISIBLE and bn_using is GONE; an orderId of "A1" gives the reverse.
                usingVisibility = ((noOrder) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Mask 0x25: user, user.deposit or all; verified is read with them.
        if ((dirtyFlags & 0x25L) != 0) {

                // For example, deposit true with verified false still shows bn_instruction; only
                // deposit and verified both true hide it.
                if (user != null) {
                    // read user.deposit
                    userDeposit = user.isDeposit();
                    // read user.verified
                    userVerified = user.isVerified();
                }
                // !user.deposit || !user.verified ? View.VISIBLE : View.GONE
                instructionVisibility = ((!userDeposit || !userVerified) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Mask 0x39: user, user.safetyFee, needSafetyFee or all.
        if ((dirtyFlags & 0x39L) != 0) {

                // For example, needSafetyFee true with safetyFee 0.0 shows bn_safe, while a fee of
                // 20 hides it. With a null user the fee reads as 0, so the flag alone decides.
                if (user != null) {
                    // read user.safetyFee
                    userSafetyFee = user.getSafetyFee();
                }
                // needSafetyFee && user.safetyFee == 0 ? View.VISIBLE : View.GONE
                safeVisibility = ((needSafetyFee && userSafetyFee == 0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Each view is touched only when its own mask matched, so a deposit change (bit 0x4)
        // leaves the unlock and safety views as they are.
        if ((dirtyFlags & 0x23L) != 0) {
            this.bnUnlock.setVisibility(unlockVisibility);
            this.bnUsing.setVisibility(usingVisibility);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            this.bnInstruction.setVisibility(instructionVisibility);
        }
        if ((dirtyFlags & 0x39L) != 0) {
            this.bnSafe.setVisibility(safeVisibility);
        }
    }
    @NonNull
    public static ActivityMainBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the activity_main layout tag.
        if (!"layout/activity_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityMainBinding(bindingComponent, view);
    }
}
