/*
 * Wraps a fixed fragment as a zero-argument function that always returns it.
 */
package com.dratalin

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
