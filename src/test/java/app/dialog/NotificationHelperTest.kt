/*
 * Writes a small file under the app's external files directory and asks NotificationHelper to
 * announce it under id 7. It then reads the posted notification back from the shadow
 * NotificationManager. The test checks the title, and that the content PendingIntent holds a VIEW
 * intent with the PDF MIME type and a content URI. That URI is built from the provider authority,
 * the portal_external_files path name and the file name.
 */
package app.dialog

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** A finished download is announced; tapping it opens the file through the app's file provider. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationHelperTest {
    @Test
    fun downloadCompleteOpensFileThroughProvider() {
        val context: Context = RuntimeEnvironment.getApplication()
        val file = File(context.getExternalFilesDir(null), "report.pdf").apply { writeText("x") }
        NotificationHelper.showDownloadComplete(context, 7, file, "report.pdf", "application/pdf")

        val manager = context.getSystemService(NotificationManager::class.java)
        // Found by the same id 7 passed to showDownloadComplete.
        val notification = shadowOf(manager).getNotification(7)
        assertEquals("report.pdf", shadowOf(notification).contentTitle.toString())
        val intent: Intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The URI keeps the file name as its last segment, under the path name the provider maps
        // to external files.
        assertEquals("content://com.rallevex.portalmobile.fileProvider/portal_external_files/report.pdf", intent.data.toString())
        assertEquals("application/pdf", intent.type)
    }
}
