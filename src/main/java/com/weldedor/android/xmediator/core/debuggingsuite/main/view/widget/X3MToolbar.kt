/*
 * Builds a horizontal toolbar view that inflates its own layout holding a title, a navigation
 * button and a container for action buttons. At construction it applies XML attributes for the
 * title, arrow navigation and background colour. Action buttons are declared through the buttons
 * builder, which collects Button entries into a shared list and then inflates one ImageView per
 * entry.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R

internal class X3MToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Inflation must come first, because readCustomAttributes calls setTitle and
        // showNavigationAsArrow, which look up child views by id.
        inflate(context, R.layout.com_weldedor_layout_toolbar, this)
        readCustomAttributes(attrs, defStyleRes)
    }

    private fun getTitleView() = findViewById<TextView>(R.id.title)
    private fun getNavigationButtonView() = findViewById<ImageView>(R.id.navigationButton)

    fun setTitle(title: String) {
        getTitleView().text = title
    }

    fun showNavigationAsArrow() {
        getNavigationButtonView().apply {
            setImageDrawable(ContextCompat.getDrawable(context, R.drawable.com_weldedor_drawable_baseline_arrow_back))
            visibility = View.VISIBLE
        }
    }

    fun setNavigationAction(action: () -> Unit) {
        getNavigationButtonView().setOnClickListener {
            action.invoke()
        }
    }

    private fun readCustomAttributes(attrs: AttributeSet?, defStyle: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.X3MToolbar, defStyle, 0)

        typedArray.getString(R.styleable.X3MToolbar_title)?.let { setTitle(it) }

        val showNavigationAsArrow = typedArray.getBoolean(R.styleable.X3MToolbar_showNavigationAsArrow, false)
        if (showNavigationAsArrow) {
            showNavigationAsArrow()
        }

        val backgroundColor: Int = typedArray.getColor(R.styleable.X3MToolbar_color, 0)
        // Zero doubles as the unset default, so an explicitly transparent colour (0) also keeps
        // the layout's own background.
        if (backgroundColor != 0) {
            setBackgroundColor(backgroundColor)
        }

        typedArray.recycle()
    }

    fun buttons(buttons: Buttons.() -> Unit) {
        val buttonsContainer = findViewById<LinearLayout>(R.id.buttonsContainer)
        // Clearing both the views and the list makes each call replace the previous buttons rather
        // than append to them.
        buttonsContainer.removeAllViews()
        buttonsList.clear()
        // The builder only fills buttonsList through Buttons.button, and views are created
        // afterwards in declaration order.
        buttons.invoke(Buttons())

        this@X3MToolbar.buttonsList
            .forEach { button ->
                val buttonView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.com_weldedor_layout_toolbar_button, buttonsContainer, false) as ImageView
                // Null fields keep what the button layout defines, and contentDescription is a
                // string resource id resolved here.
                button.id?.let { buttonView.id = it }
                button.icon?.let { buttonView.setImageResource(it) }
                button.contentDescription?.let { buttonView.contentDescription = buttonView.context.getString(it) }
                buttonView.setOnClickListener {
                    button.action.invoke()
                }
                buttonsContainer.addView(buttonView)
            }
    }

    /**
     * This is initialized after the init block runs, so nothing called from init may use it.
     */
    private val buttonsList = mutableListOf<Button>()

    inner class Buttons {
        fun button(buttonBuilder: Button.() -> Unit) {
            this@X3MToolbar.buttonsList.add(Button().apply(buttonBuilder))
        }
    }

    /**
     * action defaults to doing nothing on click.
     */
    inner class Button {
        var id: Int? = null
        var icon: Int? = null
        var contentDescription: Int? = null
        var action: () -> Unit = {}
    }
}
