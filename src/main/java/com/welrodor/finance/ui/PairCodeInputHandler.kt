/*
 * Change handler writing uppercased pairing codes into pairCodeState.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class PairCodeInputHandler(
    private val pairCodeState: MutableState<String>,
) : (String) -> Unit {
    /**
     * Longer input is dropped whole, so an eighth character leaves the stored code unchanged.
     */
    override fun invoke(it: String) {
        // Code d'appairage limité à 7 caractères, mis en majuscules.
        if (it.length <= 7) setPairCode(pairCodeState, it.uppercase())
    }
}
