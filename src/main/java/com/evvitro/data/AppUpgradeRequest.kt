/*
 * Carries an app type and version; the type defaults to a fixed identifier.
 */
package com.evvitro.data

data class AppUpgradeRequest(val app_type :String = "android-ubake" , val app_version:String)
