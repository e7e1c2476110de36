/*
 * Each invocation creates and returns a new PersonnelUploader instance.
 */
package com.dratalin

object FaceTokenSupplier : () -> PersonnelUploader {

    override fun invoke() = PersonnelUploader()

}
