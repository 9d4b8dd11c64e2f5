/*
 * Persists tasks in the Tasks table and finds them by server id or by the business area and task
 * type pair, two fields that Contract has as well.
 */
package ts.models

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.google.gson.annotations.SerializedName

@Table(name = "Tasks")
class Task : Model() {
    @JvmField
    @Column
    @SerializedName("id")
    var serverId: String? = null

    @JvmField
    @Column
    @SerializedName("business_area")
    var businessArea: String? = null

    @JvmField
    @Column
    @SerializedName("task_type")
    var taskType: String? = null

    @JvmField
    @Column
    @SerializedName("title")
    var title: String? = null

    @JvmField
    @Column
    @SerializedName("code")
    var code: String? = null

    @JvmField
    @Column
    @SerializedName("is_deleted")
    var isDeleted: Boolean = false

    companion object {
        /**
         * Includes deleted tasks; only byBusinessAreaAndTaskType filters on isDeleted.
         */
        fun all(): List<Task> = Select()
            .from(Task::class.java)
            .execute<Task>()

        fun byServerId(serverId: String?): Task? =
            Select()
                .from(Task::class.java)
                .where("serverId=?", serverId)
                .executeSingle()

        fun nameByServerId(serverId: String?): String? =
            byServerId(serverId)?.title

        /**
         * Both strings must equal the stored values exactly; for example, a task with the same
         * business area but another task type is left out.
         */
        fun byBusinessAreaAndTaskType(businessArea: String?, taskType: String?): List<Task> =
            Select()
                .from(Task::class.java)
                .where(
                    "taskType=? AND businessArea=? AND isDeleted=?",
                    taskType,
                    businessArea,
                    false
                )
                .execute<Task>()
    }
}
