/*
 * A horizontal, vertically centred toolbar that inflates its own layout and then reads a title, an
 * arrow flag and a background colour from XML attributes. Callers can also set the title, the
 * arrow and the navigation click action in code. Action buttons come from a small builder:
 * buttons() runs the caller's block with a Buttons receiver, and each button() call in it stores a
 * configured Button. Each stored record is then inflated as an ImageView in the buttons container.
 * The title and navigation views are found by id, so the inflation in init must come first.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R

internal class LoomitToolbar @JvmOverloads constructor(
	context: Context,
	attributeSet: AttributeSet? = null,
	defStyleAttr: Int = 0,
	defStyleRes: Int = 0,
) :
	LinearLayout(context, attributeSet, defStyleAttr, defStyleRes) {

	/**
	 * Filled by Buttons.button while the caller's block runs, then read to create the button
	 * views.
	 */
	private val buttonsList: ArrayList<Button> = ArrayList()

	init {
		orientation = HORIZONTAL
		gravity = Gravity.CENTER_VERTICAL
		// Must run before the attribute handling below, because setTitle and showNavigationAsArrow
		// find their child views by id in this layout.
		inflate(context, R.layout.com_weldedor_layout_toolbar, this)

		val array = getContext().obtainStyledAttributes(attributeSet, R.styleable.X3MToolbar, defStyleRes, 0)
		array.getString(R.styleable.X3MToolbar_title)?.let { title -> setTitle(title) }
		if (array.getBoolean(R.styleable.X3MToolbar_showNavigationAsArrow, false)) showNavigationAsArrow()
		val background = array.getColor(R.styleable.X3MToolbar_color, 0)
		// 0 is the default when the attribute is missing, so it means "keep the layout
		// background"; a colour whose int value is 0 cannot be applied this way.
		if (background != 0) setBackgroundColor(background)
		array.recycle()
	}

	/**
	 * Found by id on every access, not cached.
	 */
	private val navigationButton: ImageView
		get() = findViewById(R.id.navigationButton)

	private val title: TextView
		get() = findViewById(R.id.title)

	fun setTitle(title: String) {
		this.title.text = title
	}

	fun setNavigationAction(action: () -> Unit) {
		navigationButton.setOnClickListener { action() }
	}

	fun showNavigationAsArrow() {
		navigationButton.apply {
			setImageDrawable(ContextCompat.getDrawable(context, R.drawable.com_weldedor_drawable_baseline_arrow_back))
			visibility = View.VISIBLE
		}
	}

	fun buttons(buttons: Buttons.() -> Unit) {
		val container = findViewById<LinearLayout>(R.id.buttonsContainer)
		// Clears the old button views before new ones are added.
		container.removeAllViews()

		// Runs the caller's block; each button() call inside it appends to buttonsList.
		buttons(Buttons())

		buttonsList.forEach { button ->
			val buttonView = LayoutInflater
				.from(context)
				.inflate(R.layout.com_weldedor_layout_toolbar_button, container, false) as ImageView

			// Each optional property is applied only when set; otherwise the inflated layout's own
			// value stays.
			button.id?.let { buttonId -> buttonView.id = buttonId }
			button.icon?.let { icon -> buttonView.setImageResource(icon) }
			// The field holds a string resource id, which is turned into text here.
			button.contentDescription?.let { contentDescription ->
				buttonView.contentDescription = buttonView.context.getString(contentDescription)
			}
			// Reads button.action when clicked; the default is a no-op.
			buttonView.setOnClickListener {
				button.action()
			}

			container.addView(buttonView)
		}
	}

	/**
	 * A mutable record filled by a builder block; every field starts as null.
	 */
	internal class Button {

		var id: Int? = null

		@DrawableRes
		var icon: Int? = null

		@StringRes
		var contentDescription: Int? = null

		var action: () -> Unit = { }
	}

	/**
	 * Inner, so button() can reach the enclosing toolbar's buttonsList.
	 */
	internal inner class Buttons {

		fun button(buttonBuilder: Button.() -> Unit) {
			buttonsList.add(Button().apply(buttonBuilder))
		}
	}
}
