package ts

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import android.app.Activity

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
        // The -Demail and -Dpassword system properties override the default credentials.
        val login = Host.signIn(server, System.getProperty("email", "mario.rossi@example.com"), System.getProperty("password", "Password1!"))
        println("LoginActivity: ${Host.texts(login)}")
        val main = Host.follow<Activity>(login)
        println("${main.javaClass.simpleName}: ${Host.texts(main)}")
        val root = main.window.decorView
        // Sized to the laid-out decor view. createBitmap throws if either side is 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.stop()
    }
}
