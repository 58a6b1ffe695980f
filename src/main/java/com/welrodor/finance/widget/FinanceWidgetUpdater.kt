/*
 * Draws the home-screen finance widget from a snapshot and the user's widget config. refreshAsync
 * renders the cached snapshot at once, then, only when a session token exists, fetches a fresh one
 * on an IO coroutine and renders again. renderAll pushes one RemoteViews per placed
 * FinanceWidgetProvider instance. buildRemoteViews maps the config to a palette, a bitmap
 * background, text colours and sizes, the snapshot fields and a tap PendingIntent.
 * createGradientBg rasterises the rounded, bordered gradient used as the background.
 */
package com.welrodor.finance.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import android.widget.RemoteViews

import com.welrodor.finance.MainActivity
import com.welrodor.finance.R
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.Formatters
import com.welrodor.finance.data.SessionStore
import com.welrodor.finance.data.WidgetConfig
import com.welrodor.finance.data.WidgetSnapshot

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * FinanceWidgetUpdater
 *
 * Fonctionnement :
 * - refreshAsync : affiche l'instantané en cache puis, si une session existe, le recharge depuis l'API
 * - renderAll : met à jour toutes les instances du widget
 * - buildRemoteViews : pose les couleurs de thème, textes et actions sur les vues
 */
object FinanceWidgetUpdater {

    /**
     * Action carried by the broadcast that the "refresh" tap action sends to
     * FinanceWidgetProvider.
     */
    const val ACTION_REFRESH = "com.welrodor.finance.ACTION_REFRESH_WIDGET"

    /**
     * Returns right after the first render; the network fetch and second render complete later.
     */
    fun refreshAsync(context: Context) {
        val app = context.applicationContext
        val store = SessionStore(app)
        val api = FinanceApi(store)
        val cfg = store.getWidgetConfig()

        // The cache may hold no snapshot; buildRemoteViews then shows the placeholder, so the
        // widget gets content before any network call.
        val cached = api.getCachedWidgetSnapshot()
        renderAll(app, cached, cfg)

        // Without a token only the cached render happens.
        if (store.token == null) return

        // The scope is created per call and is not tied to any lifecycle, so the launched fetch is
        // fire-and-forget.
        CoroutineScope(Dispatchers.IO).launch {
            // Any exception from the fetch or the render is swallowed, leaving the cached render
            // on screen.
            try {
                val snap = api.fetchWidgetSnapshot(cfg.scope)
                // Config is read again so changes made while the fetch was running are applied.
                renderAll(app, snap, store.getWidgetConfig())
            } catch (_: Exception) {}
        }
    }

    fun renderAll(context: Context, snapshot: WidgetSnapshot?, cfg: WidgetConfig) {
        val mgr = AppWidgetManager.getInstance(context)
        val ids = mgr.getAppWidgetIds(ComponentName(context, FinanceWidgetProvider::class.java))
        if (ids.isEmpty()) return
        for (id in ids) {
            // Each instance gets its own RemoteViews because the tap PendingIntent's request code
            // depends on the widget id.
            mgr.updateAppWidget(id, buildRemoteViews(context, snapshot, cfg, id))
        }
    }

