/*
 * Parsed reply to the anagraphic request: besides the code and description inherited from
 * BaseResponse, it carries an optional info object that groups arrays of the reference models used
 * elsewhere.
 */
package ts.api

import java.io.Serializable
import ts.models.Absence
import ts.models.Contract
import ts.models.Customer
import ts.models.Environment
import ts.models.Expense
import ts.models.PaymentMethod
import ts.models.Task
import ts.models.Vehicle

class AnagraphicResponse : BaseResponse() {

    @JvmField
    var info: AnagraphicResponseModel? = null

    /**
     * Every array here defaults to null and info itself may be null, so callers must null-check
     * both levels before reading.
     */
    inner class AnagraphicResponseModel : Serializable {
        @JvmField
        var absences: Array<Absence>? = null
        @JvmField
        var contracts: Array<Contract>? = null
        @JvmField
        var customers: Array<Customer>? = null
        @JvmField
        var environments: Array<Environment>? = null
        @JvmField
        var expenses: Array<Expense>? = null
        @JvmField
        var paymentMethods: Array<PaymentMethod>? = null
        @JvmField
        var tasks: Array<Task>? = null
        @JvmField
        var vehicles: Array<Vehicle>? = null
    }
}
