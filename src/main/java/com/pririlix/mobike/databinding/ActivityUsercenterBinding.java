/*
 * Shows one User on the user-center screen: nickname, sex label, mobile number, a verification
 * status text and a verified icon. setUser registers the user as observable field 0 and sets dirty
 * bit 0x1, invalidateAll uses 0x2, and either bit makes executeBindings recompute all five views
 * from a single snapshot of the user. A null user is allowed and falls back to defaults for every
 * value. The public layout fields (auth, logout, nickname, phone, sex, toolbar, userHead) are
 * exposed as plain views and no expression writes to them.
 */
package com.pririlix.mobike.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pririlix.mobike.BR;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;

/**
 * Data binding for the activity_usercenter layout.
 */
public class ActivityUsercenterBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-based slots 6 to 12; slots 0 to 5 are the root and the five expression-bound views, which
     * are found without ids.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.user_head, 7);
        sViewsWithIds.put(R.id.nickname, 8);
        sViewsWithIds.put(R.id.sex, 9);
        sViewsWithIds.put(R.id.phone, 10);
        sViewsWithIds.put(R.id.auth, 11);
        sViewsWithIds.put(R.id.logout, 12);
    }
    private User mUser;

    /**
     * All bits set until the constructor's invalidateAll resets the value to 0x2.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    public final android.widget.LinearLayout auth;
    @NonNull
    public final android.widget.Button logout;
    /**
     * The private views are written only by executeBindings; callers reach the containers, not
     * these text and image views.
     */
    private final android.widget.LinearLayout contentLayout;
    @NonNull
    private final android.widget.TextView nicknameText;
    @NonNull
    private final android.widget.TextView sexText;
    @NonNull
    private final android.widget.TextView mobileText;
    @NonNull
    private final android.widget.TextView authStatusText;
    @NonNull
    private final android.widget.ImageView verifiedIcon;
    @NonNull
    public final android.widget.LinearLayout nickname;
    @NonNull
    public final android.widget.LinearLayout phone;
    @NonNull
    public final android.widget.LinearLayout sex;
    @NonNull
    public final android.support.v7.widget.Toolbar toolbar;
    @NonNull
    public final com.pririlix.mobike.widget.CircleImageView userHead;


    public ActivityUsercenterBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // The 1 is the number of observable slots and matches the single slot 0 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 1);
        // 13 slots, indices 0 to 12; the casts below depend on each index holding the matching
        // view type.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.auth = (android.widget.LinearLayout) bindings[11];
        this.logout = (android.widget.Button) bindings[12];
        this.contentLayout = (android.widget.LinearLayout) bindings[0];
        this.contentLayout.setTag(null);
        this.nicknameText = (android.widget.TextView) bindings[1];
        this.nicknameText.setTag(null);
        this.sexText = (android.widget.TextView) bindings[2];
        this.sexText.setTag(null);
        this.mobileText = (android.widget.TextView) bindings[3];
        this.mobileText.setTag(null);
        this.authStatusText = (android.widget.TextView) bindings[4];
        this.authStatusText.setTag(null);
        this.verifiedIcon = (android.widget.ImageView) bindings[5];
        this.verifiedIcon.setTag(null);
        this.nickname = (android.widget.LinearLayout) bindings[8];
        this.phone = (android.widget.LinearLayout) bindings[10];
        this.sex = (android.widget.LinearLayout) bindings[9];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[6];
        this.userHead = (com.pririlix.mobike.widget.CircleImageView) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 falls inside the 0x3 mask, so every expression is recomputed even when no
                // user has been set.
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
        // Any other id returns false.
        if (BR.user == variableId) {
            // The value is cast to User, so a different type throws ClassCastException; null
            // passes and makes the views show defaults.
            setUser((User) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setUser(@Nullable User User) {
        // Registers the new user in slot 0, so that user's change notifications arrive in
        // onFieldChange with localFieldId 0.
        updateRegistration(0, User);
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }
    @Nullable
    public User getUser() {
        return mUser;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only slot, so every other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeUser((User) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUser(User User, int fieldId) {
        // BR._all means "all properties changed". Only that id
        // re-dirties the binding, so a notification for a single named property does not refresh
        // these views.
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Uses the same bit as setUser, so a whole-object notification refreshes
                    // exactly what a new user would.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock so a setUser during the bind keeps its bit for the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stand when the user is null: sex 0, not verified, and null nickname and
        // mobile text.
        int userSex = 0;
        int verifiedIconVisibility = 0;
        boolean userSex0 = false;
        boolean userSex1 = false;
        java.lang.String otherSexLabel = null;
        com.pririlix.mobike.bean.User user = mUser;
        boolean userVerified = false;
        java.lang.String userNickname = null;
        java.lang.String authStatus = null;
        java.lang.String userMobile = null;
        java.lang.String sexLabel = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null user the views show no nickname or mobile, the not_verified text, a
                // visible icon, and the sex-0 label, because userSex stays 0.
                if (user != null) {
                    // read user.verified
                    userVerified = user.isVerified();
                    // read user.mobile
                    userMobile = user.getMobile();
                    // read user.nickname
                    userNickname = user.getNickname();
                    // read user.sex
                    userSex = user.getSex();
                }
                // Two bits per branch because two expressions, icon visibility and status text,
                // depend on verified; these branch bits are not read again.
                if ((dirtyFlags & 0x3L) != 0) {
                    if(userVerified) {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    } else {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x40L;
                    }
                }


                // user.verified ? View.GONE : View.VISIBLE
                verifiedIconVisibility = ((userVerified) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // user.verified ? auth_user : not_verified
                authStatus = ((userVerified) ? (authStatusText.getResources().getString(R.string.auth_user)) : (authStatusText.getResources().getString(R.string.not_verified)));
                    // read user.sex == 0
                    userSex0 = (userSex) == (0);


                // 0x8 means sex is 0 and the second comparison is skipped; 0x4 means it must also
                // be tested against 1.
                if((dirtyFlags & 0x3L) != 0) {
                    if(userSex0) {
                            dirtyFlags |= 0x8L;
                    } else {
                            dirtyFlags |= 0x4L;
                    }
                }
        }
        // Reached only when sex is not 0; e.g. sex 2 sets 0x4, userSex1 is false, 0x100 is set and
        // the label becomes the second literal below.
        if ((dirtyFlags & 0x4L) != 0) {

                    // read user.sex == 1
                    userSex1 = (userSex) == (1);
                if((dirtyFlags & 0x4L) != 0) {
                    if(userSex1) {
                            dirtyFlags |= 0x200L;
                    } else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // user.sex == 1 ? female : not set
                    otherSexLabel = ((userSex1) ? ("\u5973") : ("\u672a\u8bbe\u7f6e"));
        }

        // Any sex value other than 0 or 1, such as -1 or 2, falls through to the non-1 literal
        // chosen above.
        if ((dirtyFlags & 0x3L) != 0) {
                // user.sex == 0 ? male : otherSexLabel
                sexLabel = ((userSex0) ? ("\u7537") : (otherSexLabel));
        }
        // All five views are written together whenever any change is pending, even if only one
        // value differs.
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nicknameText, userNickname);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.sexText, sexLabel);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mobileText, userMobile);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.authStatusText, authStatus);
            this.verifiedIcon.setVisibility(verifiedIconVisibility);
        }
    }
    @NonNull
    public static ActivityUsercenterBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityUsercenterBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil with the given parent and attach choice.
        return android.databinding.DataBindingUtil.<ActivityUsercenterBinding>inflate(inflater, com.pririlix.mobike.R.layout.activity_usercenter, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityUsercenterBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityUsercenterBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, then goes through bind so the tag check below applies.
        return bind(inflater.inflate(com.pririlix.mobike.R.layout.activity_usercenter, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityUsercenterBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityUsercenterBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a view inflated from this layout carries this tag; any other view throws here
        // before any fields are mapped.
        if (!"layout/activity_usercenter_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityUsercenterBinding(bindingComponent, view);
    }
}
