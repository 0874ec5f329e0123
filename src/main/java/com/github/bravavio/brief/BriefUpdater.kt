/*
 * Checks a remote JSON manifest for a newer build of this app, downloads the APK while checking
 * its size and SHA-256, verifies its package name, version and signing certificates against the
 * installed app, then hands it to the system installer through a FileProvider URI. Control runs
 * from onResume or a manual call into check(), which fetches latest() on the IO dispatcher and
 * shows an offer dialog. Accepting calls download(), and a successful download leads to
 * offerInstall(). The single work job keeps checks and downloads from overlapping. The pending and
 * waitingForPermission fields carry a verified file across a visit to the unknown-sources settings
 * screen.
 */
package com.github.bravavio.brief

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.github.bravavio.BuildConfig

import java.io.File
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CancellationException

import javax.net.ssl.HttpsURLConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class BriefUpdater(private val activity: AppCompatActivity) {

    companion object {
        /**
         * Elapsed-realtime milliseconds before which automatic checks are skipped. It lives in the
         * companion, so it is shared by every instance in the process, and its initial 0 lets the
         * first resume check at once.
         */
        private var nextAutomaticCheck = 0L

        private const val UPDATE_ORIGIN = "https://updates.example"
        private const val FALLBACK_ORIGIN = "https://mirror.example"
        private const val CURRENT_VERSION_CODE = BuildConfig.VERSION_CODE.toLong()

        // Updates are available only when an update origin is configured.
        val enabled: Boolean = UPDATE_ORIGIN.isNotEmpty()

        /**
         * Turns certificates into char strings inside a set, so the comparison ignores order and
         * duplicates. A null array from either API level yields an empty set.
         */
        private fun signers(info: PackageInfo): Set<String> {
            val contents = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                info.signatures
            }.orEmpty()
            return contents.map { it.toCharsString() }.toSet()
        }
    }

    /**
     * Cache subdirectory holding partial and finished APKs. check() prunes entries older than a
     * day.
     */
    private val directory = File(activity.cacheDir, "brief-updates")
    /**
     * The one in-flight check or download job. Both entry points return early while it is active.
     */
    private var work: Job? = null
    /**
     * The last verified file and its release, kept so onResume can offer the install again.
     */
    private var pending: Pair<File, Release>? = null
    private var waitingForPermission = false

    fun onResume() {
        if (!enabled) return
        // When returning from the permission screen, the install is offered again only if
        // permission is now granted. No automatic check runs on that resume.
        if (waitingForPermission) {
            waitingForPermission = false
            pending?.let { (file, release) -> if (activity.packageManager.canRequestPackageInstalls()) offerInstall(file, release) }
        } else if (SystemClock.elapsedRealtime() >= nextAutomaticCheck) check(false)
    }

    fun check(manual: Boolean = true) {
        if (!enabled || work?.isActive == true) return
        work = activity.lifecycleScope.launch {
            try {
                val release = withContext(Dispatchers.IO) {
                    directory.mkdirs()
                    // 86,400,000 ms is 24 hours. Older leftovers, finished or partial, are deleted
                    // before each fetch.
                    directory.listFiles()?.filter { System.currentTimeMillis() - it.lastModified() > 86_400_000 }?.forEach { it.delete() }
                    latest()
                }
                // The result is dropped if the activity is no longer in the foreground.
                // nextAutomaticCheck is left unchanged, so the next resume retries.
                if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) || activity.isFinishing) return@launch
                val currentCheck = SystemClock.elapsedRealtime()
                // An automatic check gives up if the throttle moved forward while it ran, for
                // example because another instance sharing the companion field completed a check.
                if (!manual && currentCheck < nextAutomaticCheck) return@launch
                // 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours. This is set only after a
                // successful fetch, by manual checks too, so failures never delay the next
                // automatic attempt.
                nextAutomaticCheck = currentCheck + 6 * 60 * 60 * 1000L
                if (release.code <= CURRENT_VERSION_CODE) {
                    if (manual) toast("已是最新版本")
                    return@launch
                }
                // With a current code of 40 and a manifest minimum of 42, required is true and the
                // compatibility sentence is added to the message. The dialog can still be
                // dismissed.
                val required = release.force || release.minimum > CURRENT_VERSION_CODE
                AlertDialog.Builder(activity)
                    .setTitle("可更新至 ${release.name}")
                    .setMessage(listOf(if (required) "此版本包含兼容性更新。" else "", release.notes).filter { it.isNotBlank() }.joinToString("\n"))
                    .setNegativeButton("忽略", null)
                    .setPositiveButton("立即更新") { _, _ -> download(release) }
                    .show()
            } catch (error: CancellationException) { throw error
            } catch (error: Exception) { if (manual) toast("暂时无法检查更新，请稍后重试") }
        }
    }

    /**
     * Throws IllegalArgumentException unless the URL is https, on the origin's host
     * (case-insensitive) and effective port, and has no user info, query or fragment. An artifact
     * path must match the versioned APK pattern, and a manifest path must be exactly /latest.json.
     */
    private fun trusted(value: String, originValue: String, artifact: Boolean): URL {
        val url = URL(value)
        val origin = URL(originValue)
        require(url.protocol == "https" && url.host.equals(origin.host, true) && effectivePort(url) == effectivePort(origin) && url.userInfo == null && url.query == null && url.ref == null)
        if (artifact) require(url.path.matches(Regex("/apk/private-brief-v[0-9][A-Za-z0-9.-]*\\.apk"))) else require(url.path == "/latest.json")
        return url
    }

    private fun effectivePort(url: URL) = if (url.port == -1) url.defaultPort else url.port

    /**
     * Redirects are disabled, so a 3xx response fails the later 200 check. Identity encoding means
     * the bytes counted and hashed are the file as served.
     */
    private fun connect(url: URL) = (url.openConnection() as HttpsURLConnection).apply {
        connectTimeout = 8_000; readTimeout = 12_000; instanceFollowRedirects = false
        setRequestProperty("Accept-Encoding", "identity")
    }

    /**
     * Any non-cancellation failure from the primary origin falls back to the second one, unless
     * that one is empty or the same. A fallback failure propagates to check().
     */
    private fun latest(): Release = try {
        latestFrom(UPDATE_ORIGIN)
    } catch (error: CancellationException) {
        throw error
    } catch (primary: Exception) {
        if (FALLBACK_ORIGIN.isEmpty() || FALLBACK_ORIGIN == UPDATE_ORIGIN) throw primary
        latestFrom(FALLBACK_ORIGIN)
    }

    private fun latestFrom(origin: String): Release {
        val connection = connect(trusted("$origin/latest.json", origin, false))
        try {
            require(connection.responseCode == 200)
            val bytes = connection.inputStream.use { input ->
                val buffer = ByteArray(65_537)
                var total = 0
                while (total < buffer.size) {
                    val count = input.read(buffer, total, buffer.size - total)
                    if (count < 0) break
                    total += count
                }
                require(total < buffer.size)
                buffer.copyOf(total)
            }
            val item = JSONObject(bytes.toString(Charsets.UTF_8))
            // Missing keys make the getters throw JSONException, which callers treat like any
            // other failure.
            require(item.getString("applicationId") == activity.packageName)
            val code = item.getLong("versionCode")
            val minimum = item.getLong("minSupportedVersionCode")
            val size = item.getLong("fileSize")
            val hash = item.getString("sha256")
            // The version code must fit in an Int, the minimum must lie between 1 and the code,
            // the size must be 1 to 200,000,000 bytes, and the hash must be 64 lowercase hex
            // characters.
            require(code in 1..Int.MAX_VALUE && minimum in 1..code && size in 1..200_000_000 && hash.matches(Regex("[0-9a-f]{64}")))
            val notes = item.getJSONArray("releaseNotes")
            // The download URL is checked against the origin that served this manifest. Notes keep
            // at most 20 entries of 250 characters each, and forceUpdate defaults to false.
            return Release(code, item.getString("versionName").take(64), trusted(item.getString("downloadUrl"), origin, true), size, hash,
                (0 until notes.length().coerceAtMost(20)).joinToString("\n") { notes.optString(it).take(250) }, minimum, item.optBoolean("forceUpdate"))
        } finally { connection.disconnect() }
    }

    private fun download(release: Release) {
        if (work?.isActive == true) return
        val progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        val status = TextView(activity).apply { text = "准备下载" }
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val padding = (24 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            addView(status); addView(progress)
        }
        // Both the cancel button and dismissing the dialog cancel the download job.
        val dialog = AlertDialog.Builder(activity).setTitle("下载更新").setView(content)
            .setNegativeButton("取消") { _, _ -> work?.cancel() }
            .setOnCancelListener { work?.cancel() }
            .show()
        work = activity.lifecycleScope.launch {
            val partial = File(directory, "pending-${release.code}.apk")
            try {
                val file = withContext(Dispatchers.IO) {
                    directory.mkdirs()
                    val connection = connect(release.url)
                    try {
                        require(connection.responseCode == 200)
                        val digest = MessageDigest.getInstance("SHA-256")
                        var total = 0L
                        var lastPercent = -1
                        connection.inputStream.use { input -> partial.outputStream().use { output ->
                            val buffer = ByteArray(32 * 1024)
                            while (true) {
                                // Lets cancellation stop the loop between reads instead of only at
                                // the end of the stream.
                                coroutineContext.ensureActive()
                                val count = input.read(buffer)
                                if (count < 0) break
                                total += count
                                // Aborts as soon as more bytes arrive than the manifest announced.
                                require(total <= release.size)
                                digest.update(buffer, 0, count)
                                output.write(buffer, 0, count)
                                // For 5,000,000 of 20,000,000 bytes the percent is 25. The UI is
                                // touched only when this integer changes, so there are at most 101
                                // hops to the main thread.
                                val percent = (total * 100 / release.size).toInt()
                                if (percent != lastPercent) {
                                    lastPercent = percent
                                    withContext(Dispatchers.Main) { progress.progress = percent; status.text = "已下载 $percent%" }
                                }
                            }
                        }}
                        // Runs after the stream ends. The exact length and the lowercase hex
                        // digest must both match the manifest.
                        require(total == release.size && digest.digest().joinToString("") { "%02x".format(it) } == release.hash)
                    } finally { connection.disconnect() }
                    // Verification happens before the rename, so only a verified file ever carries
                    // the update- name.
                    verifyPackage(partial, release)
                    File(directory, "update-${release.code}.apk").also { require(partial.renameTo(it)) }
                }
                dialog.dismiss()
                offerInstall(file, release)
            } catch (error: CancellationException) { throw error
            } catch (error: Exception) {
                // Every failure gets the same toast. The finally block deletes the partial file,
                // which is already gone after a successful rename.
                toast("下载或校验失败，未安装更新")
            } finally { partial.delete(); dialog.dismiss() }
        }
    }

    /**
     * Reads signatures from both the installed package and the archive with the same flags. It
     * requires a matching package name, a version code equal to the manifest's and above the
     * current one, the manifest's (truncated) version name, and a non-empty installed signer set
     * equal to the archive's.
     */
    private fun verifyPackage(file: File, release: Release) {
        val packages = activity.packageManager
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        val installed = packages.getPackageInfo(activity.packageName, flags)
        val archive = requireNotNull(packages.getPackageArchiveInfo(file.absolutePath, flags))
        val archiveCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) archive.longVersionCode else @Suppress("DEPRECATION") archive.versionCode.toLong()
        val installedSigners = signers(installed)
        require(archive.packageName == activity.packageName && archiveCode == release.code &&
            archiveCode > CURRENT_VERSION_CODE && archive.versionName == release.name &&
            installedSigners.isNotEmpty() && installedSigners == signers(archive))
    }

    private fun offerInstall(file: File, release: Release) {
        // Stored before the dialog is shown, so onResume can offer it again after the settings
        // screen.
        pending = file to release
        AlertDialog.Builder(activity).setTitle("更新文件已验证").setMessage("版本 ${release.name}。继续后由 Android 系统确认安装。")
            .setNegativeButton("稍后", null).setPositiveButton("继续") { _, _ ->
                try {
                    // Without permission, this opens the per-app unknown-sources setting. The
                    // install continues through onResume once the user returns.
                    if (!activity.packageManager.canRequestPackageInstalls()) {
                        waitingForPermission = true
                        activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}")))
                        return@setPositiveButton
                    }
                    // Verifies again at tap time, because the file may have been sitting in the
                    // cache since the download.
                    verifyPackage(file, release)
                    // getUriForFile throws if the file lies outside the provider's configured
                    // paths. The catch below reports that error.
                    val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.brief-updates", file)
                    // The read grant lets the installer open the content URI.
                    activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
                } catch (error: Exception) { waitingForPermission = false; toast("无法打开安装程序") }
            }.show()
    }

    private fun toast(message: String) = Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()

    private data class Release(val code: Long, val name: String, val url: URL, val size: Long, val hash: String, val notes: String, val minimum: Long, val force: Boolean)
}
