/*
 * Each call constructs and returns a new ClientComponent, so callers never share an instance.
 */
package app.pridevex.vpncore.netguard.activities

import unnamed.ClientComponent

object ClientComponentFactory : () -> ClientComponent {
    override fun invoke(): ClientComponent = ClientComponent()
}
