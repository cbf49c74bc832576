package app.bootstrap

/**
 * Switch of the HTTP DNS resolution (with FeatureFlags.enabled). Off: no HTTP DNS service is
 * reachable here, hosts go to the system resolver.
 */
object FeatureSwitch {
    @JvmStatic
    var isEnabled: Boolean = false
}
