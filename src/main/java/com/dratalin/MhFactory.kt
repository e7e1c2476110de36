/*
 * Each call constructs and returns a new PersonnelSyncRepo, and none is cached.
 */
package com.dratalin

object MhFactory : () -> PersonnelSyncRepo{
    override fun invoke(): PersonnelSyncRepo {
        return PersonnelSyncRepo()
    }
}
