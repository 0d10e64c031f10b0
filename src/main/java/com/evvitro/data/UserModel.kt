/*
 * ViewModel exposing login state as LiveData seeded from the stored preference: 0 when logged in,
 * otherwise 8.
 */
package com.evvitro.data

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvitro.App
import com.minovio.ext.getSpf

class UserModel : ViewModel() {

    var isLogin = MutableLiveData(if (App.getApp().getSpf().isLogin) 0 else 8)

    /**
     * Clears the persisted flag before emitting 8; uses setValue, so it must be called on the main
     * thread.
     */
    fun loginOut(){
        App.getApp().getSpf().isLogin = false
        isLogin.value = 8
    }

}
