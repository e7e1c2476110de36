/*
 * Interface that extends BaseMarker and adds no members of its own.
 */
package com.dratalin

interface ExtendedMarker : BaseMarker {
}
