/*
 * Walks LoginActivity through its two steps, checking the server URL and then logging in, plus the
 * routes into and out of it from BriefActivity. checkUrl and logIn type into the fields, press the
 * button and wait until that button is visible again (or, for login, until the activity finishes).
 * The tests take that as the end of the request. Results are read from TextInputLayout errors, the
 * visibility of the credential group, the started activity and the stored Settings.
 */
package com.github.bravavio.login

import android.view.View
import com.github.bravavio.Harness
import com.github.bravavio.StandInTest
import com.github.bravavio.Harness.app
import com.github.bravavio.Harness.waitFor
import com.github.bravavio.R
import com.github.bravavio.Settings
import com.github.bravavio.brief.BriefActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest : StandInTest() {

    private fun LoginActivity.type(id: Int, text: String) = findViewById<android.widget.EditText>(id).setText(text)
    /**
     * The error text of a TextInputLayout, or null when it shows none.
     */
    private fun LoginActivity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    private fun LoginActivity.checkUrl(url: String) {
        type(R.id.bravavio_url_editext, url)
        findViewById<View>(R.id.checkurl).performClick()
        waitFor("URL check") { findViewById<View>(R.id.checkurl).visibility == View.VISIBLE }
    }

    private fun LoginActivity.logIn(password: String) {
        type(R.id.username_editext, Harness.USER)
        type(R.id.password_editext, password)
        findViewById<View>(R.id.login).performClick()
        // A successful login finishes the screen, so isFinishing also ends the wait.
        waitFor("login") { findViewById<View>(R.id.login).visibility == View.VISIBLE || isFinishing }
    }

    @Test
    fun launcherWithoutTokenShowsLogin() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Started the way the launcher would start it, with no token stored.
        val brief = Robolectric.buildActivity(BriefActivity::class.java, launch).setup().get()
        val next = shadowOf(brief).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // BriefActivity hands off to login and closes itself.
        assertTrue(brief.isFinishing)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.checkurl).visibility)
        // Only the URL step shows until a check passes.
        assertEquals(View.GONE, login.findViewById<View>(R.id.credential_group).visibility)
    }

    @Test
    fun logInOpensTheInbox() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The URL is given with a trailing slash and the stored URL below has none, so the slash
        // is stripped.
        login.checkUrl(server.url + "/")
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.credential_group).visibility)
        login.logIn(Harness.PASSWORD)
        assertEquals(BriefActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals(server.url, Settings(app).url)
        assertTrue(Settings(app).tokenExists())
    }

    @Test
    fun emptyUrlFailedCheckAndWrongPasswordShowErrors() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.checkUrl("")
        assertEquals("请输入服务器地址", login.error(R.id.bravavio_url))
        // Nothing is expected to listen on port 1 of the loopback address, so the check fails and
        // the message names the URL.
        login.checkUrl("http://127.0.0.1:1")
        assertEquals("无法连接服务器 http://127.0.0.1:1", login.error(R.id.bravavio_url))
        assertEquals(View.GONE, login.findViewById<View>(R.id.credential_group).visibility)
        login.checkUrl(server.url)
        // The server answers 401 to a wrong password; the error lands on the password field and no
        // token is kept.
        login.logIn("wrong")
        assertEquals("用户名或密码错误", login.error(R.id.password))
        assertNull(Settings(app).token)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun logOutRevokesTheTokenAndShowsLogin() {
        // Keeps the returned token so the end of the test can show it was revoked.
        val token = Harness.logIn(server)
        val brief = Robolectric.buildActivity(BriefActivity::class.java).setup().get()
        Harness.find(brief.window.decorView, "设置").performClick()
        Harness.find(brief.window.decorView, "退出登录").performClick()
        // The start of the login screen is the signal that logout has finished.
        waitFor("login screen") { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        assertNull(Settings(app).token)
        // Revoking the same token again gets 401, which the server's logout gives only for a token
        // it no longer holds.
        assertEquals("HTTP 401", runCatching { Harness.revoke(server, token) }.exceptionOrNull()?.message)
    }
}
