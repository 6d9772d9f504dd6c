package remoteconfig

/** Remote Config's rollouts interop: the crash reporter subscribes to rollout changes here. */
class RolloutsInterop {
    @Volatile var subscriberRegistered = false
        private set

    fun registerSubscriber() {
        subscriberRegistered = true
    }
}
