/*
 * A TextView badge whose size, padding, corner radius and text visibility follow bubbleStyle.
 * Setting the style reruns applyStyle, which first resets the radius and text size and then
 * applies the settings for that style. One GradientDrawable serves as the background, so
 * setBubbleColor recolors it in place.
 */
package app.portal.core.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * 图标右上角的角标。样式：0 不显示，2 数字，4 "99+" 等较长文字，8 小红点，16 文字。
 */
class BubbleView(context: Context) : AppCompatTextView(context) {

    private val bubbleDrawable = GradientDrawable()

    /**
     * Defaults to 2, the number layout. init also calls applyStyle, because the initial value does
     * not go through this setter.
     */
    var bubbleStyle: Int = 2
        set(value) {
            field = value
            applyStyle()
        }

    init {
        gravity = Gravity.CENTER
        setTextColor(0xFFFFFFFF.toInt())
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        bubbleDrawable.setColor(0xFFFF675D.toInt())
        setBackground(bubbleDrawable)
        applyStyle()
    }

    fun setBubbleColor(color: Int) {
        bubbleDrawable.setColor(color)
    }

    /**
     * Rounds to the nearest pixel: 6 dp at density 2.75 is 16.5, plus 0.5, truncated to 17 px.
     */
    private fun dp(value: Float): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    private fun applyStyle() {
        // Style 0 hides the badge but still runs the sizing below; any value not listed, 0
        // included, gets the number layout.
        visibility = if (bubbleStyle == 0) View.GONE else View.VISIBLE
        bubbleDrawable.cornerRadius = dp(8f).toFloat()
        // This is reset on every call because style 8 sets the text size to 0; otherwise, leaving
        // the dot style would keep the text hidden.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        when (bubbleStyle) {
            8 -> {
                // 小红点不显示文字
                textSize = 0f
                minWidth = dp(8f)
                minHeight = dp(8f)
                setPadding(0, 0, 0, 0)
                // A 4 dp radius on an 8 dp minimum square draws a circle.
                bubbleDrawable.cornerRadius = dp(4f).toFloat()
            }
            4, 16 -> {
                minWidth = dp(16f)
                minHeight = dp(16f)
                // The 4 dp side padding lets longer text widen the badge past its 16 dp minimum
                // while keeping some space at the edges.
                setPadding(dp(4f), 0, dp(4f), 0)
            }
            else -> {
                minWidth = dp(16f)
                minHeight = dp(16f)
                setPadding(0, 0, 0, 0)
            }
        }
    }
}
