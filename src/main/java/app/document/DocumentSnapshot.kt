package app.document

/**
 * One value read from the config store: a collection, a document or a field, with its type name
 * (Persistence.typeName) and its full path.
 */
class DocumentSnapshot(val name: String, val data: Any?, val type: String, val path: String)
