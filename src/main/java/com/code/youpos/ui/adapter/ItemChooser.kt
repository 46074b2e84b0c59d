/*
 * Callback that decides which check state a list item's checkbox keeps.
 */
package com.code.youpos.ui.adapter

import com.code.youpos.common.bean.ErWeiList

interface ItemChooser {
    fun choose(item: ErWeiList?, selected: Boolean): Boolean
}
