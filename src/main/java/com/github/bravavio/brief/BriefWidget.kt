/*
 * Renders the brief home-screen widgets and refreshes their data in the background. A REFRESH or
 * APPWIDGET_UPDATE broadcast starts one background fetch, hands the JSON to BriefState, then calls
 * refresh, which walks every provider class and its widget ids through update and render. update
 * picks the sizes to draw for, and render builds each RemoteViews from the cached preferences, so
 * a fetch must reach BriefState before refresh for it to show. Subclasses differ only by class
 * name, which decides the category and the default size.
 */
package com.github.bravavio.brief

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.util.SizeF
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import com.github.bravavio.R
import com.github.bravavio.Settings
import java.text.DateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

open class BriefWidget : AppWidgetProvider() {
	/**
	 * Each id is redrawn from cached state only; no fetch happens here.
	 */
	override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) = ids.forEach { update(context, manager, it) }
	/**
	 * A resize only re-renders, so the text is laid out again for the new size.
	 */
	override fun onAppWidgetOptionsChanged(context: Context, manager: AppWidgetManager, appWidgetId: Int, options: Bundle) =
			update(context, manager, appWidgetId)

	override fun onReceive(context: Context, intent: Intent) {
		super.onReceive(context, intent)
		// The flag is claimed here and released in finally, so only one fetch runs per process and
		// broadcasts arriving while one is in flight are dropped; super.onReceive has already
		// dispatched any update to onUpdate.
		if (intent.action !in setOf(REFRESH, AppWidgetManager.ACTION_APPWIDGET_UPDATE) || !refreshing.compareAndSet(false, true))
			return
		// goAsync keeps the broadcast alive after onReceive returns; finish in the finally block
		// ends it.
		val pending = goAsync()
		val app = context.applicationContext
		Thread {
			try {
				val settings = Settings(app)
				// With no token the thread returns early, but finally still redraws, resets the
				// flag and finishes the broadcast.
				val token = settings.token ?: return@Thread
				val showPreview = BriefState.scoped(app).getBoolean("widget_public", true)
				val resource = if (showPreview) "/widget?show_preview=true" else "/widget?show_preview=false"
				val body = JSONObject(BriefTransport.fetch(settings, resource, true))
				BriefState.updateWidget(app, body, token)
			} catch (response: BriefResponse) {
				// Only a 401 or 403 clears the stored brief; any other failure keeps it.
				if (response.status == 401 || response.status == 403)
					BriefState.clear(app)
			} catch (e: Exception) {
				// 刷新失败时保留现有内容
			} finally {
				// The redraw runs on success and failure alike, before the flag is released.
				refresh(app)
				refreshing.set(false)
				pending.finish()
			}
		}.start()
	}

	companion object {
		private const val REFRESH = "com.github.bravavio.BRIEF_WIDGET_REFRESH"
		private val refreshing = AtomicBoolean()

		/**
		 * sizes is ordered compact, regular, large; update treats the first and last entries as
		 * compact and large.
		 */
		data class Category(val key: String, val label: Int, val sizes: List<Class<out BriefWidget>>)

		/** 支持的小组件类别列表 */
		val categories = listOf(
				Category(
						"weather",
						R.string.brief_widget_weather,
						listOf(
								CompactWeatherBriefWidget::class.java,
								WeatherBriefWidget::class.java,
								LargeWeatherBriefWidget::class.java,
						),
				),
				Category(
						"global_markets",
						R.string.brief_widget_global_markets,
						listOf(
								CompactGlobalMarketsBriefWidget::class.java,
								GlobalMarketsBriefWidget::class.java,
								LargeGlobalMarketsBriefWidget::class.java,
						),
				),
				Category(
						"china_stocks",
						R.string.brief_widget_china_stocks,
						listOf(
								CompactChinaStocksBriefWidget::class.java,
								ChinaStocksBriefWidget::class.java,
								LargeChinaStocksBriefWidget::class.java,
						),
				),
		)

		/** 将提供者类名映射到对应的类别信息 */
		private val categoriesByProvider = categories.flatMap { category -> category.sizes.map { it.name to category } }.toMap()

		/** 所有可用的小组件提供者列表 */
		private val providers = listOf(BriefWidget::class.java, WideBriefWidget::class.java, LargeBriefWidget::class.java,) +
				categories.flatMap { it.sizes }

		/**
		 * 请求刷新所有小组件.
		 *
		 * @param context Android 上下文
		 */
		fun requestRefresh(context: Context) {
			val manager = AppWidgetManager.getInstance(context)
			// Skips the broadcast when no widget of any provider is placed, so no fetch starts.
			if (providers.none { manager.getAppWidgetIds(ComponentName(context, it)).isNotEmpty() }) return
			// One explicit target is enough, since the receiving instance refreshes every
			// provider.
			context.sendBroadcast(Intent(context, LargeBriefWidget::class.java).setAction(REFRESH))
		}

		/**
		 * 刷新所有已安装的小组件.
		 *
		 * @param context Android 上下文
		 */
		fun refresh(context: Context) {
			val manager = AppWidgetManager.getInstance(context)
			providers.forEach { provider ->
				manager.getAppWidgetIds(ComponentName(context, provider)).forEach {
					update(context, manager, it)
				}
			}
		}

		/**
		 * 更新单个小组件的显示内容.
		 *
		 * @param context Android 上下文
		 * @param manager AppWidgetManager 实例
		 * @param widgetId 小组件 ID
		 */
		private fun update(context: Context, manager: AppWidgetManager, widgetId: Int) {
			val options = manager.getAppWidgetOptions(widgetId)
			val provider = manager.getAppWidgetInfo(widgetId)?.provider?.className
			val category = categoriesByProvider[provider]
			val sizes = category?.sizes
			// Example: CompactWeatherBriefWidget is first in its list, so it defaults to 110 by
			// 100 dp; LargeWeatherBriefWidget is last, giving 250 by 220; WideBriefWidget matches
			// neither, giving 250 by 100. A provider without a category has null sizes and matches
			// only by class name.
			val compact = provider == BriefWidget::class.java.name || provider == sizes?.first()?.name
			val large = provider == LargeBriefWidget::class.java.name || provider == sizes?.last()?.name
			var width = if (compact) 110 else 250
			var height = if (large) 220 else 100
			// Host-reported minimum sizes override the defaults; a zero or absent key keeps the
			// default.
			options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).takeIf { it > 0 }?.let { width = it }
			options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT).takeIf { it > 0 }?.let { height = it }
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// On Android 12 and later the host lists every size it may show, so one layout is
				// rendered per size and the host picks; zero sizes and duplicates are dropped.
				val reportedSizes = options.getParcelableArrayList<SizeF>(AppWidgetManager.OPTION_APPWIDGET_SIZES).orEmpty()
						.filter { it.width > 0f && it.height > 0f }
						.distinct()
				if (reportedSizes.isNotEmpty()) {
					manager.updateAppWidget(
							widgetId,
							RemoteViews(
									reportedSizes.take(16).associateWith {
										render(context, widgetId, provider, it.width, it.height)
									},
							),
					)
					return
				}
			}
			// Fallback when the platform is older or reports no usable sizes.
			manager.updateAppWidget(
					widgetId,
					render(context, widgetId, provider, width.toFloat(), height.toFloat()),
			)
		}

		/**
		 * 渲染小组件的 RemoteViews.
		 *
		 * @param context Android 上下文
		 * @param widgetId 小组件 ID
		 * @param provider 小组件提供者类名
		 * @param width 小组件宽度 (dp)
		 * @param height 小组件高度 (dp)
		 * @return 渲染好的 RemoteViews
		 */
		private fun render(context: Context, widgetId: Int, provider: String?, width: Float, height: Float): RemoteViews {
			val settings = Settings(context)
			val store = BriefState.prefs(context)
			val cached = BriefState.latest(context)
			val zone = ZoneId.of("Asia/Shanghai")
			val updated = store.getLong("updated", 0)
			val dateFormat = DateTimeFormatter.ofPattern("M月d日")
			// Shows the day of the last update when a cached brief exists, otherwise today, both
			// in the Asia/Shanghai zone.
			val date =
					if (cached != null && updated > 0) Instant.ofEpochMilli(updated).atZone(zone).format(dateFormat)
					else LocalDate.now(zone).format(dateFormat)
			val category = categoriesByProvider[provider]
			val metrics = context.resources.displayMetrics

			// Converts sp to pixels; dividing by density below turns the result into dp to compare
			// with the widget size.
			fun pixels(value: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, metrics)
			val paint = TextPaint().apply { textSize = pixels(12f) }
			val headerPaint = TextPaint(paint).apply { textSize = pixels(15f) }
			val padding = 12f
			// 按可用高度计算正文可显示的行数
			val lines = ((height - padding * 2 - 22f - 8f - headerPaint.fontSpacing / metrics.density - 4f) /
					(paint.fontSpacing / metrics.density)).toInt().coerceIn(0, 30)
			val textWidth = (width - padding * 2).coerceAtLeast(0f)
			val textPixels = textWidth * metrics.density
			// A title exists only with a cached brief and widget_public not set to false;
			// otherwise publicTitle is null and the content below is empty.
			val publicTitle = cached?.takeIf { store.getBoolean("widget_public", true) }?.let {
				store.getString("public_title", null)
			}
			// Generic widgets split public_body into lines; category widgets take lines from
			// BriefState.widgetLines. Lines are trimmed, blanks dropped and duplicates removed.
			val content = when {
				publicTitle == null -> emptySequence()
				category == null -> store.getString("public_body", "").orEmpty().lineSequence()
				else -> BriefState.widgetLines(store, category.key)
			}
					.map { it.trim() }
					.filter { it.isNotBlank() }
					.distinct()
					.toList()
			// Keeps only as many lines as fit and ellipsizes each to the text width in pixels;
			// only generic widgets get a bullet.
			val body = content.asSequence().take(lines).joinToString("\n") { line ->
				TextUtils.ellipsize(
						if (category == null) "• $line" else line,
						paint,
						textPixels,
						TextUtils.TruncateAt.END,
				).toString()
			}
			val status = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(updated))
			// The first match wins: no token asks to sign in, a category widget with lines shows
			// its label, then no cache, then hidden content, else the cached title.
			val title = when {
				!settings.tokenExists() -> "登录私人晨报"
				category != null && content.isNotEmpty() -> context.getString(category.label)
				cached == null -> "私人晨报"
				publicTitle == null -> "查看最新晨报"
				else -> publicTitle
			}
			val subtitle =
					when {
						!settings.tokenExists() -> ""
						body.isNotBlank() -> body
						// The update-time line appears only for generic widgets with a cached
						// brief and a known update time.
						cached == null || category != null || updated <= 0 -> ""
						else -> "更新 $status"
					}
			val views =
					RemoteViews(context.packageName, R.layout.brief_widget).apply {
						setTextViewText(R.id.brief_widget_date, date)
						setTextViewText(R.id.brief_widget_title, title)
						setTextViewText(R.id.brief_widget_body, subtitle)
						// setMaxLines never gets 0; when lines is 0 the next line hides the body
						// instead.
						setInt(R.id.brief_widget_body, "setMaxLines", lines.coerceAtLeast(1))
						setViewVisibility(R.id.brief_widget_body, if (subtitle.isNotBlank() && lines > 0) View.VISIBLE else View.GONE)
						// The refresh button appears from 160 dp wide, so the compact default of
						// 110 dp hides it.
						setViewVisibility(R.id.brief_widget_refresh, if (width >= 160) View.VISIBLE else View.GONE)
						setOnClickPendingIntent(
								android.R.id.background,
								BriefState.pending(context, cached, if (cached != null) store.getLong("message_id", 0L) else 0L),
						)
						// Using widgetId as the request code keeps a separate PendingIntent per
						// widget; the broadcast takes the same REFRESH path as requestRefresh.
						setOnClickPendingIntent(
								R.id.brief_widget_refresh,
								PendingIntent.getBroadcast(
										context,
										widgetId,
										Intent(context, LargeBriefWidget::class.java)
												.setAction(REFRESH),
										PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
								),
						)
					}
			return views
		}
	}
}
