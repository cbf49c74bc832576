package com.rallevex.portalmobile.http.bodyObject

/**
 * Body of POST /mconfig/portal/notification/popup/click: the pop-up clicked.
 */
class PopupClickBody(val popupId: Long)
