/*
 * Binds the pledge_frag layout's views to public fields and switches one image between two
 * drawables based on a single boolean, isAuth. The constructor maps seven views out of the layout
 * by index, tags the root and marks everything dirty. setIsAuth and setVariable record a change in
 * mDirtyFlags and request a rebind. executeBindings then reads and clears those flags under the
 * object lock and picks the drawable. The static inflate and bind methods are the ways an instance
 * gets created.
 */
package com.pririlix.mobike.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririlix.mobike.BR;
import com.pririlix.mobike.R;

public class PledgeFragBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each number is a slot in the array that mapBindings fills, and the constructor reads
        // those same slots, so the two must stay in step; slots 0 and 1 hold the root LinearLayout
        // and the unnamed ImageView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.predge, 2);
        sViewsWithIds.put(R.id.phoneCheck, 3);
        sViewsWithIds.put(R.id.pledge_amount, 4);
        sViewsWithIds.put(R.id.recycler, 5);
        sViewsWithIds.put(R.id.pay_btn, 6);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    public final android.widget.Button payBtn;
    @NonNull
    public final android.widget.TextView phoneCheck;
    @NonNull
    public final android.widget.TextView pledgeAmount;
    @NonNull
    public final android.widget.ImageView predge;
    @NonNull
    public final android.support.v7.widget.RecyclerView recycler;
    @Nullable
    private boolean mIsAuth;

    /**
     * Bit 0x1 marks an isAuth change and 0x2 a full invalidation; starting at -1 sets every bit
     * until invalidateAll overwrites it.
     */
    private long mDirtyFlags = -1L;

    public PledgeFragBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Seven slots cover indexes 0 to 6, the highest index registered in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Tags are cleared on views that the binding found by their tag.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.payBtn = (android.widget.Button) bindings[6];
        this.phoneCheck = (android.widget.TextView) bindings[3];
        this.pledgeAmount = (android.widget.TextView) bindings[4];
        this.predge = (android.widget.ImageView) bindings[2];
        this.recycler = (android.support.v7.widget.RecyclerView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns instead of ORing, so a pending 0x1 is replaced by 0x2; the 0x3 mask
                // in executeBindings still treats that as dirty.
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
        if (BR.isAuth == variableId) {
            setIsAuth((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setIsAuth(boolean IsAuth) {
        this.mIsAuth = IsAuth;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding hear about isAuth changes even though the value is held here
        // as a plain field.
        notifyPropertyChanged(BR.isAuth);
        super.requestRebind();
    }
    public boolean getIsAuth() {
        return mIsAuth;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default :
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared together under the lock, so a setIsAuth that races
            // this pass sets 0x1 again and causes another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable mboundView1Drawable0 = null;
        android.graphics.drawable.Drawable mboundView1Drawable1 = null;
        boolean isAuth = mIsAuth;
        // Either an isAuth change (0x1) or a full invalidation (0x2) makes the image stale; 0x8 or
        // 0x4 then records which branch was taken.
        if ((dirtyFlags & 0x3L) != 0) {
            if (isAuth) {
                    dirtyFlags |= 0x8L;
            } else {
                    dirtyFlags |= 0x4L;
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {

                // Only one drawable is loaded per pass: isAuth true loads check_circle_green and
                // false loads points_grey.
                if (!isAuth) {
                    mboundView1Drawable0 = getDrawableFromResource(mboundView1, R.drawable.points_grey);
            }
            if (isAuth) {
                    mboundView1Drawable1 = getDrawableFromResource(mboundView1, R.drawable.check_circle_green);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView1, isAuth ? mboundView1Drawable1 : mboundView1Drawable0);
        }
    }

    @NonNull
    public static PledgeFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PledgeFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<PledgeFragBinding>inflate(inflater, R.layout.pledge_frag, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PledgeFragBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PledgeFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and then binds the result, unlike the overloads that take a root
        // ViewGroup.
        return bind(inflater.inflate(R.layout.pledge_frag, null, false), bindingComponent);
    }
    @NonNull
    public static PledgeFragBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PledgeFragBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose tag isn't this layout's root tag is rejected with a RuntimeException before
        // any field mapping happens.
        if (!"layout/pledge_frag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PledgeFragBinding(bindingComponent, view);
    }
}
