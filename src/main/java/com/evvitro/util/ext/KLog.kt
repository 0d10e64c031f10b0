/*
 * Adds to L a logJson extension whose body is empty, so calling it has no effect.
 */
package com.evvitro.util.ext

import com.norvetra.log.L

fun L.logJson() {

}
