/*
 * French number formatting for amounts and percentages ("1 234 €", "+2,50 %"); a null value
 * shows as a dash.
 */
package com.welrodor.finance.data

import java.text.NumberFormat
import java.util.Locale

object Formatters {
    /**
     * Built afresh on each call with minimum and maximum fraction digits both set to decimals, so
     * eur2(3.0) gives "3,00 €" and eur rounds to whole euros.
     */
    private fun number(v: Double, decimals: Int): String =
        NumberFormat.getNumberInstance(Locale.FRANCE).apply {
            minimumFractionDigits = decimals
            maximumFractionDigits = decimals
        }.format(v)

    fun eur(v: Double?): String = if (v == null) "—" else "${number(v, 0)} €"

    fun eur2(v: Double?): String = if (v == null) "—" else "${number(v, 2)} €"

    fun pct(v: Double?): String = if (v == null) "—" else "${if (v >= 0) "+" else ""}${number(v, 2)} %"

    /**
     * Zero counts as positive here and gets "+"; a loss keeps the formatter's own minus sign.
     */
    fun signedEur(v: Double): String = "${if (v >= 0) "+" else ""}${eur(v)}"
}
