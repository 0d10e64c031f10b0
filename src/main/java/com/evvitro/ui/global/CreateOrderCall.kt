/*
 * Suspending wrapper that sends the order request through Req.apiRobot.createAliOrder and returns
 * its result.
 */
package com.evvitro.ui.global

import com.evvitro.data.order.request.CreateAliOrderBeanReq
import com.evvitro.net.Req

internal suspend fun createOrderCall(createAliOrderBean: CreateAliOrderBeanReq) =
    Req.apiRobot.createAliOrder(createAliOrderBean)
