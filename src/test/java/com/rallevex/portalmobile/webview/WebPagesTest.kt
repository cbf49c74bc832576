/*
 * Drives the portal's web screens under Robolectric and checks them through the shadow WebView.
 * Each test opens a screen with a URL from the server set up by ScreensTestBase, then reads what
 * the WebView was told to load, which clients and JavaScript objects it got, and which activities
 * or downloads followed. setUp logs in first, so every screen finds a user, and the token it
 * returns is what the header check compares against. Callbacks a page would fire, such as link
 * taps, titles, downloads and file choosers, are invoked straight on the shadow's clients, so no
 * page content has to run.
 */
package com.rallevex.portalmobile.webview

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.ui.ScreensTestBase
import com.rallevex.portalmobile.ui.fragment.MessageFragment
import com.rallevex.portalmobile.view.DadaWebView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.rallevex.portalmobile.ui.idle

/**
 * The web page screens as a user reaches them: pages load with the user's headers, links, back,
 * downloads and the file chooser.
 */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest : ScreensTestBase() {
    /**
     * Session token from loggedIn(); the first test expects it unchanged in the "user-token"
     * header.
     */
    private lateinit var token: String

    @Before
    fun setUp() {
        token = loggedIn()
    }

    /**
     * Both ActivityWebView and ActivityWebViewWithHeaderBack are expected to hold their page in
     * the view with id container_webview, so one lookup serves every test.
     */
    private fun webView(activity: Activity): DadaWebView = activity.findViewById(R.id.container_webview)

    @Test
    fun systemPageOpensWithTheUsersHeaders() {
        val url = server.url() + "/app#/h5/inspect"
        val activity = open(ActivityWebView::class.java, ActivityWebView.launchIntent(app, url))

        val web = shadowOf(webView(activity))
        // The URL must reach loadUrl unchanged, hash part included, together with the extra
        // headers read below.
        assertEquals(url, web.lastLoadedUrl)
        assertEquals(token, web.lastAdditionalHttpHeaders["user-token"])
        assertEquals("1001", web.lastAdditionalHttpHeaders["user-id"])
        // Both bridge names must be registered; the download test later calls into the "Android"
        // object.
        assertNotNull(web.getJavascriptInterface("PortalApp"))
        assertNotNull(web.getJavascriptInterface("Android"))
    }

    @Test
    fun blankTargetFromMessagePageOpensHeaderBackScreenWhereBackWalksHistoryFirst() {
        // A bare FragmentActivity is enough to host the message page, which is the single instance
        // held by MessageFragment.customWebViewFragment.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val messagePage = MessageFragment.customWebViewFragment
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, messagePage).commitNow()
        idle()
        val link = server.url() + "/h5/notice/501?_target=_blank"
        val web = messagePage.webView
        // Before any link is followed, the page sits on a URL ending in /activity/center.
        assertTrue(web.url!!.endsWith("/activity/center"))

        // Returning true means the message page's own WebView does not load the link. Because of
        // the "_target=_blank" query, it starts a new screen instead, and that screen's class and
        // "extras_url" extra are checked next.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        val started = nextStarted()!!
        assertEquals(ActivityWebViewWithHeaderBack::class.java.name, started.component!!.className)
        assertEquals(link, started.getStringExtra("extras_url"))

        val screen = open(ActivityWebViewWithHeaderBack::class.java, started)
        assertEquals(link, shadowOf(webView(screen)).lastLoadedUrl)
        shadowOf(webView(screen)).webChromeClient.onReceivedTitle(webView(screen), "通知详情")
        assertEquals("通知详情", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        // While history is available, the first back press goes back once in the page and leaves
        // the screen open; once history is empty, the next press finishes the screen.
        shadowOf(webView(screen)).setCanGoBack(true)
        screen.onBackPressed()
        assertEquals(1, shadowOf(webView(screen)).goBackInvocations)
        assertFalse(screen.isFinishing)
        shadowOf(webView(screen)).setCanGoBack(false)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun downloadLinkGoesToDownloadManagerAndBlobIsSavedThroughAndroidBridge() {
        val activity = open(ActivityWebView::class.java, ActivityWebView.launchIntent(app, server.url() + "/h5/report"))
        val web = shadowOf(webView(activity))

        web.downloadListener.onDownloadStart(server.url() + "/files/%E5%91%A8%E6%8A%A5.pdf", "ua", "", "application/pdf", 10)
        val manager = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, manager.requestCount)
        // Exactly one of request ids 0 and 1 must hold the queued request, so the check does not
        // depend on where the DownloadManager shadow starts numbering.
        val request = shadowOf((0L..1L).mapNotNull { manager.getRequest(it) }.single())
        assertEquals(Uri.parse(server.url() + "/files/%E5%91%A8%E6%8A%A5.pdf"), request.uri)
        // The title comes from the URL's last path segment, percent-decoded.
        assertEquals("周报.pdf", request.title.toString())

        // a stray "%" in the last segment can't be decoded: the file is still queued, under "portal"
        web.downloadListener.onDownloadStart(server.url() + "/files/100%.pdf", "ua", "", "application/pdf", 10)
        assertEquals(2, manager.requestCount)
        // Scanning ids 0 to 2 and taking the last one found picks the second request.
        val odd = shadowOf((0L..2L).mapNotNull { manager.getRequest(it) }.last())
        assertEquals(Uri.parse(server.url() + "/files/100%.pdf"), odd.uri)
        assertEquals("portal", odd.title.toString())

        // A blob: URL goes to neither DownloadManager nor a plain page load: the screen runs a
        // javascript: URL that names the blob, so the page can read it.
        web.downloadListener.onDownloadStart("blob:" + server.url() + "/5c1e", "ua", "", "text/plain", 5)
        assertTrue(web.lastLoadedUrl.startsWith("javascript:"))
        assertTrue(web.lastLoadedUrl.contains("blob:" + server.url() + "/5c1e"))
        // what the script hands back to the "Android" object once the page has read the blob
        val android = web.getJavascriptInterface("Android")
        // The bridge object comes back untyped from the shadow, so its method is found and called
        // by reflection. It is given a data URL whose base64 payload must be written out as
        // "hello".
        val saved = android.javaClass.getMethod("getBase64FromBlobData", String::class.java, String::class.java)
            .invoke(android, "data:text/plain;base64,aGVsbG8=", "text/plain") as String
        assertEquals("hello", File(saved).readText())
        // The saved file lands directly in the app's external Downloads directory.
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), File(saved).parentFile)
    }

    @Test
    fun fileChooserResultReachesThePage() {
        val activity = open(ActivityWebView::class.java, ActivityWebView.launchIntent(app, server.url() + "/h5/inspect"))
        val picked = ArrayList<Uri>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            // createIntent returns an empty Intent, so the action and type checked below must be
            // built by the screen itself from getAcceptTypes.
            override fun createIntent(): Intent = Intent()
        }
        // A cancelled pick passes null, which leaves picked empty.
        val callback = ValueCallback<Array<Uri>?> { it?.let { uris -> picked.addAll(uris) } }
        shadowOf(webView(activity)).webChromeClient.onShowFileChooser(webView(activity), callback, params)

        val request = shadowOf(activity).nextStartedActivityForResult
        // The chooser is started for a result with request code 101; the result sent back for that
        // intent must reach the callback.
        assertEquals(101, request.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        assertEquals("image/*", request.intent.type)
        val uri = Uri.parse("content://media/external/images/media/7")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(listOf(uri), picked)
    }
}
