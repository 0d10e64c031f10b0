/*
 * Concrete binding for activity_user_setting. mapBindings fills twelve slots: slot 0 is the root,
 * slots 1 and 2 are rlChangePassword and loginOut, which carry binding expressions, and slots 3 to
 * 11 are the views listed by id. Setting the user stores it, sets a dirty bit and requests a
 * rebind. executeBindings then reads the user's isLogin LiveData, observes it in local slot 0, and
 * applies its integer as the visibility of the logout button and the change-password row. A later
 * change to that LiveData goes through onFieldChange, which sets bit 0x1 so the next pass
 * reapplies the visibility.
 */
package com.evvitro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvitro.R;

public class ActivityUserSettingBindingImpl extends ActivityUserSettingBinding  {

    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only views without expressions are listed here. Numbering starts at 3 because slot 0 is
        // the root and slots 1 and 2 go to the two bound views.
        sViewsWithIds.put(R.id.rl_change_phone, 3);
        sViewsWithIds.put(R.id.loginStatus, 4);
        sViewsWithIds.put(R.id.imageView1, 5);
        sViewsWithIds.put(R.id.img_change_word, 6);
        sViewsWithIds.put(R.id.rl_user_agreement, 7);
        sViewsWithIds.put(R.id.img_people, 8);
        sViewsWithIds.put(R.id.rl_about_us, 9);
        sViewsWithIds.put(R.id.img_aboutus, 10);
        sViewsWithIds.put(R.id.checkout_waiter, 11);
    }

    public ActivityUserSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityUserSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0 for the isLogin LiveData registered in
        // executeBindings.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.Button) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[7]
            );
        // Clears the tags on the two bound views and the root once mapBindings has found them.
        this.loginOut.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rlChangePassword.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 marks a full invalidation. Because executeBindings tests the mask 0x7, this
                // forces the first pass even before any user is set.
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
        // 1 is the user variable's id. Any other id returns false so the caller knows the variable
        // was not set here.
        if (1 == variableId) {
            setUser((com.evvitro.data.UserModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setUser(@Nullable com.evvitro.data.UserModel User) {
        this.mUser = User;
        synchronized(this) {
            // Bit 0x2 records that the user reference changed.
            mDirtyFlags |= 0x2L;
        }
        // Tells property-change listeners that property 1, the user, changed. requestRebind then
        // schedules executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only observed field, holding the isLogin LiveData registered in
                // executeBindings.
                return onChangeUserIsLogin((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUserIsLogin(androidx.lifecycle.MutableLiveData<java.lang.Integer> UserIsLogin, int fieldId) {
        switch (fieldId) {
            // LiveData changes arrive with field id 0. Setting bit 0x1 and returning true lets the
            // base class schedule a rebind.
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
        synchronized(this) {
            // Taking and clearing the flags under the lock lets changes that arrive during the
            // pass set fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int userIsLoginInt0 = 0;
        com.evvitro.data.UserModel user = mUser;
        java.lang.Integer userIsLogin = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> userIsLoginLiveData = null;

        // The mask 0x7 covers a LiveData change (0x1), a user change (0x2) and full invalidation
        // (0x4), so any one of them recomputes the value.
        if ((dirtyFlags & 0x7L) != 0) {

                if (user != null) {
                    // read User.isLogin()
                    userIsLoginLiveData = user.isLogin();
                }
                // Runs even when the LiveData is null, so after setUser(null) or a new isLogin
                // instance, the old LiveData stops being observed.
                updateLiveDataRegistration(0, userIsLoginLiveData);

                if (userIsLoginLiveData != null) {
                    // read User.isLogin().getValue()
                    userIsLogin = userIsLoginLiveData.getValue();
                }

                // read safeUnbox(User.isLogin().getValue())
                userIsLoginInt0 = androidx.databinding.ViewDataBinding.safeUnbox(userIsLogin);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The integer goes straight to setVisibility, so isLogin should hold View.VISIBLE,
            // INVISIBLE or GONE (0, 4 or 8). For example, a value of 8 hides both views.
            this.loginOut.setVisibility(userIsLoginInt0);
            this.rlChangePassword.setVisibility(userIsLoginInt0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
