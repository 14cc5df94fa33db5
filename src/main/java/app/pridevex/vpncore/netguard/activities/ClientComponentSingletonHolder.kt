/*
 * Each call constructs a new ClientComponent; no instance is cached between calls.
 */
package app.pridevex.vpncore.netguard.activities

import unnamed.ClientComponent

object ClientComponentSingletonHolder : () -> ClientComponent {
    override fun invoke(): ClientComponent = ClientComponent()
}
