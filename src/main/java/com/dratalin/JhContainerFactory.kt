package com.dratalin

/**
 * Returns a new empty Page on every call, so pages never share state.
 */
object JhContainerFactory: () -> Page<PersonnelInfo>{
    override fun invoke(): Page<PersonnelInfo> {
        return Page<PersonnelInfo>()
    }
}
