package app.config

import dm.b_2
import ek.g_2
import gm.a_2
import gm.f_2
import gm.k_2
import gm.l_2
import gm.o_2
import gm.q_2
import gm.y_2
import java.util.LinkedHashMap
import okhttp3.MultipartBody
import okhttp3.ResponseBody

interface RemoteApi {

 @l_2
 @o_2
 fun uploadFile(
  @y_2 location: String,
  @q_2 file: MultipartBody.Part,
 ): g_2<LinkedHashMap<String, Any>>

 @f_2
 fun fetchFile(@y_2 location: String): g_2<ResponseBody>

 /**
  * The payload is sent with an explicit JSON Content-Type header.
  */
 @o_2
 @k_2("Content-Type: application/json")
 fun postJson(
  @y_2 location: String,
  @a_2 payload: LinkedHashMap<String, Any>,
 ): b_2<LinkedHashMap<String, Any>>

 /**
  * Like fetchFile, but returns b_2 and accepts a null location.
  */
 @f_2
 fun fetchFileCall(@y_2 location: String?): b_2<ResponseBody>
}
