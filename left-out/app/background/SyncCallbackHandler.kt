// Taken out of src/main/java/app/background/SyncCallbackHandler.kt. Not built.

// first commit, lines 38-196: can't compile (README, 'Left out')
    override fun convert(value: Any?): Any? {
        val factory = target as RequestBodyFactory
        val text = value as String
        return text.toRequestBody(factory.mediaType)
    }

    override fun onFileReady(file: File) {
        val rules = target as List<ModelRegistry.ModelInfo>

        // File layout: 4-byte little-endian JSON length, JSON of tensor shapes, then little-endian floats.
        var weights: HashMap<String, Tensor>? = null
        if (!CrashGuard.isCrashing(ModelFiles::class.java)) {
            try {
                try {
                    val stream: InputStream = FileInputStream(file)
                    // available() is taken as the file length, and the whole file is read into
                    // memory. A read error leaves the weights null.
                    val dataStream = DataInputStream(stream)
                    val bytes = try {
                        val buffer = ByteArray(stream.available())
                        dataStream.readFully(buffer)
                        buffer
                    } finally {
                        dataStream.close()
                    }
                    val available = bytes.size
                    // Files shorter than the 4-byte length header yield no weights.
                    if (available >= 4) {
                        val header = ByteBuffer.wrap(bytes, 0, 4)
                        header.order(ByteOrder.LITTLE_ENDIAN)
                        val jsonLength = header.getInt()
                        // Tensor data starts right after the JSON. A 120-byte JSON puts the first
                        // float at byte 124.
                        var offset = jsonLength + 4
                        if (available >= offset) {
                            val json = JSONObject(String(bytes, 4, jsonLength, Charsets.UTF_8))
                            val names = json.names()
                            val count = names.length()
                            val keys = arrayOfNulls<String>(count)
                            for (index in 0 until count) {
                                keys[index] = names.getString(index)
                            }
                            // Keys are read in sorted order, so the float blocks in the file must
                            // follow the tensors' names in that order.
                            if (count > 1) {
                                Arrays.sort(keys)
                            }
                            val parsed = HashMap<String, Tensor>()
                            var complete = true
                            for (key in keys) {
                                if (key == null) {
                                    continue
                                }
                                val shapeArray = json.getJSONArray(key)
                                val rank = shapeArray.length()
                                val shape = IntArray(rank)
                                // The element count is the product of the dimensions. Shape [3, 4]
                                // gives 12 floats, 48 bytes. An empty shape gives 1.
                                var size = 1
                                for (dim in 0 until rank) {
                                    shape[dim] = shapeArray.getInt(dim)
                                    size *= shape[dim]
                                }
                                val byteCount = size * 4
                                val end = offset + byteCount
                                // One tensor running past the end of the file discards every
                                // tensor, not just that one.
                                if (end > available) {
                                    complete = false
                                    break
                                }
                                val data = ByteBuffer.wrap(bytes, offset, byteCount)
                                data.order(ByteOrder.LITTLE_ENDIAN)
                                val tensor = Tensor(shape)
                                data.asFloatBuffer().get(tensor.data, 0, size)
                                parsed[key] = tensor
                                offset = end
                            }
                            if (complete) {
                                weights = parsed
                            }
                        }
                    }
                } catch (e: Exception) {
                    // An unreadable weights file leaves no weights.
                }
            } catch (e: Throwable) {
                CrashGuard.handle(ModelFiles::class.java, e)
            }
        }

        var renamedWeights: HashMap<String, Tensor>? = null
        if (weights != null) {
            val renamed = HashMap<String, Tensor>()
            val keyMap: Map<*, *>? = if (!CrashGuard.isCrashing(RuleModel::class.java)) {
                try {
                    RuleModel.weightKeyMap
                } catch (e: Throwable) {
                    CrashGuard.handle(RuleModel::class.java, e)
                    null
                }
            } else {
                null
            }
            var complete = keyMap != null
            for (entry in weights.entries) {
                var key = entry.key
                // Keys absent from the map keep their own name. A key mapped to null discards all
                // renamed weights.
                if (keyMap != null && keyMap.containsKey(entry.key)) {
                    val mappedKey = keyMap[entry.key] as String?
                    if (mappedKey == null) {
                        complete = false
                        break
                    }
                    key = mappedKey
                }
                renamed[key] = entry.value
            }
            if (complete) {
                renamedWeights = renamed
            }
        }

        var model: RuleModel? = null
        if (renamedWeights != null) {
            model = try {
                // If the constructor throws, there is no model and no rule file is processed.
                RuleModel(renamedWeights)
            } catch (e: Exception) {
                null
            }
        }

        if (model != null) {
            for (info in rules) {
                // useCase "score" with version 3 gives the file name "score_3_rule".
                val fileName = "${info.useCase}_${info.version}_rule"
                val callback = RuleFileCallback(info, model)
                val ruleFile = File(ModelFiles.getModelDirectory(), fileName)
                val url = info.fileUrl
                // A rule file is downloaded only when it has a URL and is not already on disk.
                // Otherwise the callback runs at once on the local path, even if that file does
                // not exist.
                if (url != null && !ruleFile.exists()) {
                    FileDownloadTask(url, ruleFile, callback).execute()
                    continue
                }
                callback.onFileReady(ruleFile)
            }
        }
    }

    override fun create(container: DependencyContainer): Any? {
        return when (kind) {
            0 -> {
                // kind 0 returns target itself as the instance.
                target
            }
            else -> {
                FirebasePerfRegistrar.b(target as DependencyKey, container)
            }
        }

// first commit, lines 209-226: can't compile (README, 'Left out')
            }
            else -> {
                val worker = target as UploadWorker
                val prepareInfo = worker.prepareInfo
                val database = worker.database
                // Status fields are saved before postSyncData runs. A null prepare info or sync
                // request is skipped, and the error message is cleared to empty.
                if (prepareInfo != null) {
                    prepareInfo.setStatus("DATA_UPLOADED")
                    database.prepareInfoDao().update(prepareInfo)
                }
                val syncRequest = worker.syncRequest
                if (syncRequest != null) {
                    syncRequest.setSyncState("UPLOADED")
                    syncRequest.setErrorMessage("")
                    database.syncRequestDao().update(syncRequest)
                }
                worker.postSyncData(worker.syncId)
