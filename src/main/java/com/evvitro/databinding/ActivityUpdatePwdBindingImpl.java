/*
 * Concrete binding for activity_update_pwd. mapBindings resolves the ScrollView root and the seven
 * views with ids, and the private constructor casts them and hands them to the abstract parent.
 * There are no variables or observed fields, so setVariable, onFieldChange and executeBindings
 * never touch a view. The dirty flag only keeps hasPendingBindings and requestRebind consistent.
 */
package com.evvitro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvitro.R;

public class ActivityUpdatePwdBindingImpl extends ActivityUpdatePwdBinding  {

    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id maps to a slot in the bindings array. Slot 0 is the root, so these seven ids
        // fill slots 1 to 7, which is why mapBindings is given a size of 8.
        sViewsWithIds.put(R.id.UBarView, 1);
        sViewsWithIds.put(R.id.textView, 2);
        sViewsWithIds.put(R.id.oldPassword, 3);
        sViewsWithIds.put(R.id.textView3, 4);
        sViewsWithIds.put(R.id.newPassword, 5);
        sViewsWithIds.put(R.id.submitUpdatePwd, 6);
        sViewsWithIds.put(R.id.guideline, 7);
    }

    public ActivityUpdatePwdBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityUpdatePwdBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing observable is registered. Each cast must match
        // the slot given in sViewsWithIds, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (com.evvitro.util.widget.UBarView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[3]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // This sets the single flag so the first binding pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag, so any nonzero value means bindings are pending.
                mDirtyFlags = 0x1L;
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
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reads and clears the flags under the lock. With no expressions, nothing else is applied.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
