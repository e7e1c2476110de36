/*
 * Runs an image carousel that pages forward every four seconds while the fragment is visible.
 * start launches a loop in AppScope that repeatedly calls autoPageTurn, which waits off the main
 * thread and then changes the page on the main thread. pageTurnJob stops start from launching a
 * second loop while one is active. stop cancels that loop from onHiddenChanged and onStop.
 */
package com.dratalin

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CarouselFragment : BaseFragment(R.layout.cm) {


    val mActViewModel: VerificationActViewModel by viewModels<VerificationActViewModel>()

    private var pageTurnJob: Job? = null

    // Waits 4 seconds, then shows the next page, wrapping back to the first one
    private suspend fun autoPageTurn() {
        delay(4000)
        withContext(Dispatchers.Main) {
            val nextItem = requireView().findViewById<ViewPager2>(R.id.viewPager)
                .currentItem + 1
            // On the last page, for example nextItem 2 with 2 items, it jumps back to 0 without
            // animation; a null adapter never matches, so it goes to the else branch.
            if (nextItem == requireView().findViewById<ViewPager2>(R.id.viewPager).adapter?.itemCount) {
                requireView().findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(0, false)
            } else {
                requireView().findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(nextItem)
            }
        }
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        logInfo("广告 fragment hide --------- $hidden")
        if (hidden) {
            stop()
        } else {

            start()
        }
    }

    override fun onPause() {
        super.onPause()

        logInfo("广告 fragment onPause ---------")
    }

    override fun onResume() {
        super.onResume()
        // onStop cancelled the loop, so it restarts here, but only if the fragment is not hidden.
        if (!isHidden) start()
        logInfo("广告 fragment onResume ---------")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewPager2>(R.id.viewPager).orientation =
            ViewPager2.ORIENTATION_HORIZONTAL


        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter =
            ImageCarouselAdapter(
                arrayListOf(R.drawable.ev, R.drawable.ew)
            )
        // Swiping is off, so only the loop changes pages.
        requireView().findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false

        // A tap hides the fragment, which calls onHiddenChanged and stops the loop, then clears
        // the full-screen ad flag.
        requireView().findViewById<ViewPager2>(R.id.viewPager).setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()
                ?.hide(this@CarouselFragment)?.commitAllowingStateLoss()
            mActViewModel.setShowFullScreenAD(false)
        }
        start()

    }

    fun start() {

        // onViewCreated and onResume both call start, and this check keeps that from running two
        // loops.
        if (pageTurnJob != null && pageTurnJob!!.isActive) return

        pageTurnJob = AppScope.launch(Dispatchers.Default) {
            try {
                while (isActive) {
                    autoPageTurn()
                }
            } catch (e: Exception) {
                // Cancelling through stop also reaches this catch, because CancellationException
                // is an Exception.
                logError("广告轮播异常：${Log.getStackTraceString(e)}")
            }
        }
    }

    fun stop() {
        pageTurnJob?.cancel()
        pageTurnJob = null
    }

    override fun onStop() {
        super.onStop()
        stop()
        logInfo("广告 fragment onStop ---------")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
