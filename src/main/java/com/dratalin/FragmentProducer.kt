/*
 * Always returns the same fragment it was constructed with.
 */
package com.dratalin

import androidx.fragment.app.Fragment

class FragmentProducer(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
