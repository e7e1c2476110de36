/*
 * Room queries for ir_avatar_info that delete one row, read pages, or wipe the table.
 */
package com.dratalin

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query

@Dao
interface IrAvatarDao {
    @Delete
    fun delete(irPersonnelAvatarInfo: IrAvatarInfo?): Int

    /**
     * Newest first; page 2 with size 10 skips 10 rows and returns rows 11 to 20.
     */
    @Query("SELECT * FROM ir_avatar_info ORDER BY id desc LIMIT (:page-1)*:size,:size")
    fun getIRAvatarInfo(page: Int, size: Int): List<IrAvatarInfo>

    @Query("DELETE FROM ir_avatar_info")
    fun clearTable()
}
