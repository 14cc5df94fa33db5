/*
 * Sets the verified flag on the base's current config, and does nothing when getConfig returns
 * null.
 */
package app.pridevex.vpncore.netguard.activities

class SetConfigFlagAction(
    private val base: OpenVPNClientBase,
    private val flag: Boolean,
) : () -> Unit {
    override fun invoke() {
        base.getConfig()?.setVerified(flag)
    }
}
