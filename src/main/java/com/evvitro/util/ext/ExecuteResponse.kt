/*
 * Runs the error block unless the response code is exactly 200, inside a fresh coroutineScope that
 * ends only when the chosen block has finished.
 */
package com.evvitro.util.ext

import com.evvitro.data.base.UStoreData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun executeUStoreRes(
        response: UStoreData,
        successBlock: suspend CoroutineScope.() -> Unit,
        errorBlock: suspend CoroutineScope.() -> Unit
) {
    coroutineScope {
        if (response.code != 200) errorBlock() else successBlock()
    }
}
