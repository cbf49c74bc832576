package com.rallevex.portalmobile.http.bodyObject

/**
 * Body of POST /admin/company/switch.
 */
class SwitchCompanyParamBody(val companyId: Int)
