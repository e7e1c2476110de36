/*
 * Joins three interfaces into one generic type and adds no members.
 */
package com.dratalin

interface ChainedSource<T> : Ho, Annotated, Marker2 {
}
