package ts.api

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.annotations.Expose

/**
 * Leaves out of the request bodies the fields marked @Expose(serialize = false), as the app's gson does.
 */
class ClientExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipField(field: FieldAttributes) = field.getAnnotation(Expose::class.java)?.serialize == false
    override fun shouldSkipClass(clazz: Class<*>?) = false
}
