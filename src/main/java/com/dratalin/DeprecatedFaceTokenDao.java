package com.dratalin;

/**
 * Kept only as an alias; it adds nothing to FaceTokenDao.
 */
@Deprecated
public interface DeprecatedFaceTokenDao extends FaceTokenDao { }
