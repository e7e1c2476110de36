package com.dratalin;

/**
 * Kept only as an alias; it adds nothing to FaceTokenQuery.
 */
@Deprecated
public interface DeprecatedFaceTokenDao extends FaceTokenQuery { }
