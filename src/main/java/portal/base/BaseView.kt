package portal.base

/**
 * Marker type that bounds the view a presenter can hold.
 */
interface BaseView
