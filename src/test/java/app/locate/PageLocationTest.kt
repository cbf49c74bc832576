/*
 * Tests the page location bridge. setUp logs in and opens the web screen on the server's inspect
 * page. getLocation calls the PortalApp bridge's postMessage by reflection. deviceFix keeps
 * feeding simulated GNSS status and GPS fixes until answer finds the callback script in the web
 * view's last loaded URL. The tests cover each provider setting, a refused permission and an
 * unknown provider, and tearDown puts the shared provider setting back to 0.
 */
package app.locate

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import app.portal.base.util.location.LocationSupport
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.view.DadaWebView
import com.rallevex.portalmobile.webview.ActivityWebView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.rallevex.portalmobile.ui.ScreensTestBase
import com.rallevex.portalmobile.ui.idle

/**
 * A page asks for its place with PortalApp.postMessage('{"name":"getLocation",…}') and gets
 * javascript:<callbackName>({"status":"ok","content":{code, message, latitude, longitude}}).
 * The device's location service is Robolectric's: a GPS fix (with the satellites it was made from).
 */
@RunWith(RobolectricTestRunner::class)
class PageLocationTest : ScreensTestBase() {
    private lateinit var activity: ActivityWebView
    /**
     * Looked up on each access, so it follows whichever activity setUp stored.
     */
    private val web: DadaWebView get() = activity.findViewById(R.id.container_webview)
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun setUp() {
        loggedIn()
        activity = open(ActivityWebView::class.java, ActivityWebView.launchIntent(app, server.url() + "/h5/inspect"))
    }

    @After
    fun tearDown() {
        // The config is shared beyond one test, so resetting it stops a setting such as 2 or 9
        // from leaking into the next test; the !! throws if no config exists.
        LocationSupport.getConfig()!!.provider = 0
    }

    private fun getLocation(callback: String) {
        val bridge = shadowOf(web).getJavascriptInterface("PortalApp")
        // params is itself a JSON string nested in the message, e.g.
        // {"name":"getLocation","params":"{\"callbackName\":\"onLocation0\"}"}.
        val message = JSONObject().put("name", "getLocation")
            .put("params", JSONObject().put("callbackName", callback).toString()).toString()
        // The shadow hands back the interface as a plain object, so postMessage(String) is found
        // and called by reflection.
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, message)
        // Runs the work posted to the main looper, so the bridge's reaction has happened before
        // the caller checks.
        idle()
    }

    /** The device keeps reporting its fix (clock running) until [done]. */
    private fun deviceFix(done: () -> Boolean) {
        // Eight GPS satellites at 40 dB-Hz, each marked as used in the fix, with no
        // carrier-frequency or baseband values.
        val status = GnssStatus.Builder().apply {
            for (sv in 1..8) addSatellite(GnssStatus.CONSTELLATION_GPS, sv, 40f, 45f, 90f, true, true, true, false, 0f, false, 0f)
        }.build()
        // A 60 s wall-clock cap ends the loop if no answer comes; the !! on answer in the caller
        // then fails the test.
        val end = System.currentTimeMillis() + 60000
        while (!done() && System.currentTimeMillis() < end) {
            val fix = Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 39.9087; longitude = 116.3975; accuracy = 5f
                // Stamped anew each round, so every fix carries the current wall and
                // elapsed-realtime clocks.
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                // The satellites extra matches the eight entries in the status.
                extras = Bundle().apply { putInt("satellites", 8) }
            }
            shadowOf(locationManager).simulateGnssStatus(status)
            shadowOf(locationManager).simulateLocation(fix)
            // Advances main-looper time by 0.5 s, running timers that fall due; the 100 ms real
            // sleep gives other threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(100)
        }
    }

    private fun answer(callback: String): JSONObject? {
        // null while nothing has been loaded yet.
        val script = shadowOf(web).lastLoadedUrl ?: return null
        if (!script.startsWith("javascript:$callback(")) return null
        // Strips the "javascript:<name>(" prefix and the final ")": javascript:onLocation0({...})
        // leaves {...}.
        return JSONObject(script.substring("javascript:$callback(".length, script.length - 1))
    }

    @Test
    fun eachProviderGivesThePageTheDevicesFix() {
        // 0 system GPS, 1 AMap SDK, 2 Tencent SDK
        for (provider in 0..2) {
            // Each round uses its own callback name, so answer cannot pick up the previous
            // provider's reply.
            LocationSupport.getConfig()!!.provider = provider
            getLocation("onLocation$provider")
            // Only the first round handles the permission request; later rounds rely on the grant
            // made here.
            if (provider == 0) {
                // the first call asks for the permission and the user allows it
                val request = shadowOf(activity).lastRequestedPermission
                // Granting in the shadow app as well means later permission checks also see it as
                // allowed.
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
                idle()
            }
            // Keeps reporting fixes until this round's callback script has been loaded.
            deviceFix { answer("onLocation$provider") != null }
            val content = answer("onLocation$provider")!!.getJSONObject("content")
            assertEquals("provider $provider", "ok", content.getString("code"))
            // GPS and AMap give the fix in the map's (GCJ-02) coordinates: a few hundred metres off
            assertEquals(39.9087, content.getDouble("latitude"), 0.01)
            // A tolerance of 0.01 degrees, roughly a kilometre, absorbs that coordinate shift.
            assertEquals(116.3975, content.getDouble("longitude"), 0.01)
        }
    }

    @Test
    fun refusedPermissionGivesTheTipAndAFailureGivesTheFailCode() {
        // Sets the rationale flag for fine location before the request, for the denial path
        // checked below.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        getLocation("onLocation")
        val request = shadowOf(activity).lastRequestedPermission
        // Denies every permission that was requested.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertEquals("请允许洪流使用你的\n定位权限", ShadowToast.getTextOfLatestToast())
        // no location is asked for and the page is not called back
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty())
        assertTrue(answer("onLocation") == null)

        // A location failure reaches the page as the fail code (here: a provider the factory does not know).
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // 9 lies outside the 0 to 2 settings used in the other test.
        LocationSupport.getConfig()!!.provider = 9
        getLocation("onLocationFail")
        idle()
        val content = answer("onLocationFail")!!.getJSONObject("content")
        assertEquals("fail", content.getString("code"))
        // Even on failure, the content carries latitude, here 0.0.
        assertEquals(0.0, content.getDouble("latitude"), 0.0)
    }
}
