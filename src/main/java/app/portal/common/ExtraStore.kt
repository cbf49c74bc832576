package app.portal.common

/**
 * These are process-wide mutable strings that start empty and are not persisted here.
 */
class ExtraStore {
    companion object ExtraStoreAccessor {
        var primaryExtra: String = ""
        var secondaryExtra: String = ""
    }
}
