/*
 * Holds service endpoint addresses derived from one base address. Setting baseUrl rebuilds every
 * endpoint at once, so it must be set before any request reads one.
 */
package ts.api

object Urls {
    /**
     * Fixed address that does not follow baseUrl.
     */
    val PASSWORD_RECOVERY_URL = "https://app.example/recover_password/"

    var baseUrl: String? = null
        set(value) {
            // Paths are appended directly, so the base needs a trailing slash: base "X/" gives
            // "X/wsme/admin/get_ver". Setting null yields strings starting with "null", not null
            // endpoints.
            field = value
            anagraphic = value+"wsme/oe/nsm/get_master_data"
            getCalendarData = value+"wsme/oe/nsm/get_calendar_data"
            saveUserData = value+"wsme/oe/nsm/save_user_data"
            uploadUserExpenseImage = value+"wsme/oe/nsm/save_user_expense_image"
            sendApproval = value+"wsme/oe/nsm/send_for_approval"

            checkUdId = value+"wsme/oe/nsm/udid_check"
            getVersions = value+"wsme/admin/get_ver"
            getTsxPublicKey = value+"wsme/admin/auth/get_tsx_public_key"

            tsidFirstAuth = value+"wsme/admin/auth/user_companies_tsidv3"
            tsidLogin = value+"wsme/admin/auth/login_tsidv3"
        }

    /**
     * Endpoints stay null until baseUrl is first set; callers reading them with !! throw before
     * that.
     */
    var anagraphic: String? = null
    private set
    var getCalendarData: String? = null
    private set
    var saveUserData: String? = null
    private set
    var uploadUserExpenseImage: String? = null
    private set
    var checkUdId: String? = null
        private set
    var getVersions: String? = null
        private set
    var getTsxPublicKey : String? = null
    private set
    var sendApproval: String? = null
    private set
    var tsidFirstAuth: String? = null
        private set
    var tsidLogin: String? = null
        private set
}
