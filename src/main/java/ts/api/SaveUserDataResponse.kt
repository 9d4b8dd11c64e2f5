package ts.api

/**
 * <h1>Sending Data Request</h1>
 * <br></br>Questa classe serve per parsare la risposta dal server per i Sending Data Request
 */
class SaveUserDataResponse : BaseResponse()
