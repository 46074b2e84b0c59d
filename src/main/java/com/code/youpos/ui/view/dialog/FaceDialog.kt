/*
 * Shows a reason message with continue, person and cancel actions, and forwards the first two to
 * an OnFaceMultiClickListener before dismissing. The factory methods put the listener, the reason
 * and an optional hide flag into the arguments bundle. onCreateView reads that bundle to fill the
 * text, wire the clicks and hide the person option. onStart then sizes the window to the screen
 * width less a fixed inset.
 */
package com.code.youpos.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.code.ldposyou.R
import com.code.youpos.ui.view.BaseDialogFragment
import com.code.youpos.util.DensityUtils
import java.io.Serializable

class FaceDialog : BaseDialogFragment() {

    /**
     * This is first read on a click, from the "args" entry; a dialog created without a factory
     * method has null arguments, so the !! throws.
     */
    private val listener: OnFaceMultiClickListener by lazy {
        arguments!!.getSerializable("args") as OnFaceMultiClickListener
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.dialog_face, container, true)
        root?.run {
            findViewById<TextView>(R.id.reason).text = arguments?.getString("second_args")
            findViewById<LinearLayout>(R.id.llContinue)
                .setOnClickListener {
                    listener.onContinue()
                    dismiss()
                }

            findViewById<TextView>(R.id.person)
                .setOnClickListener {
                    listener.onPerson()
                    dismiss()
                }

            findViewById<TextView>(R.id.cancel)
                .setOnClickListener {
                    dismiss()
                }

            // When set, the "person" option is not offered
            val hide = arguments!!.getBoolean("third_args")
            // A dialog built with newInstance has no "third_args" key, so getBoolean returns false
            // and the person option stays visible.
            if (hide) {
                findViewById<TextView>(R.id.person).visibility = View.GONE
            }
        }
        return root
    }

    override fun onStart() {
        super.onStart()
        // Replaces the window's default background with a transparent one.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = dialog?.window?.attributes
        params?.width =
            DensityUtils.getScreenWidth(
                context
            ) - DensityUtils.dpToPx(
                context,
                124f
            )
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT

        // Assigning the attributes back applies the new width and height to the window.
        dialog?.window?.attributes = params
    }

    companion object {
        fun newInstance(reason: String, listener: Any): FaceDialog {
            return FaceDialog().apply {
                arguments = Bundle().apply {
                    // The cast throws ClassCastException unless the listener is Serializable, and
                    // the later lazy cast needs an OnFaceMultiClickListener.
                    putSerializable("args", listener as Serializable)
                    putString("second_args", reason)
                }
            }
        }

        fun newInstanceWithFlag(reason: String, hide: Boolean, listener: Any): FaceDialog {
            return FaceDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("args", listener as Serializable)
                    putString("second_args", reason)
                    putBoolean("third_args", hide)
                }
            }
        }
    }
}
