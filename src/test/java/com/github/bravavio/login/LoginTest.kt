package com.github.bravavio.login

import android.content.Intent
import android.view.View
import com.github.bravavio.Harness
import com.github.bravavio.Harness.app
import com.github.bravavio.Harness.waitFor
import com.github.bravavio.Settings
import com.github.bravavio.brief.BriefActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun launcherWithoutTokenShowsLogin() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val brief = Robolectric.buildActivity(BriefActivity::class.java, launch).setup().get()
        val next = shadowOf(brief).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals(true, brief.isFinishing)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertEquals(View.VISIBLE, login.findViewById<View>(com.github.bravavio.R.id.checkurl).visibility)
        assertEquals(View.GONE, login.findViewById<View>(com.github.bravavio.R.id.login).visibility)
    }
}
