/*
 * Function object that maps a PositionItem to its id, returned unchanged.
 */
package com.welrodor.finance.widget

import com.welrodor.finance.data.PositionItem

private object ItemIdKey : (PositionItem) -> Any? {
    override fun invoke(it: PositionItem): Any? = it.id
}
