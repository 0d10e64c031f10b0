/*
 * Holds upgrade info: notes text, download link, update flag and version string.
 */
package com.evvitro.data

data class AppUpgradeResponse(val content:String, val download_url:String, val update:Boolean, val version:String)
