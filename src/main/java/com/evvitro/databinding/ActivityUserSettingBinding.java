/*
 * Abstract data-binding class for the activity_user_setting layout. It exposes typed final
 * references to its RelativeLayout rows, image views, logout button and status text, plus one
 * bindable UserModel held in mUser. setUser is left to the generated subclass, which stores the
 * model and schedules a rebind, while getUser returns the stored model, which may be null. The
 * static inflate and bind overloads resolve the layout through ViewDataBinding and use the default
 * component when none is passed.
 */
package com.evvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvitro.R;
import com.evvitro.data.UserModel;

public abstract class ActivityUserSettingBinding extends ViewDataBinding {
  @Bindable
  protected UserModel mUser;

  @NonNull
  public final RelativeLayout checkoutWaiter;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imgAboutus;

  @NonNull
  public final ImageView imgChangeWord;

  @NonNull
  public final ImageView imgPeople;

  @NonNull
  public final Button loginOut;

  @NonNull
  public final TextView loginStatus;

  @NonNull
  public final RelativeLayout rlAboutUs;

  @NonNull
  public final RelativeLayout rlChangePassword;

  @NonNull
  public final RelativeLayout rlChangePhone;

  @NonNull
  public final RelativeLayout rlUserAgreement;

  /**
   * Receives views the subclass has already resolved. _localFieldCount tells the base class how
   * many observable slots to track, and the subclass passes 1 for the isLogin LiveData.
   */
  protected ActivityUserSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout checkoutWaiter, ImageView imageView1, ImageView imgAboutus,
      ImageView imgChangeWord, ImageView imgPeople, Button loginOut, TextView loginStatus,
      RelativeLayout rlAboutUs, RelativeLayout rlChangePassword, RelativeLayout rlChangePhone,
      RelativeLayout rlUserAgreement) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkoutWaiter = checkoutWaiter;
    this.imageView1 = imageView1;
    this.imgAboutus = imgAboutus;
    this.imgChangeWord = imgChangeWord;
    this.imgPeople = imgPeople;
    this.loginOut = loginOut;
    this.loginStatus = loginStatus;
    this.rlAboutUs = rlAboutUs;
    this.rlChangePassword = rlChangePassword;
    this.rlChangePhone = rlChangePhone;
    this.rlUserAgreement = rlUserAgreement;
  }

  /**
   * Implementations store the model, mark it dirty and request a rebind, so the views reflect it
   * on the next binding pass.
   */
  public abstract void setUser(@Nullable UserModel user);

  @Nullable
  public UserModel getUser() {
    // Returns whatever setUser last stored, or null before any call.
    return mUser;
  }

  @NonNull
  public static ActivityUserSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the deprecated overload with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityUserSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityUserSettingBinding>inflateInternal(inflater, R.layout.activity_user_setting, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityUserSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityUserSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and false for attachToRoot, so the caller must add the returned root to a
    // hierarchy.
    return ViewDataBinding.<ActivityUserSettingBinding>inflateInternal(inflater, R.layout.activity_user_setting, null, false, component);
  }

  public static ActivityUserSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityUserSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view is the root of an inflated activity_user_setting layout.
    return (ActivityUserSettingBinding)bind(component, view, R.layout.activity_user_setting);
  }
}
