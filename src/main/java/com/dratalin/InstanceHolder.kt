/*
 * Declares an empty singleton object with no members.
 */
package com.dratalin

object InstanceHolder {
}
