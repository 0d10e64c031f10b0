/*
 * Holds a single mutable Int, imgId, for each banner entry.
 */
package com.evvitro.ui.home.adapter

data class BannerData(
    var imgId: Int)
