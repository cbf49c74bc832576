package com.rallevex.portalmobile.http.bodyObject

/**
 * Body of the face check: the uploaded face photo, the face token and the user.
 */
class FaceParamBody(val faceUrl: String?, val token: String?, val userId: String)
