/*
 * Maps a vehicle record between JSON (through Gson names) and an ActiveAndroid table, with a
 * lookup by the JSON id kept in myId and a listing of vehicles not marked deleted.
 */
package ts.models

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.google.gson.annotations.SerializedName

@Table(name = "Vehicles")
class Vehicle : Model() {

    @Column @SerializedName("id") var myId: String? = null
    @Column @SerializedName("is_deleted") var isDeleted: Boolean? = null
    @Column @SerializedName("kind") var kind: String? = null
    @Column @SerializedName("title") var title: String? = null
    @Column @SerializedName("distance_cost") var distanceCost: String? = null
    @Column @SerializedName("plate") var plate: String? = null

    companion object {
        fun byId(myId: String?)
                = Select().from(Vehicle::class.java).where("myId=?", myId).executeSingle<Vehicle>()

        /**
         * Rows whose isDeleted is null are left out as well, because NULL=0 is not true in SQL.
         */
        fun notDeleted(): List<Vehicle> =  Select().from(Vehicle::class.java).where("isDeleted=0").execute<Vehicle>()
    }
}
