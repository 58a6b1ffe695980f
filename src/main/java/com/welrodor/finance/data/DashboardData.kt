/*
 * Bundles one dashboard snapshot: user, profile, summary and item lists. The first seven fields
 * are required, while debts, budget, history and dcaLogs default to empty lists and widgetConfig
 * to WidgetConfig().
 */
package com.welrodor.finance.data

data class DashboardData(
    val generatedAt: String,
    val user: UserInfo,
    val profile: OnboardingProfile,
    val summary: DashboardSummary,
    val envelopes: List<EnvelopeItem>,
    val transactions: List<TransactionItem>,
    val objectives: List<ObjectiveItem>,
    val debts: List<DebtItem> = emptyList(),
    val budget: List<BudgetItem> = emptyList(),
    val history: List<HistorySnapshot> = emptyList(),
    val dcaLogs: List<DcaLogItem> = emptyList(),
    val widgetConfig: WidgetConfig = WidgetConfig()
)
