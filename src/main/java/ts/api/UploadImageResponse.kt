/*
 * Reply type for the image upload, adding nothing to BaseResponse.
 */
package ts.api

class UploadImageResponse: BaseResponse()
