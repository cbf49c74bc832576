package app.portal.core.widget

import app.portal.core.contract.InteractiveContract

/**
 * 带标题和返回按钮头部的网页页面，标题跟随网页。
 */
interface HeaderBackView : InteractiveContract
