/*
 * Lets a calendar list show or hide a today button.
 */
package ts.activities

interface CalendarListInterface {

    fun hideTodayButton()

    fun showTodayButton()

}
