// Stand-in for luyao.util.ktx.ext.permission (the request(...) DSL of the util-ktx library),
// written from this project's callers. It hands on to Android's runtime permission API through the
// activity's result registry, so the user's answer decides which branch runs:
// - all permissions already held, or granted in the prompt: onGranted;
// - some were refused before and the system advises a rationale: onShowRationale gets a
//   PermissionRequest whose retry() shows the prompt (without an onShowRationale the prompt shows
//   at once);
// - refused in the prompt: onNeverAskAgain when a refused permission may no longer be asked for
//   (no rationale advised after the refusal), else onDenied.
package luyao.util.ktx.ext.permission

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicInteger

/** Handed to onShowRationale: the permissions asked for, and retry() to show the prompt. */
class PermissionRequest internal constructor(val tags: List<String>, private val ask: () -> Unit) {
    fun retry() = ask()
}

class PermissionsCallbackDSL {
    internal var granted: () -> Unit = {}
    internal var denied: () -> Unit = {}
    internal var showRationale: ((PermissionRequest) -> Unit)? = null
    internal var neverAskAgain: () -> Unit = {}

    fun onGranted(action: () -> Unit) {
        granted = action
    }

    fun onDenied(action: () -> Unit) {
        denied = action
    }

    fun onShowRationale(action: (PermissionRequest) -> Unit) {
        showRationale = action
    }

    fun onNeverAskAgain(action: () -> Unit) {
        neverAskAgain = action
    }
}

private val requestKeys = AtomicInteger()

fun FragmentActivity.request(vararg permissions: String, callbacks: PermissionsCallbackDSL.() -> Unit) {
    val dsl = PermissionsCallbackDSL().apply(callbacks)
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) {
        dsl.granted()
        return
    }
    val rationale = dsl.showRationale
    if (rationale != null && missing.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
        rationale(PermissionRequest(permissions.toList()) { ask(missing, dsl) })
    } else {
        ask(missing, dsl)
    }
}

private fun FragmentActivity.ask(permissions: List<String>, dsl: PermissionsCallbackDSL) {
    var launcher: ActivityResultLauncher<Array<String>>? = null
    launcher = activityResultRegistry.register(
        "luyao.permission.request#" + requestKeys.getAndIncrement(),
        ActivityResultContracts.RequestMultiplePermissions()
    ) { answers ->
        launcher?.unregister()
        val refused = permissions.filter { answers[it] != true }
        when {
            refused.isEmpty() -> dsl.granted()
            // An empty answer means the prompt was interrupted, not answered.
            answers.isNotEmpty() && refused.any { !ActivityCompat.shouldShowRequestPermissionRationale(this, it) } ->
                dsl.neverAskAgain()
            else -> dsl.denied()
        }
    }
    launcher.launch(permissions.toTypedArray())
}
