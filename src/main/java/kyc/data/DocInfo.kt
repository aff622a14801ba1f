/*
 * Immutable set of a capture title, its subtext and a document type string.
 */
package kyc.data

data class DocInfo(  val captureTitle:String,  val captureSubText:String,  val documentType:String)
