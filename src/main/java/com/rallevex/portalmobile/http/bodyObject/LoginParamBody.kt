package com.rallevex.portalmobile.http.bodyObject

/**
 * Body of POST /account/login: login type (2: SMS code), phone, password (none for a code) and the SMS code.
 */
class LoginParamBody(val loginType: Int, val phone: String, val password: String?, val code: String)
