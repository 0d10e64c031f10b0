/*
 * Requests upgrade information from the server, reporting the fixed app version 1131.
 */
package com.evvitro

import com.evvitro.data.AppUpgradeRequest
import com.evvitro.net.Req

internal class UpdateRequest {
    suspend fun run() = Req.apiRobot.appUpgrade(
        AppUpgradeRequest(
            app_version = "1131"
        )
    )

}
