/*
 * Moves the card's translationX between 0 and minus the reveal width over an action view of that
 * width. onInterceptTouchEvent records the down point and takes the gesture only once a mostly
 * horizontal move passes the touch slop. After that, onTouchEvent keeps dragging and settles the
 * card when the gesture ends. The opened flag stores the settled state, and busy, set through
 * setDeleting, turns off all gestures.
 */
package com.github.bravavio.brief

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.math.abs

// One feed row that can be swiped left to reveal a trailing "删除" (delete) action. The card
// sits on top of a red action view; releasing a swipe past a third of the reveal width (or
// long-pressing the card) settles the card fully open, and tapping the revealed action fires
// [delete]. Mostly vertical movement is left to the parent so the feed list keeps scrolling.
internal class SwipeRevealRow(
    context: Context,
    private val card: View,
    delete: (SwipeRevealRow) -> Unit,
) : FrameLayout(context) {
    /**
     * Reveal width in pixels, 84dp, for example 252px at density 3. The card never slides further
     * left than this.
     */
    private val revealWidth = (84 * resources.displayMetrics.density).toInt()
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private val action = TextView(context).apply {
        text = "删除"
        textSize = 15f
        setTypeface(null, Typeface.BOLD)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        background = GradientDrawable().apply {
            cornerRadius = 12 * resources.displayMetrics.density
            setColor(Color.rgb(166, 46, 53))
        }
        // Stays hidden until a drag or reveal starts, and is hidden again once the card settles
        // closed.
        visibility = INVISIBLE
        setOnClickListener { delete(this@SwipeRevealRow) }
    }
    /**
     * Set by setDeleting. While true, touch interception and the long-press reveal both do
     * nothing.
     */
    private var busy = false
    private var opened = false
    private var dragging = false
    private var startX = 0f
    private var startY = 0f
    /**
     * The card's offset at ACTION_DOWN, so a drag on a row that is already open continues from
     * minus the reveal width instead of jumping.
     */
    private var initialTranslation = 0f

    init {
        addView(action, LayoutParams(revealWidth, (48 * resources.displayMetrics.density).toInt(), Gravity.RIGHT or Gravity.CENTER_VERTICAL))
        addView(card, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // A long press opens the row. While busy, it returns false and leaves the press
        // unconsumed.
        card.setOnLongClickListener {
            if (busy) return@setOnLongClickListener false
            reveal(true)
            true
        }
    }

    /**
     * Disables both the card and the action and shows the in-progress label while value is true.
     * False restores the normal label.
     */
    fun setDeleting(value: Boolean) {
        busy = value
        action.isEnabled = !value
        card.isEnabled = !value
        action.text = if (value) "删除中…" else "删除"
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (busy) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                initialTranslation = card.translationX
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - startX
                val dy = event.y - startY
                // Takes the gesture only when horizontal travel passes the slop and exceeds 1.25
                // times the vertical travel. A closed row accepts only leftward moves, while an
                // open row accepts either way. For example, dx -30 and dy 20 passes because 30 >
                // 25.
                if (abs(dx) > slop && abs(dx) > abs(dy) * 1.25f && (opened || dx < 0)) {
                    // Stops the scrolling parent from taking the rest of this gesture.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    dragging = true
                    card.animate().cancel()
                    action.visibility = VISIBLE
                    drag(dx)
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When no horizontal drag was taken, the normal view touch handling runs.
        if (!dragging) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> drag(event.x - startX)
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Release opens the row once the card has moved at least a third of the width, for
                // example 84px of 252. Cancel keeps the previous settled state.
                val shouldOpen = if (event.actionMasked == MotionEvent.ACTION_CANCEL) opened else -card.translationX >= revealWidth / 3f
                dragging = false
                parent?.requestDisallowInterceptTouchEvent(false)
                reveal(shouldOpen)
            }
        }
        return true
    }

    private fun drag(dx: Float) {
        // Clamped to the range from minus the reveal width to 0. A rightward swipe on a closed row
        // and overshoot on an open row both stay in range.
        card.translationX = (initialTranslation + dx).coerceIn(-revealWidth.toFloat(), 0f)
    }

    private fun reveal(shouldOpen: Boolean) {
        opened = shouldOpen
        card.animate().cancel()
        action.visibility = VISIBLE
        card.animate()
            .translationX(if (shouldOpen) -revealWidth.toFloat() else 0f)
            .setDuration(150)
            .withEndAction {
                // Checked when the animation ends, because a new drag or reveal may have changed
                // the state while it ran.
                if (!opened && !dragging) action.visibility = INVISIBLE
            }
            .start()
    }
}
