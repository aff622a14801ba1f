// Taken out of src/main/java/com/melvetro/sync/workers/UploadWorker.kt. Not built.

// first commit, lines 231-352: can't compile (README, 'Left out')
        var id = 0
        // Files of 5242880 bytes or less go in a single row. Only larger files are split into
        // parts.
        if (fileToUpload.length() > 5242880L) {
            // Multipart upload: one record for the whole file plus one per part
            var remainingLength = fileToUpload.length()
            val fileLength = remainingLength.toDouble()
            // Part size grows with the file so the count stays near 10000 parts, but never drops
            // below 5242880 bytes. For a 12582912-byte file, ceil(12582912 / 10000) = 1259, so the
            // size is 5242880.
            val optimalPartSize = max(ceil(fileLength / 10000.0), 5242880.0).toLong()
            // The extra slot holds the whole-file record at index 0. For the 12582912-byte file,
            // ceil(2.4) = 3 parts plus 1 gives 4 records.
            val partCount = ceil(fileLength / optimalPartSize.toDouble()).toInt() + 1
            val partValues = arrayOfNulls<ContentValues>(partCount)
            partValues[0] = transferUtility.b.b(
                bucketName, keyName, fileToUpload, 0L, 0, fileToUpload.length(), 0, metadata, transferUtility.e
            )
            var fileOffset = 0L
            var partNumber = 1
            for (part in 1 until partCount) {
                // Only the last part is shorter than optimalPartSize. For the 12582912-byte file
                // the parts are 5242880, 5242880 and 2097152 bytes.
                val partSize = min(optimalPartSize, remainingLength)
                remainingLength -= optimalPartSize
                // remainingLength goes to zero or below only after the last part is subtracted, so
                // exactly one part row is flagged as last. In the example it reaches -3145728 on
                // the third part.
                val isLastPart = if (remainingLength <= 0L) 1 else 0
                partValues[part] = transferUtility.b.b(
                    bucketName, keyName, fileToUpload, fileOffset, partNumber, partSize, isLastPart, metadata,
                    transferUtility.e
                )
                // The offset moves by the full part size every time. The loop ends before a
                // shortened last part could move it.
                fileOffset += optimalPartSize
                partNumber++
            }
            val dbBase = w4.d_2.d
            val tableUri = dbBase.a
            val match = dbBase.b.match(tableUri)
            dbBase.a()
            // The URI check runs before any insert, so an unknown URI throws without writing a
            // row.
            if (match != 10) {
                throw IllegalArgumentException("Unknown URI: $tableUri")
            }
            try {
                dbBase.d.beginTransaction()
                // The parent row is inserted first because its row id is needed as main_upload_id
                // for every part row.
                id = dbBase.d.insertOrThrow("awstransfer", null, partValues[0]).toInt()
                for (part in 1 until partCount) {
                    // Part rows are linked to their whole-file row only through this column.
                    partValues[part]!!.put("main_upload_id", id)
                    dbBase.d.insertOrThrow("awstransfer", null, partValues[part])
                }
                dbBase.d.setTransactionSuccessful()
            } catch (e: Exception) {
                w4.c_2.e.k("bulkInsert error : ", e)
            } finally {
                dbBase.d.endTransaction()
            }
        } else {
            val transferDbUtil = transferUtility.b
            val options = transferUtility.e
            val values = ContentValues()
            values.put("type", w4.o_2.UPLOAD.toString())
            values.put("state", w4.l_2.WAITING.toString())
            values.put("bucket_name", bucketName)
            values.put("key", keyName)
            values.put("file", fileToUpload.absolutePath)
            values.put("bytes_current", 0L)
            values.put("bytes_total", fileToUpload.length())
            values.put("is_multipart", 0)
            values.put("part_num", 0)
            values.put("is_encrypted", 0)
            values.putAll(w4.d_2.c(metadata))
            if (options != null) {
                values.put("transfer_utility_options", transferDbUtil.a.j(options))
            }
            val dbBase = w4.d_2.d
            val tableUri = dbBase.a
            val match = dbBase.b.match(tableUri)
            dbBase.a()
            if (match != 10) {
                throw IllegalArgumentException("Unknown URI: $tableUri")
            }
            // insertOrThrow returns the new row id. It goes through a "transfers/<id>" path and
            // back through lastPathSegment, which gives the same number as an Int.
            id = Integer.parseInt(
                Uri.parse("transfers/" + dbBase.d.insertOrThrow("awstransfer", null, values)).lastPathSegment
            )
        }

        val observer = w4.i_2(id, bucketName, keyName, fileToUpload)
        // Locking on the shared transfer utility keeps the lookup at 287 and the add at 301
        // together, so the same id is never added twice. A second add is only logged.
        synchronized(transferUtility) {
            w4.b_2.a.put(id, transferUtility.d)
            if (transferUtility.a.c(id) == null) {
                var record: w4.j_2? = null
                val cursor = w4.d_2.d.b(w4.d_2.e(id), null, null)
                try {
                    if (cursor.moveToFirst()) {
                        record = w4.j_2(id)
                        record.e(cursor)
                    }
                } finally {
                    // The cursor is closed even if reading the record throws.
                    cursor.close()
                }
                if (record == null) {
                    TransferUtility.f.b("Cannot find transfer with id: $id")
                } else {
                    transferUtility.a.a(record)
                    record.d(transferUtility.d, transferUtility.b, transferUtility.a, transferUtility.c)
                }
            } else {
                TransferUtility.f.h("Transfer has already been added: $id")
            }
        }
