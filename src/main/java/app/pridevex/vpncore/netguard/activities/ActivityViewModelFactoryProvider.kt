/*
 * Supplies the activity's default ViewModel factory through a no-argument function, reading it
 * from the activity on each call.
 */
package app.pridevex.vpncore.netguard.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider constructor(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