    private fun buildRemoteViews(
        context: Context,
        snap: WidgetSnapshot?,
        cfg: WidgetConfig,
        widgetId: Int
    ): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_finance)
        
        val isLightTheme = cfg.theme == "paper_light"
        // Triple holds gradient start, gradient end and border colour; an unknown theme falls
        // through to the default palette.
        val palette = when (cfg.theme) {
            "slate_dark" -> Triple(Color.rgb(12, 35, 34), Color.rgb(11, 20, 28), Color.rgb(16, 185, 129))
            "paper_light" -> Triple(Color.rgb(248, 250, 252), Color.rgb(241, 245, 249), Color.rgb(99, 102, 241))
            "transparent" -> Triple(Color.rgb(15, 23, 42), Color.rgb(15, 23, 42), Color.rgb(99, 102, 241))
            else -> Triple(Color.rgb(24, 32, 56), Color.rgb(11, 15, 23), Color.rgb(99, 102, 241))
        }
        val start = palette.first
        val end = palette.second
        val border = palette.third
        val transparent = cfg.theme == "transparent"

        // Transparent themes are capped at 45% and others floored at 15%. For example, 80 on
        // "transparent" gives 45, and 5 on another theme gives 15.
        val opacityPercent = if (transparent) cfg.opacity.coerceIn(0, 45) else cfg.opacity.coerceIn(15, 100)
        // Integer scaling to 0–255, so 45 gives 11475 / 100 = 114, 15 gives 38, and 100 gives 255.
        val bgAlpha = (opacityPercent * 255) / 100
        // The border keeps a fixed alpha of 165 whatever the chosen opacity.
        val borderArgb = Color.argb(165, Color.red(border), Color.green(border), Color.blue(border))
        // The background is rebuilt as a bitmap on every render, so theme and opacity changes show
        // on the next update.
        val bgBitmap = createGradientBg(start, end, bgAlpha, borderArgb)
        views.setImageViewBitmap(R.id.widget_bg, bgBitmap)

        val titleColor = when {
            isLightTheme -> Color.rgb(79, 70, 229)
            cfg.theme == "slate_dark" -> Color.rgb(52, 211, 153)
            else -> Color.rgb(165, 180, 252)
        }
        val labelColor = if (isLightTheme) Color.rgb(15, 23, 42) else Color.WHITE
        val mutedColor = if (isLightTheme) Color.rgb(100, 116, 139) else Color.rgb(148, 163, 184)
        val goodColor = if (isLightTheme) Color.rgb(5, 150, 105) else Color.rgb(52, 211, 153)
        val badColor = if (isLightTheme) Color.rgb(225, 29, 72) else Color.rgb(251, 113, 133)

        views.setTextColor(R.id.widget_title, titleColor)
        views.setTextColor(R.id.widget_total, labelColor)
        views.setTextColor(R.id.widget_updated, mutedColor)

        // Only the total's text size follows fontScale.
        val totalSize = when (cfg.fontScale) {
            "compact" -> 18f
            "large" -> 26f
            else -> 22f
        }
        views.setTextViewTextSize(R.id.widget_total, android.util.TypedValue.COMPLEX_UNIT_SP, totalSize)

        // With no snapshot, a placeholder title and prompt are shown and the metrics row and
        // update time are hidden.
        if (snap == null) {
            views.setTextViewText(R.id.widget_title, "FOLIO")
            views.setTextViewText(R.id.widget_total, "Ouvrir l'app")
            views.setViewVisibility(R.id.widget_metrics_row, View.GONE)
            views.setViewVisibility(R.id.widget_updated, View.GONE)
        } else {
            views.setTextViewText(R.id.widget_title, snap.title.uppercase(Locale.FRANCE))
            // Discrete mode masks the total amount.
            views.setTextViewText(
                R.id.widget_total,
                if (cfg.discreteMode) "•••• €" else Formatters.eur(snap.totalValue)
            )
            views.setViewVisibility(R.id.widget_updated, if (cfg.showUpdated) View.VISIBLE else View.GONE)
            // The time shown is the device clock at render time, not the time the snapshot was
            // produced, so a cached render also shows the current time.
            if (cfg.showUpdated) {
                views.setTextViewText(
                    R.id.widget_updated,
                    SimpleDateFormat("HH:mm", Locale.FRANCE).format(Date())
                )
            }
            // The row stays visible while either metric is enabled.
            views.setViewVisibility(
                R.id.widget_metrics_row,
                if (cfg.showPnl || cfg.showDaily) View.VISIBLE else View.GONE
            )
            views.setViewVisibility(R.id.widget_pnl, if (cfg.showPnl) View.VISIBLE else View.GONE)
            if (cfg.showPnl) {
                views.setTextViewText(
                    R.id.widget_pnl,
                    if (cfg.discreteMode) {
                        // Discrete mode shows only the percentage and hides the signed amount.
                        Formatters.pct(snap.totalPnlPct)
                    } else {
                        "${Formatters.signedEur(snap.totalPnl)} (${Formatters.pct(snap.totalPnlPct)})"
                    }
                )
                // Colour follows the sign of the amount, even when only the percentage is shown;
                // zero counts as good.
                views.setTextColor(R.id.widget_pnl, if (snap.totalPnl >= 0) goodColor else badColor)
            }
            views.setViewVisibility(R.id.widget_daily, if (cfg.showDaily) View.VISIBLE else View.GONE)
            if (cfg.showDaily) {
                views.setTextViewText(R.id.widget_daily, "Jour ${Formatters.pct(snap.dailyPnlPct)}")
                // The daily text shows a percentage, but its colour comes from the daily amount.
                views.setTextColor(R.id.widget_daily, if (snap.dailyPnl >= 0) goodColor else badColor)
            }
        }

        // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent; FLAG_IMMUTABLE is
        // required for apps targeting Android 12 or later.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        
        val tapIntent = when (cfg.tapAction) {
            "app" -> {
                val intent = Intent(context, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                // Offsets of 100, 200 and 300 separate the request codes per action, so widget 7
                // uses 107, 207 or 307.
                PendingIntent.getActivity(context, widgetId + 100, intent, flags)
            }
            "refresh" -> {
                val intent = Intent(context, FinanceWidgetProvider::class.java).apply {
                    action = ACTION_REFRESH
                }
                // Refresh goes as a broadcast to the provider rather than opening an activity.
                PendingIntent.getBroadcast(context, widgetId + 200, intent, flags)
            }
            else -> {
                // Any tapAction other than "app" or "refresh" opens WidgetDetailActivity.
                val intent = Intent(context, WidgetDetailActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                PendingIntent.getActivity(context, widgetId + 300, intent, flags)
            }
        }
        // The whole widget root is the single click target.
        views.setOnClickPendingIntent(R.id.widget_root, tapIntent)

        return views
    }

    private fun createGradientBg(startRgb: Int, endRgb: Int, alpha: Int, borderArgb: Int): Bitmap {
        // The bitmap has a fixed pixel size whatever the widget's real size.
        val width = 380
        val height = 190
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val strokeWidth = 3f
        val cornerRadius = 38f

        // A 2 px inset keeps the 3 px stroke, which is centred on the path, from being clipped at
        // the bitmap edge.
        val rect = RectF(2f, 2f, width - 2f, height - 2f)

        // Both gradient ends share the computed alpha, so opacity is uniform across the
        // background.
        val startColor = Color.argb(alpha, Color.red(startRgb), Color.green(startRgb), Color.blue(startRgb))
        val endColor = Color.argb(alpha, Color.red(endRgb), Color.green(endRgb), Color.blue(endRgb))

        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The gradient runs diagonally from the top-left to the bottom-right corner.
            shader = LinearGradient(0f, 0f, width.toFloat(), height.toFloat(), startColor, endColor, Shader.TileMode.CLAMP)
            style = Paint.Style.FILL
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bgPaint)

        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = borderArgb
            style = Paint.Style.STROKE
            this.strokeWidth = strokeWidth
        }
        // The stroke is drawn after the fill on the same rectangle, so the border sits on top of
        // the gradient.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint)

        return bitmap
    }
}
