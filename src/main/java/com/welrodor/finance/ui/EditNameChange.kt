/*
 * Text-field callback that stores each edit in editName, which SaveProfile later sends as the
 * name.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class EditNameChange(private val editName: MutableState<String>) : Lambda<Unit>(1),
    (String) -> Unit {
    override fun invoke(it: String): Unit = run { editName.value = it }
}
