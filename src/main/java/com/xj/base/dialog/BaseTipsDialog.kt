/*
 * A DialogFragment that takes its texts as constructor values, so subclasses supply only onButton.
 * onCreateView fills dialog_base_tips and wires the buttons, and onStart sizes the window each
 * time the dialog starts.
 */
package com.xj.base.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.xj.base.R

/**
 * A dialog with a title, a message and one or two buttons. The confirm button reports 1 and the
 * cancel button 0 to the listener, and both close the dialog.
 */
abstract class BaseTipsDialog(
    private val title: String,
    private val message: String,
    private val confirmText: String,
    private val cancelText: String?
) : DialogFragment() {

    protected abstract fun onButton(type: Int)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_base_tips, container, false)
        // Each lookup uses ?., so a view missing from the layout is skipped.
        view.findViewById<TextView>(R.id.base_tips_title)?.text = title
        view.findViewById<TextView>(R.id.base_tips_message)?.text = message
        view.findViewById<TextView>(R.id.base_tips_confirm)?.apply {
            text = confirmText
            setOnClickListener {
                // The dialog is dismissed before onButton runs, so the listener runs after the
                // dialog has been asked to close.
                dismiss()
                onButton(1)
            }
        }
        view.findViewById<TextView>(R.id.base_tips_cancel)?.apply {
            // A null cancelText hides the cancel button and its divider, leaving only the confirm
            // button.
            if (cancelText == null) {
                visibility = View.GONE
                view.findViewById<View>(R.id.base_tips_divider)?.visibility = View.GONE
            } else {
                text = cancelText
                setOnClickListener {
                    dismiss()
                    onButton(0)
                }
            }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The width is 80% of the screen, e.g. 1080 px gives 864 px, and the height wraps the
        // content; this is set in onStart because the dialog's window exists by then.
        dialog?.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.8).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }
}
