/*
 * Checks the workspace tab, the role picker and the company list against the server's role, system
 * and company data. The workspace is hosted in a bare FragmentActivity. A set adapter is taken as
 * the sign that a server list has arrived. laidOut measures and lays out each list at 1080 by 1920
 * so that row views exist before rows are read by text or by adapter position. After a switch, the
 * tests check what the screens show and what the server, shared preferences and ExtraStore keep.
 */
package com.rallevex.portalmobile.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.entity.event.SwitchCompanyEvent
import com.rallevex.portalmobile.ui.activity.CompanyListActivity
import com.rallevex.portalmobile.ui.activity.SwitchRoleActivity
import com.rallevex.portalmobile.ui.fragment.WorkSpaceFragment
import com.rallevex.portalmobile.view.DadaWebView
import com.rallevex.portalmobile.webview.ActivityWebView
import app.portal.common.ExtraStore
import app.portal.di.NetworkModule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.PortalStubServer

/** The workspace tab, the role picker and the company list. */
@RunWith(RobolectricTestRunner::class)
class WorkspaceTest : ScreensTestBase() {

    /**
     * commitNow attaches the fragment synchronously, and idle() runs its posted work before the
     * fragment is queried.
     */
    private fun workspace(): FragmentActivity {
        val host = open(FragmentActivity::class.java)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, WorkSpaceFragment()).commitNow()
        idle()
        return host
    }

    /**
     * EXACTLY specs fix the list's size regardless of its content. Laying out again on every call
     * picks up rows from newly arrived adapter data.
     */
    private fun laidOut(list: RecyclerView): RecyclerView {
        val spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
        list.measure(spec, View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    /** The texts of the rows the list shows (each row's first TextView). */
    private fun rows(list: RecyclerView, id: Int): List<String> = laidOut(list).let {
        (0 until it.childCount).mapNotNull { i -> it.getChildAt(i).findViewById<TextView>(id)?.text?.toString() }
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position without a laid-out row, and the
     * !! then fails the test.
     */
    private fun row(list: RecyclerView, position: Int): View =
        laidOut(list).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun workspaceShowsTheRolesSystemsWithIconsAndOpensOneInTheWebPage() {
        loggedIn()
        val host = workspace()
        val list = host.findViewById<RecyclerView>(R.id.rv_work_space)
        // The adapter is set once the server's systems have arrived, so a null adapter means the
        // data is still loading.
        waitUntil("systems") { list.adapter != null }
        assertEquals("店长", host.findViewById<TextView>(R.id.tv_role_name).text.toString())
        // Rows appear in the order the server lists the role's systems.
        assertEquals(listOf("门店巡检", "排班管理"), rows(list, R.id.iv_item_work_space_name))
        val icon = row(list, 1).findViewById<ImageView>(R.id.iv_item_work_space_icon)
        // Icons load asynchronously, so the test waits until the image view has a drawable.
        waitUntil("icon") { icon.drawable != null }

        row(list, 1).performClick()
        val page = waitForStart(ActivityWebView::class.java)
        val url = page.getStringExtra("extras_url")!!
        // The page address is portalHost, then "/app#", then the system's route.
        assertEquals(NetworkModule.portalHost + "/app#/h5/inspect", url)
        // the shell at /app and the route it shows
        assertTrue(java.net.URL(url).readText().contains("location.hash"))
        // substringAfter('#') leaves "/h5/inspect", which is fetched from the host directly to
        // check the route's own page.
        assertTrue(java.net.URL(NetworkModule.portalHost + url.substringAfter('#')).readText().contains("每日门店巡检"))
    }

    @Test
    fun switchingRoleIsKeptByServerAndAppAndReloadsTheWorkspace() {
        loggedIn()
        val host = workspace()
        val list = host.findViewById<RecyclerView>(R.id.rv_work_space)
        waitUntil("systems") { list.adapter != null }
        click(host.findViewById(R.id.switch_group))

        val picker = open(SwitchRoleActivity::class.java, waitForStart(SwitchRoleActivity::class.java))
        val roles = picker.findViewById<RecyclerView>(R.id.roleRecycler)
        waitUntil("roles") { roles.adapter != null }
        // The picker lists both of the user's roles, with the current role first.
        assertEquals(listOf("店长", "区域经理"), rows(roles, R.id.tv_item_switch_role_name))
        // Selects the second role; nothing is kept until confirmButton is clicked.
        row(roles, 1).performClick()
        click(picker.findViewById(R.id.confirmButton))

        // The workspace reloads on its own after the switch, so the test waits for both the new
        // role name and its single system.
        waitUntil("the new role's systems") { host.findViewById<TextView>(R.id.tv_role_name).text.toString() == "区域经理" &&
                rows(host.findViewById(R.id.rv_work_space), R.id.iv_item_work_space_name) == listOf("区域看板") }
        // The server keeps role 2 for user 1001, and the app stores the same id as the string "2".
        assertEquals(2, server.user(1001).getIntValue("role"))
        assertEquals("2", app.getSharedPreferences("s_local_role", Context.MODE_PRIVATE).getString("local_role_id", null))
        assertEquals("2", ExtraStore.primaryExtra)
        // The picker closes itself after the switch.
        assertTrue(picker.isFinishing)
    }

    @Test
    fun emptyListsFromTheServerShowTheEmptyView() {
        loggedIn()
        // Both routes are replaced before the fragment opens, so its first load already gets empty
        // arrays.
        server.route("GET", "/admin/role/list") { PortalStubServer.ok(com.alibaba.fastjson.JSONArray()) }
        server.route("GET", "/admin/system/list") { PortalStubServer.ok(com.alibaba.fastjson.JSONArray()) }
        val host = workspace()
        waitUntil("empty view") { host.findViewById<View>(R.id.ll_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, host.findViewById<View>(R.id.rv_work_space).visibility)
        // With no roles, the role name is left empty rather than keeping a previous value.
        assertEquals("", host.findViewById<TextView>(R.id.tv_role_name).text.toString())
    }

    @Test
    fun companyListFromTheWebPageSwitchesCompanyAndTheOpenPageReloads() {
        loggedIn()
        val page = open(ActivityWebView::class.java, ActivityWebView.launchIntent(app, server.url() + "/h5/inspect"))
        val web = page.findViewById<DadaWebView>(R.id.container_webview)
        // The bridge is the object registered with the WebView under "PortalApp". postMessage is
        // called reflectively on its runtime class.
        val bridge = shadowOf(web).getJavascriptInterface("PortalApp")
        // params is JSON text nested as a string inside the outer message.
        val message = JSONObject().put("name", "toNativePage").put("params", JSONObject().put("url", "/company/page").toString())
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, message.toString())

        val companies = open(CompanyListActivity::class.java, waitForStart(CompanyListActivity::class.java))
        val list = companies.findViewById<RecyclerView>(R.id.companyList)
        waitUntil("companies") { list.adapter != null }
        assertEquals("华东分公司", text(companies, R.id.currentCompanyName))
        assertEquals(listOf("华东分公司", "华南分公司"), rows(list, R.id.tv_item_company_name))
        // Records the WebView's reload count before the switch, so exactly one more reload can be
        // checked.
        val reloads = shadowOf(web).reloadInvocations
        var posted: SwitchCompanyEvent? = null
        // EventBus delivers to the @Subscribe method of this anonymous object, which keeps the
        // last SwitchCompanyEvent.
        val listener = object { @org.greenrobot.eventbus.Subscribe fun on(e: SwitchCompanyEvent) { posted = e } }
        org.greenrobot.eventbus.EventBus.getDefault().register(listener)
        row(list, 1).performClick()

        // The list finishes after the switch, and the listener is removed so it does not outlive
        // this test.
        waitUntil("switch") { companies.isFinishing }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(listener)
        assertNotNull(posted)
        assertEquals(12, server.user(1001).getIntValue("company"))
        assertEquals("12", ExtraStore.secondaryExtra)
        // The open web page reloaded once because of the company switch.
        assertEquals(reloads + 1, shadowOf(web).reloadInvocations)
    }
}
