/*
 * Abstract data-binding class for the activity_update_pwd layout, giving typed final references to
 * its UBarView, guideline, two EditTexts, submit button and two TextViews. The inflate overloads
 * route to ViewDataBinding.inflateInternal with that layout id, and the bind overloads route to
 * ViewDataBinding.bind. Both fall back to DataBindingUtil's default component when none is passed.
 * The concrete subclass chosen by the library resolves the views and fills these fields. No
 * binding variables are declared.
 */
package com.evvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvitro.R;
import com.evvitro.util.widget.UBarView;

public abstract class ActivityUpdatePwdBinding extends ViewDataBinding {
  @NonNull
  public final UBarView UBarView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final EditText newPassword;

  @NonNull
  public final EditText oldPassword;

  @NonNull
  public final Button submitUpdatePwd;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView3;

  /**
   * Passes the component, root and local-field count to ViewDataBinding, then stores the views the
   * subclass has already resolved.
   */
  protected ActivityUpdatePwdBinding(Object _bindingComponent, View _root, int _localFieldCount,
      UBarView UBarView, Guideline guideline, EditText newPassword, EditText oldPassword,
      Button submitUpdatePwd, TextView textView, TextView textView3) {
    super(_bindingComponent, _root, _localFieldCount);
    this.UBarView = UBarView;
    this.guideline = guideline;
    this.newPassword = newPassword;
    this.oldPassword = oldPassword;
    this.submitUpdatePwd = submitUpdatePwd;
    this.textView = textView;
    this.textView3 = textView3;
  }

  @NonNull
  public static ActivityUpdatePwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so the deprecated four-argument overload does the work.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityUpdatePwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityUpdatePwdBinding>inflateInternal(inflater, R.layout.activity_update_pwd, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityUpdatePwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityUpdatePwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false for attachToRoot, so the returned root has no parent until
    // the caller adds it to a hierarchy.
    return ViewDataBinding.<ActivityUpdatePwdBinding>inflateInternal(inflater, R.layout.activity_update_pwd, null, false, component);
  }

  public static ActivityUpdatePwdBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityUpdatePwdBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view is the root of an inflated activity_update_pwd layout.
    return (ActivityUpdatePwdBinding)bind(component, view, R.layout.activity_update_pwd);
  }
}
