/*
 * Reply to the udid check; result stays false unless set.
 */
package ts.api

class CheckUdidResponse : BaseResponse() {
    @JvmField
    var result: Boolean = false
}
