package ts

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import android.app.Activity
import ts.activities.LoginActivity
import ts.databinding.FragmentTeamsystemIdLoginBinding
import ts.utils.Auth

/**
 * The start: the app under Robolectric from its launcher, against the stand-in server, signing in
 * with e-mail and password (mvn -B test -Dtest=StartApp; -Demail= and -Dpassword= pick the user).
 * It prints the texts on each screen and writes target/start.png of the last one.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = Host.startServer()
        Auth.identityUrl = "http://127.0.0.1:${server.port()}"
        Host.prepareDevice()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        println("LoginActivity: ${Host.texts(login)}")

        val form = FragmentTeamsystemIdLoginBinding.bind(login.supportFragmentManager.fragments.single().requireView())
        form.url.setText("http://127.0.0.1:${server.port()}/")
        form.email.setText(System.getProperty("email", "mario.rossi@example.com"))
        form.password.setText(System.getProperty("password", "Password1!"))
        form.ok.performClick()
        Host.idle()

        val main = Host.follow<Activity>(login)
        println("${main.javaClass.simpleName}: ${Host.texts(main)}")
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.stop()
    }
}
