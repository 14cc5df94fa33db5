/*
 * Provides CreationExtras for ViewModel creation, using the caller's source when one is given and
 * the activity's defaults otherwise.
 */
package app.pridevex.vpncore.netguard.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasFallbackProvider constructor(
    private val fallback: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    /**
     * The fallback returns non-null extras, so the activity default is used only when no fallback
     * was passed.
     */
    override fun invoke(): CreationExtras = fallback?.invoke() ?: activity.defaultViewModelCreationExtras
}
