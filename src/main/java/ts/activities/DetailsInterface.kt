package ts.activities

import java.time.LocalDate

/**
 * Lets the day's header and lists reach the detail screen that hosts them.
 */
interface DetailsInterface {

    fun close()

    fun onDateSelected(date: LocalDate)

    /**
     * DetailActivity also calls this for every RESULT_OK from its child screens.
     */
    fun onItemDeleted()

    fun createNewExpense(customer: String?, contract: String?)

}
