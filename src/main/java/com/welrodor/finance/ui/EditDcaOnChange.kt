/*
 * Switch callback that stores the new value in editDcaOn, which SaveProfile copies into
 * dcaEnabled.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class EditDcaOnChange(private val editDcaOn: MutableState<Boolean>) : Lambda<Unit>(1),
    (Boolean) -> Unit {
    override fun invoke(it: Boolean): Unit = run { editDcaOn.value = it }
}
