/*
 * Supplies shared paging and date-time format settings as function objects that build a new
 * configuration or formatter on each call.
 */
package com.dratalin

import androidx.paging.PagedList
import java.text.SimpleDateFormat

class DataProviders {
    object PagedListConfigProvider : () -> PagedList.Config {
        /**
         * Placeholders are on, pages hold 10 items, and the first load asks for 15.
         */
        override fun invoke() = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setPageSize(10)
            .setInitialLoadSizeHint(15)
            .build()
    }

    object DateTimeFormatProvider : () -> SimpleDateFormat {
        override fun invoke() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getLocale())
    }
}
