/*
 * Click handler that flips the month's DCA done flag through the API with the profile's monthly
 * amount, then refreshes once that call returns.
 */
package com.welrodor.finance.ui

import com.welrodor.finance.data.DashboardData
import com.welrodor.finance.data.DcaLogItem
import com.welrodor.finance.data.FinanceApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DcaToggleAction(
    private val scope: CoroutineScope,
    private val api: FinanceApi,
    private val month: String,
    private val dashboard: DashboardData,
    private val dcaLog: DcaLogItem?,
    private val onRefresh: () -> Unit
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A month with no log entry counts as not done, so it is sent as done.
            api.toggleDca(month, dashboard.profile.dcaMonthly, !(dcaLog?.done ?: false))
            onRefresh()
        }
    }
}
