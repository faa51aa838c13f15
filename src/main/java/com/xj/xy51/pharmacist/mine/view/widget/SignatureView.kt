/*
 * Records finger strokes as one Path and draws it in black. It can be cleared or exported as a
 * bitmap. Each touch event extends the path and stores its point in lastX and lastY, which the
 * next move uses as a curve control point; invalidate then makes onDraw paint the whole path
 * again. toBitmap draws the same path with the same paint onto a white bitmap the size of the
 * view, and SignatureActivity saves that bitmap as a PNG.
 */
package com.xj.xy51.pharmacist.mine.view.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 手写签名板：手指划过的轨迹画成黑色线条，可清空，可导出为白底图片
 */
class SignatureView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * One path holds every stroke since the last clear. Each ACTION_DOWN starts a new subpath with
     * moveTo, so earlier strokes are kept.
     */
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        // Four density-independent pixels converted to pixels. For example, on a screen with
        // density 2.0 the stroke is 8 px wide.
        strokeWidth = 4 * resources.displayMetrics.density
    }
    /**
     * The previous touch point. The next ACTION_MOVE uses it as the control point of its curve.
     */
    private var lastX = 0f
    private var lastY = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from taking over the move events in the middle of a
                // stroke.
                parent?.requestDisallowInterceptTouchEvent(true)
                path.moveTo(x, y)
                // A tap without moving still leaves a dot.
                path.lineTo(x + 0.1f, y + 0.1f)
            }
            MotionEvent.ACTION_MOVE -> {
                // Quadratic segments through the midpoints keep the stroke smooth.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
            }
            // A straight line from the last midpoint to the lift point closes the half segment the
            // midpoint curves leave out.
            MotionEvent.ACTION_UP -> path.lineTo(x, y)
            else -> return false
        }
        // Only down, move and up events reach this point. Other actions return false above and
        // leave the stored point unchanged.
        lastX = x
        lastY = y
        invalidate()
        // Returning true for ACTION_DOWN is what makes the view receive the MOVE and UP events
        // that follow.
        return true
    }

    fun clear() {
        path.reset()
        invalidate()
    }

    /**
     * 当前签名（白底）
     */
    fun toBitmap(): Bitmap {
        // Bitmap.createBitmap throws when a size is zero, as it is before layout, so each side is
        // at least 1 px.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Without this fill the ARGB_8888 bitmap would be transparent behind the strokes.
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
        return bitmap
    }
}
