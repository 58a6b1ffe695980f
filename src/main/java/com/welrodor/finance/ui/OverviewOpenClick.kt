/*
 * Click handler of an envelope card on Home: hands its envelope to the open callback.
 */
package com.welrodor.finance.ui

import com.welrodor.finance.data.EnvelopeItem

internal class OverviewOpenClick(
    private val onOpenEnvelope: (EnvelopeItem) -> Unit,
    private val item: EnvelopeItem,
) : () -> Unit {
    override fun invoke() {
        onOpenEnvelope(item)
    }
}
