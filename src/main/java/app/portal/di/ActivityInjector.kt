/*
 * Declares one injection entry point per activity type. AppComponent exposes an implementation as
 * activityInjector, and each method receives the activity instance it injects into.
 */
package app.portal.di

import com.rallevex.portalmobile.MainActivity
import com.rallevex.portalmobile.ui.activity.AboutPortalActivity
import com.rallevex.portalmobile.ui.activity.CompanyListActivity
import com.rallevex.portalmobile.ui.activity.LoginActivity
import com.rallevex.portalmobile.ui.activity.SwitchRoleActivity

interface ActivityInjector {
    fun injectSwitchRoleActivity(activity: SwitchRoleActivity)

    fun injectMainActivity(mainActivity: MainActivity)

    fun injectAboutPortalActivity(aboutPortalActivity: AboutPortalActivity)

    fun injectLoginActivity(loginActivity: LoginActivity)

    fun injectCompanyListActivity(companyListActivity: CompanyListActivity)
}
