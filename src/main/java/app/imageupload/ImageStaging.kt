/*
 * Builds a Graph API POST to me/staging_resources that carries an image as its "file" parameter.
 * The form of that parameter depends on the Uri scheme. The request is returned unsent, with the
 * callback attached.
 */
package app.imageupload

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import c9.m0_2
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import java.io.File
import java.io.FileNotFoundException

/**
 * Builds a request that stages an image uri with the Graph API.
 */

object ImageStaging {
 @Throws(FileNotFoundException::class)
 fun stage(accessToken: AccessToken?, imageUri: Uri, callback: m0_2?): GraphRequest {
  val imagePath = imageUri.path
  var request: GraphRequest?
  if ("file".equals(imageUri.scheme, ignoreCase = true) && imagePath != null) {
   // Throws FileNotFoundException when the file cannot be opened for reading.
   val imageFD: ParcelFileDescriptor =
    ParcelFileDescriptor.open(File(imagePath), ParcelFileDescriptor.MODE_READ_ONLY)
   val imageParam: GraphRequest.ParcelableResourceWithMimeType<ParcelFileDescriptor> =
    GraphRequest.ParcelableResourceWithMimeType(imageFD)
   val parameters = Bundle(1)
   parameters.putParcelable("file", imageParam)
   request = GraphRequest(accessToken, "me/staging_resources", parameters, HttpMethod.POST, callback)
  } else if ("content".equals(imageUri.scheme, ignoreCase = true)) {
   // Content Uris are passed as they are; the SDK resolves the stream itself.
   val imageParam: GraphRequest.ParcelableResourceWithMimeType<Uri> =
    GraphRequest.ParcelableResourceWithMimeType(imageUri)
   val parameters = Bundle(1)
   parameters.putParcelable("file", imageParam)
   request = GraphRequest(accessToken, "me/staging_resources", parameters, HttpMethod.POST, callback)
  } else {
   // Raised for every other scheme, such as http, and for a missing scheme.
   throw FacebookException("The image Uri must be either a file:// or content:// Uri")
  }
  return request
 }
}
