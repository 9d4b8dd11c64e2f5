/*
 * Base class that builds a subclass's ViewBinding by reflection and exposes it as ui from
 * onCreateView until onDestroyView.
 */
package ts.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

open class BaseFragment<B>(
    private val bindingType: Class<*>,
    @LayoutRes contentLayoutId: Int
): Fragment(contentLayoutId) {

    private var _ui: B? = null
    /**
     * Throws a NullPointerException when used before onCreateView or after onDestroyView.
     */
    protected val ui: B
        get() = _ui!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Calls the binding class's static inflate(LayoutInflater, ViewGroup, boolean)
        val inflate = bindingType.methods.firstOrNull {
            // The method is matched only by its name and parameter count; if none matches, ui
            // stays null and no view is returned.
            it.name == "inflate" && it.parameterTypes.size == 3
        }
        @Suppress("UNCHECKED_CAST")
        _ui = inflate?.invoke(null, inflater, container, false) as B?
        return (_ui as? ViewBinding)?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is dropped here because the view it holds is destroyed.
        _ui = null
    }

}
