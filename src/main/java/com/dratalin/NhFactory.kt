/*
 * Each call constructs and returns a new EditDataUploader, and none is cached.
 */
package com.dratalin

object NhFactory : () -> EditDataUploader{
    override fun invoke(): EditDataUploader {
        return EditDataUploader()
    }
}
