/*
 * Wraps a fixed fragment as a supplier that returns that same instance each call.
 */
package com.dratalin

import androidx.fragment.app.Fragment

class FragmentSupplier(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
