/*
 * Turns a per-item key function into an index lookup, and an invalid index throws from items.
 */
package com.welrodor.finance.widget

/** Obtiene la clave del elemento en la posición indicada. */
private class ItemKeyLambda<T : Any>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
