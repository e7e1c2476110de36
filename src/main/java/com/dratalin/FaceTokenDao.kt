/*
 * Room access to face_tokens: insert writes a token, the join with personnel_info resolves a token
 * to its person, and the last query lists one user's tokens.
 */
package com.dratalin

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * face_tokens: maps each face token of the face library to the person it belongs to.
 */
@Dao
interface FaceTokenDao {

    /**
     * A conflicting row is replaced, so inserting a token again overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(faceToken: FaceToken)

    @Query("DELETE FROM face_tokens")
    fun clearTable()

    /**
     * Returns the person the token belongs to, or null when the token is unknown.
     */
    @Query("SELECT * FROM personnel_info INNER JOIN face_tokens ON face_tokens.user_id = personnel_info.user_id WHERE face_tokens.face_token = :token")
    fun getFaceTokenByToken(token: String?): PersonnelInfo?

    @Query("SELECT * FROM face_tokens WHERE user_id == :userId")
    fun getFaceTokenByUserId(userId: String?): List<FaceToken>
}
