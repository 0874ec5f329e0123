/*
 * Drives the update check from BriefActivity's settings screen against manifests and a
 * 300,000-byte file that each test writes for a host. publish writes a host's latest.json and
 * file. check taps the check button until a condition holds. offered waits for the offer dialog
 * and verifies it, and download accepts the offer and waits for the refusal toast before returning
 * the progress bar. Each test publishes before it checks, and offered resets the shadow dialog
 * list so that the dialog it reads is the newest one.
 */
package com.github.bravavio.brief

import android.content.DialogInterface
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.bravavio.Harness
import com.github.bravavio.StandInTest
import com.github.bravavio.Harness.find
import com.github.bravavio.Harness.waitFor
import java.io.File
import java.security.MessageDigest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTest : StandInTest() {
    private lateinit var activity: BriefActivity
    /**
     * 300,000 bytes whose values count up and wrap round; since no install follows, every download
     * call waits for the refusal toast even when size and hash both match.
     */
    private val apk = ByteArray(300_000) { it.toByte() }

    @Before
    fun start() {
        Harness.logIn(server)
        activity = Robolectric.buildActivity(BriefActivity::class.java).setup().get()
        // Opens the settings screen, where check later finds the 检查更新 button.
        find(activity.window.decorView, "设置").performClick()
    }

    /** Serves a manifest on [host] for [code], stating [size] and [hash] of the file it serves. */
    private fun publish(host: String, code: Long, notes: String, size: Int = apk.size, hash: ByteArray = apk) {
        val dir = File(folder.root, host).apply { File(this, "apk").mkdirs() }
        File(dir, "apk/private-brief-v0.2.25.apk").writeBytes(apk)
        // fileSize and sha256 default to the real file, so the manifest matches it; passing size
        // or hash makes the stated values disagree with the bytes served. The digest is written as
        // lowercase hex, two digits a byte.
        File(dir, "latest.json").writeText(JSONObject(mapOf("applicationId" to "top.mychenbao.app", "versionCode" to code,
            "versionName" to "0.2.25", "minSupportedVersionCode" to 1, "fileSize" to size, "forceUpdate" to false,
            "sha256" to MessageDigest.getInstance("SHA-256").digest(hash).joinToString("") { "%02x".format(it) },
            "releaseNotes" to listOf(notes), "downloadUrl" to "https://$host/apk/private-brief-v0.2.25.apk")).toString())
    }

    /** Taps "检查更新" (a tap while another check runs does nothing) until [done]. */
    private fun check(what: String, done: () -> Boolean) = waitFor(what) {
        // Returns true once done holds; otherwise it taps and yields false through the && false,
        // so waitFor keeps calling it.
        done() || find(activity.window.decorView, "检查更新").performClick() && false
    }

    private fun offered(notes: String): AlertDialog {
        ShadowDialog.reset()
        check("update dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The title carries versionName from the manifest.
        assertEquals("可更新至 0.2.25", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(notes, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        return dialog
    }

    /** Starts the download from the offer and returns its progress bar once it has failed or been refused. */
    private fun download(offer: AlertDialog): ProgressBar {
        ShadowToast.reset()
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the click so the progress dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val progress = Harness.views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<ProgressBar>().single()
        waitFor("download refused") { ShadowToast.getTextOfLatestToast() == "下载或校验失败，未安装更新" }
        return progress
    }

    @Test
    fun checksFallsBackToTheMirrorAndDownloads() {
        publish("updates.example", 61, "当前版本")
        // With versionCode 61 the check reports up to date, while 62 below is offered.
        check("up to date") { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
        publish("updates.example", 62, "修复小组件")
        offered("修复小组件").dismiss()
        // From here the first host answers 503, so the offer can only come from the mirror, whose
        // notes differ.
        server.down += "updates.example"
        publish("mirror.example", 62, "来自镜像")
        val progress = download(offered("来自镜像"))
        // The whole file arrived and matched; this file is no Android package, so it is not offered for install.
        assertEquals(100, progress.progress)
    }

    @Test
    fun fileOfOtherSizeOrHashIsRefused() {
        publish("updates.example", 62, "多一倍", size = apk.size * 2)
        // The stated size is twice the real one, so at most 300,000 of 600,000 bytes arrive:
        // progress stops at or below 50 and the file is refused.
        assertTrue(download(offered("多一倍")).progress in 1..50)
        publish("updates.example", 62, "错误摘要", hash = "other".toByteArray())
        // The size matches, so progress reaches 100, yet the digest was made from other bytes and
        // the file is still refused.
        assertEquals(100, download(offered("错误摘要")).progress)
    }
}
