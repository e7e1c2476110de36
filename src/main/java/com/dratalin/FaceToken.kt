/*
 * Pairs a face token with a user id; either may be null.
 */
package com.dratalin

data class FaceToken(val faceToken: String?, val user_id: String?)
