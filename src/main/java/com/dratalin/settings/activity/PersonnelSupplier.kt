/*
 * Each invoke returns a new SelectDateUtils instance, so callers never share one.
 */
package com.dratalin.settings.activity

import com.dratalin.SelectDateUtils

object PersonnelSupplier : () -> SelectDateUtils{
    override fun invoke(): SelectDateUtils {
        return SelectDateUtils()
    }
}
