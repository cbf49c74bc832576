package com.rallevex.portalmobile.http.bodyObject

/**
 * Body of POST /account/mobile/code: the phone, encoded.
 */
class QueryCodeBody(val phone: String)
