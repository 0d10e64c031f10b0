// Stands in for the app's DataBinderMapperImpl that the data binding compiler generates: maps each
// data-binding layout to its binding class, checking the root view's "layout/<name>_0" tag.
package com.evvitro;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evvitro.databinding.ActivityUpdatePwdBindingImpl;
import com.evvitro.databinding.ActivityUserSettingBindingImpl;

/**
 * Returns null for layouts it does not know, so the outer mapper can ask the next module.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A known layout whose root view tag does not match throws rather than returning null, so
        // a wrong or missing tag fails at once.
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_update_pwd) {
            if ("layout/activity_update_pwd_0".equals(tag)) {
                return new ActivityUpdatePwdBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_update_pwd is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_user_setting) {
            if ("layout/activity_user_setting_0".equals(tag)) {
                return new ActivityUserSettingBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_user_setting is invalid. Received: " + tag);
        }
        return null;
    }
}
