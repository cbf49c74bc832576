/*
 * A single title callback; the argument is non-null, so callers must pass some text even when a
 * page has no title.
 */
package app.portal.core.contract

/**
 * 网页容器页面：接收网页的标题。
 */
interface InteractiveContract {
    fun setTitle(title: CharSequence)
}
