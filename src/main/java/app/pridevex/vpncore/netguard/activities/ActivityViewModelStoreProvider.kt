/*
 * Hands out the activity's ViewModelStore through a no-argument function, reading the store from
 * the activity on each call.
 */
package app.pridevex.vpncore.netguard.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider constructor(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
