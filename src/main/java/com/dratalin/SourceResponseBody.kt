/*
 * Wraps an already open BufferedSource as an OkHttp ResponseBody, passing length and content type
 * through.
 */
package com.dratalin

class SourceResponseBody(val contentTypeHeader: String?, val byteLength: Long, val bodySource: BufferedSource) : ResponseBody() {
    override fun contentLength(): Long {
        return byteLength
    }

    override fun contentType(): MediaType? {
        // A null header gives a null content type.
        return contentTypeHeader?.let { MediaType.parse(it) }
    }

    override fun source(): BufferedSource {
        return bodySource
    }
}
