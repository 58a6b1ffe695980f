/*
 * A PDF or CSV shared to the app (the Uri MainActivity was started with): read through the
 * content resolver, a CSV is imported into the envelope, any other document is analysed by the
 * server as a trade notice, whose operation is shown in an editable form and confirmed. The Uri is
 * then consumed and the dashboard reloaded; a failure is shown in the dialog.
 */
package com.welrodor.finance.ui

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.welrodor.finance.data.AvisOperation
import com.welrodor.finance.data.FinanceApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs at most one import per Uri: the effect keyed on the Uri reads the document and fills op or
 * message, and the dialog below is drawn only while one of them is set. A CSV is finished in one
 * step, while an analysed trade notice waits in the dialog until Confirmer, Annuler or dismissal.
 */
@Composable
internal fun SharedDocument(uri: Uri?, envId: String?, api: FinanceApi, onUriConsumed: () -> Unit, onReload: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val message = remember { mutableStateOf<String?>(null) }
    val op = remember { mutableStateOf<AvisOperation?>(null) }
    // Six editable texts in the same order as labels; they are filled from the analysed operation
    // at index 0 to 5 and read back by the same index on confirmation.
    val fields = remember { List(6) { mutableStateOf("") } }
    val labels = listOf("Type (ACHAT / VENTE)", "Ticker", "Date", "Quantité", "Cours (€)", "Frais (€)")
    // Keyed on uri, so a new Uri starts a fresh read, and a Uri reset to null after onUriConsumed
    // starts a run that stops at once.
    LaunchedEffect(uri) {
        if (uri == null) return@LaunchedEffect
        try {
            // Thrown inside the try so that a missing envelope takes the same path as any failure:
            // the message is shown and the Uri is consumed.
            if (envId == null) throw IllegalStateException("aucune enveloppe pour l'importer")
            val name = uri.lastPathSegment ?: "document"
            // The resolver's type wins; only without one does the name decide, case-insensitively,
            // so "releve.CSV" becomes text/csv and any other name is treated as a PDF.
            val mime = ctx.contentResolver.getType(uri) ?: if (name.endsWith(".csv", true)) "text/csv" else "application/pdf"
            // The whole document is read into memory off the main thread; a null stream fails on
            // !! and lands in the catch.
            val bytes = withContext(Dispatchers.IO) { ctx.contentResolver.openInputStream(uri)!!.use { it.readBytes() } }
            // Any type naming csv or comma-separated goes to the CSV import; everything else, PDF
            // or not, is sent for analysis.
            if (mime.contains("csv") || mime.contains("comma-separated")) {
                val (imported, errors) = api.importCsv(envId, String(bytes))
                // The count comes first, then one line per returned error: 3 imported with two
                // errors gives three lines.
                message.value = (listOf("$imported opération(s) importée(s)") + errors).joinToString("\n")
                // Consumed and reloaded at once here, because nothing waits for confirmation; the
                // analysis branch leaves the Uri in place until the dialog closes.
                onUriConsumed()
                onReload()
            } else {
                val o = api.analyzeAvis(envId, name, mime, bytes)
                // Seeds the form in label order, with the three numbers turned to text by plain.
                listOf(o.type, o.ticker, o.date, plain(o.qty), plain(o.price), plain(o.fees)).forEachIndexed { i, v -> fields[i].value = v }
                op.value = o
            }
        } catch (e: Exception) {
            // Only the exception text is shown, and no reload follows.
            message.value = "Import impossible : ${e.message}"
            onUriConsumed()
        }
    }
    // Both states are read once so that every branch of the dialog sees the same pair in this
    // composition.
    val current = op.value
    val shown = message.value
    if (current == null && shown == null) return
    AlertDialog(
        onDismissRequest = { op.value = null; message.value = null; onUriConsumed() },
        title = { Text(if (current != null) "Avis d'opéré" else "Document partagé") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The form appears only for a pending operation, and any message, such as a
                // refused confirmation, is shown below it.
                if (current != null) labels.forEachIndexed { i, label ->
                    OutlinedTextField(fields[i].value, { fields[i].value = it }, label = { Text(label) }, singleLine = true)
                }
                shown?.let { Text(it) }
            }
        },
        confirmButton = {
            if (current != null && envId != null) TextButton(onClick = {
                scope.launch {
                    try {
                        val v = fields.map { it.value }
                        // A comma is taken as the decimal point, so "150,5" gives 150.5; blank or
                        // unreadable text gives 0.0.
                        fun num(i: Int) = v[i].replace(',', '.').toDoubleOrNull() ?: 0.0
                        // copy keeps every other field of the analysed operation, type and ticker
                        // are upper-cased, and the date is sent exactly as typed.
                        api.confirmAvis(envId, current.copy(type = v[0].uppercase(), ticker = v[1].uppercase(), date = v[2], qty = num(3), price = num(4), fees = num(5)))
                        // Clearing both states closes the dialog. The Uri is consumed only after
                        // the server accepts the operation.
                        op.value = null
                        message.value = null
                        onUriConsumed()
                        onReload()
                    } catch (e: Exception) {
                        // op is left set, so the form stays open with the error shown under it.
                        message.value = e.message
                    }
                }
            }) { Text("Confirmer") } else TextButton(onClick = { message.value = null }) { Text("Fermer") }
        },
        dismissButton = { if (current != null) TextButton(onClick = { op.value = null; onUriConsumed() }) { Text("Annuler") } },
    )
}
