/*
 * Replaces local database tables with data from server responses. Each sync deletes every row of a
 * model type and then saves the response's list for it, all inside one ActiveAndroid transaction
 * that is committed only when every step succeeds. Work is launched on the main dispatcher in a
 * fresh scope, so both methods return before anything is written. The optional callback runs when
 * the coroutine ends, whether it succeeded or not. The calendar sync also clears the upload flag
 * on user records and reports expenses whose image file is missing locally.
 */
package ts

import com.activeandroid.ActiveAndroid
import com.activeandroid.query.Delete
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ts.api.AnagraphicResponse
import ts.api.CalendarDataResponse
import ts.models.Absence
import ts.models.Contract
import ts.models.Customer
import ts.models.Day
import ts.models.Environment
import ts.models.Expense
import ts.models.PaymentMethod
import ts.models.Task
import ts.models.Vehicle
import ts.models.users.UserAbsence
import ts.models.users.UserExpense
import ts.models.users.UserTask
import ts.utils.FileUtils

object Tasks {

    /**
     * Update local database anagraphic
     */
    fun syncAnagraphics(
        model: AnagraphicResponse.AnagraphicResponseModel,
        onCompletion: (() -> Unit)? = null
    ) {
        // A new scope with its own Job is created on each call, so syncs are not tied to any
        // lifecycle, and the caller learns of the end only through onCompletion.
        CoroutineScope(Dispatchers.Main + Job()).launch {
            ActiveAndroid.beginTransaction()
            try {
                // Customers
                Delete().from(Customer::class.java).execute()
                // A null list leaves the table empty after the delete; the old rows are not kept.
                model.customers?.forEach {
                    it.save()
                }

                // Contracts
                Delete().from(Contract::class.java).execute()
                model.contracts?.forEach {
                    it.save()
                }

                // Absences
                Delete().from(Absence::class.java).execute()
                model.absences?.forEach {
                    it.save()
                }

                // Expenses
                Delete().from(Expense::class.java).execute()
                model.expenses?.forEach {
                    it.save()
                }

                // Environments
                Delete().from(Environment::class.java).execute()
                model.environments?.forEach {
                    it.save()
                }

                // Tasks
                Delete().from(Task::class.java).execute()
                model.tasks?.forEach {
                    it.save()
                }

                // Vehicles
                Delete().from(Vehicle::class.java).execute()
                model.vehicles?.forEach {
                    it.save()
                }

                // PaymentMethods
                Delete().from(PaymentMethod::class.java).execute()
                model.paymentMethods?.forEach {
                    it.save()
                }

                // Without this mark, endTransaction rolls back every delete and save above.
                ActiveAndroid.setTransactionSuccessful()
            } finally {
                // Ended even when a save throws, which rolls back the whole replacement; the
                // exception still reaches the completion handler, which runs either way.
                ActiveAndroid.endTransaction()
            }
        }.invokeOnCompletion {
            // Called with no argument after success, failure or cancellation alike, so it does not
            // signal that the data was stored.
            onCompletion?.invoke()
        }
    }

    /**
     * Update local database calendar
     */
    fun syncCalendar(
        model: CalendarDataResponse.CalendarDataResponseModel,
        onCompletion: ((List<UserExpense>) -> Unit)? = null
    ) {
        // Declared outside the coroutine so the completion handler can read it; after a failed
        // transaction it may still list expenses whose saves were rolled back.
        val expenseToDownload = ArrayList<UserExpense>()
        CoroutineScope(Dispatchers.Main + Job()).launch {
            ActiveAndroid.beginTransaction()
            try {
                // Days
                Delete().from(Day::class.java).execute()
                model.days?.forEach {
                    it.save()
                }

                // Tasks
                Delete().from(UserTask::class.java).execute()
                model.userTasks?.forEach {
                    // Rows taken from the server response are stored with needUpload cleared.
                    it.needUpload = false
                    it.save()
                }

                // Absence
                Delete().from(UserAbsence::class.java).execute()
                model.userAbsences?.forEach {
                    it.needUpload = false
                    it.save()
                }

                // Expense
                Delete().from(UserExpense::class.java).execute()
                model.userExpenses?.forEach {
                    it.needUpload = false
                    it.save()

                    // download image
                    if (!it.localImagePath.isNullOrEmpty() && !FileUtils.haveFile(it.localImagePath)) {
                        expenseToDownload.add(it)
                    }
                }

                ActiveAndroid.setTransactionSuccessful()
            } finally {
                ActiveAndroid.endTransaction()
            }
        }.invokeOnCompletion {
            onCompletion?.invoke(expenseToDownload)
        }
    }
}
