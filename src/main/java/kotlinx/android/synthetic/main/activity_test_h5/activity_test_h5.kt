package kotlinx.android.synthetic.main.activity_test_h5

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.rallevex.portalmobile.R

// Views of layout activity_test_h5.xml as the screens read them (Kotlin Android Extensions' synthetic properties).
val Activity.et_h5: EditText get() = findViewById(R.id.et_h5)
val Activity.tv_link: TextView get() = findViewById(R.id.tv_link)
val Activity.img_back: ImageView get() = findViewById(R.id.img_back)
val Activity.tv_link_h5_1: TextView get() = findViewById(R.id.tv_link_h5_1)
val Activity.tv_link_h5_2: TextView get() = findViewById(R.id.tv_link_h5_2)
