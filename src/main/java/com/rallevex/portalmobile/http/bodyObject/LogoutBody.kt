package com.rallevex.portalmobile.http.bodyObject

/**
 * Body of POST /account/logout: the token to forget.
 */
class LogoutBody(val token: String)
