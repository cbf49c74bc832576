/*
 * Keeps the user detail in memory and in the "spf_user_repository" preferences under "detail",
 * while the token and user id live in PortalHeader. The constructor restores the saved JSON.
 * saveUser writes memory, header and preferences, and clear resets all three. isLoggedIn checks
 * only PortalHeader.
 */
package user.repository

import android.text.TextUtils
import app.bootstrap.AppConfig
import app.portal.common.AppContext
import com.alibaba.fastjson.JSON
import com.rallevex.portalmobile.entity.UserDetail
import com.rallevex.portalmobile.http.PortalHeader
import com.weltetia.sdk.jdcrashreport.JdCrashReport

class UserRepository {
    private var userDetail: UserDetail?

    init {
        //加载已登录用户
        val sp = AppContext.getPreferences("spf_user_repository")
        // An empty or unparsable stored value yields a blank UserDetail, so user is non-null from
        // construction until clear() runs.
        val json = sp?.getString("detail", "") ?: ""
        val user = if (json.isNotEmpty()) {
            try {
                JSON.parseObject(json, UserDetail::class.java)
            } catch (e: Exception) {
                UserDetail()
            }
        } else {
            UserDetail()
        }
        userDetail = user
    }

    val user: UserDetail?
        get() = userDetail

    fun isLoggedIn(): Boolean {
        val accessToken = PortalHeader.accessToken
        val userId = PortalHeader.userId
        // "1" is the token that clear() writes, so it counts as logged out, as does user id 0.
        return !TextUtils.isEmpty(accessToken) && !"1".equals(accessToken) && userId > 0L
    }

    /**
     * 清除用户数据
     */
    fun clear() {
        userDetail = null
        PortalHeader.setUser(0, "1", true)
        AppContext.getPreferences("spf_user_repository")?.edit()?.remove("detail")?.commit()
    }

    /**
     * AppConfig is reset before any user state changes. commit() writes the preferences
     * synchronously.
     */
    fun saveUser(userDetail: UserDetail, userToken: String) {
        //重置AppConfig
        AppConfig.instance.reset()

        // 与crash sdk 同步 userId
        JdCrashReport.updateUserId(userDetail.userId.toString())

        //保存用户
        this.userDetail = userDetail
        PortalHeader.setUser(userDetail.userId, userToken, true)
        AppContext.getPreferences("spf_user_repository")?.edit()?.putString("detail", JSON.toJSONString(userDetail))?.commit()
        JdCrashReport.updateUserId(userDetail.userId.toString());//与crash sdk 同步 userId
    }
}
