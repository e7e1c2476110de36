/*
 * Each call yields a separate SingleLiveEvent carrying WellResponse values, and none is reused.
 */
package com.dratalin

import com.dratalin.repo.bean.WellResponse

object WellResponseFactory : () -> SingleLiveEvent<WellResponse<Any>> {
    override fun invoke(): SingleLiveEvent<WellResponse<Any>> {
        return SingleLiveEvent()
    }
}
