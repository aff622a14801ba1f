/*
 * Plain holder for update details: mandatory flag, store URL, version name and code, and event
 * data.
 */
package kyc.data

class UpdateInfo (
   val mandatory: Boolean,
   val storeUrl: String,
   val versionName: String,
   val versionCode: Int,
   val eventData: String
)
