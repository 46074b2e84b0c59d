/*
 * Callbacks for FaceDialog's continue and person actions, serializable so arguments can carry
 * them.
 */
package com.code.youpos.ui.view.dialog

import java.io.Serializable

interface OnFaceMultiClickListener : Serializable {
    fun onContinue()
    fun onPerson()
}
