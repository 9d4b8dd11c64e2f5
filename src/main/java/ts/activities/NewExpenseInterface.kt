/*
 * Declares expense callbacks: each select call opens an input, each on call delivers its result.
 */
package ts.activities

interface NewExpenseInterface {
    fun selectCustomer(currentId: Long?)
    fun onCustomerSelected(customerId: Long?)
    fun selectAmount(isDistance: Boolean)
    fun onAmountSelected(amount: Float)
    fun onDistanceSelected(distance: Float)
    fun selectPhoto()
    fun onPhotoSelected(path: String?)
}
