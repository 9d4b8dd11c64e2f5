/*
 * The six categories a picker can show, from contracts to payment methods.
 */
package ts.utils

enum class PickerType {
    CONTRACTS,
    TASK_TYPE,
    ABSENCE_TYPE,
    EXPENSE_TYPE,
    VEHICLES,
    PAYMENT_METHOD
}
