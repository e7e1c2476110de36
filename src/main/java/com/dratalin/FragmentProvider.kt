package com.dratalin

import androidx.fragment.app.Fragment

/**
 * `() -> Fragment` that always returns the fragment it was created with.
 */
internal class FragmentProvider(private val fragment: Fragment) : Function0<Fragment> {
    /**
     * Keeps a strong reference to the fragment for as long as this provider lives.
     */
    override fun invoke(): Fragment = fragment
}
