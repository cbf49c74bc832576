/*
 * Extension properties for the host-switch screen's views: a server label for each of the dauth,
 * portal, service, log and config backends, matching custom-entry labels, the proxy IP and port
 * fields, and a back button. Each read runs findViewById again.
 */
package kotlinx.android.synthetic.main.activity_switch_host

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.rallevex.portalmobile.R

// Views of layout activity_switch_host.xml as the screens read them (Kotlin Android Extensions' synthetic properties).
val Activity.tv_dauth_server: TextView get() = findViewById(R.id.tv_dauth_server)
val Activity.tv_portal_server: TextView get() = findViewById(R.id.tv_portal_server)
val Activity.tv_service_server: TextView get() = findViewById(R.id.tv_service_server)
val Activity.tv_log_server: TextView get() = findViewById(R.id.tv_log_server)
val Activity.tv_config_server: TextView get() = findViewById(R.id.tv_config_server)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
/**
 * The tv_custom_ properties pair with the server labels above, one for each backend under the same
 * five names.
 */
val Activity.tv_custom_dauth: TextView get() = findViewById(R.id.tv_custom_dauth)
val Activity.tv_custom_log: TextView get() = findViewById(R.id.tv_custom_log)
val Activity.tv_custom_portal: TextView get() = findViewById(R.id.tv_custom_portal)
val Activity.tv_custom_config: TextView get() = findViewById(R.id.tv_custom_config)
val Activity.tv_custom_service: TextView get() = findViewById(R.id.tv_custom_service)
val Activity.tv_proxy_ip: TextView get() = findViewById(R.id.tv_proxy_ip)
val Activity.tv_proxy_port: TextView get() = findViewById(R.id.tv_proxy_port)
