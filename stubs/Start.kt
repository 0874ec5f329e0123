// The local start: runs the stand-in server and opens the app the way a launcher does, under
// Robolectric (there is no device here), then prints the server, the user and the screen's text.
// Run it with: mvn -q test -Dtest=Start
package stubs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.bravavio.brief.BriefActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() = StandInServer(USER, PASSWORD).start().use { server ->
        server.trust()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(BriefActivity::class.java, launch).setup().get()
        // Follow the activity that the app starts next, as the system would.
        shadowOf(activity).nextStartedActivity?.let {
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get()
        }
        println("server: ${server.url}\nuser: $USER, password: $PASSWORD\nscreen (${activity.javaClass.simpleName}):")
        texts(activity.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull(view.text?.toString()?.ifBlank { null } ?: view.hint?.toString())
        else -> emptyList()
    }

    private companion object {
        const val USER = "alice"
        const val PASSWORD = "s3cret"
    }
}
