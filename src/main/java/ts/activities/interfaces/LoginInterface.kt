package ts.activities.interfaces

interface LoginInterface {
    /**
     * Opens the main screen, passing forceSync through as given.
     */
    fun startMainActivity(forceSync: Boolean)

    /**
     * Replaces the e-mail sign-in with the identity-service sign-in.
     */
    fun showNormalLogin()
}
