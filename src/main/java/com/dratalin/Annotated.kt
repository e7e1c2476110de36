/*
 * Declares a contract for any type that exposes a list of annotations.
 */
package com.dratalin

interface Annotated {
    val annotations: List<Annotation>
}
