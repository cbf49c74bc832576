package com.rallevex.portalmobile.http.bodyObject

/**
 * Body of POST /admin/role/switch.
 */
class SwitchRoleParamBody(val roleId: Int)
