package ts.activities

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/**
 * The binding type is chosen at runtime, so the cast to B cannot be checked.
 */
@Suppress("UNCHECKED_CAST")
open class BaseActivity<B : Any>(
    private val bindingType: Class<*>,
    @LayoutRes contentLayoutId: Int
) : AppCompatActivity(contentLayoutId) {

    private var _ui: B? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the view binding through its generated static inflate method
        val method = bindingType.methods.firstOrNull {
            it.name == "inflate" && it.parameterTypes.size == 1
        }
        // Uses inflate(LayoutInflater); if none exists or the cast fails, _ui stays null.
        _ui = method?.invoke(null, layoutInflater) as? B
        setContentView((_ui as? ViewBinding)?.root)
    }

    /**
     * Throws if read before onCreate or when inflation produced no binding.
     */
    protected val ui: B get() = _ui!!
}
