/*
 * Holds the SQL that creates ir_avatar_info. user_id is the primary key, so each user has at most
 * one row. IF NOT EXISTS lets the statement run on a database that already has the table.
 */
package com.dratalin

/**
 * The statement of the 7 → 8 step besides the new personnel_info column: the table of IR avatars
 * that wait for upload, as the version 13 schema declares it.
 */
class Migration8Sql {
    val migration8Sql: String
        get() = "CREATE TABLE IF NOT EXISTS `ir_avatar_info` (`user_id` TEXT NOT NULL, `ir_face_picture_path` TEXT NOT NULL, PRIMARY KEY(`user_id`))"
}
