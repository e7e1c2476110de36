/*
 * Maps the base class names that screens extend and call onto AndroidX and Android types. A class
 * extending BaseFragment or ToolbarActivity is therefore an ordinary Fragment or AppCompatActivity
 * and gains no extra behaviour.
 */
package com.dratalin

import android.animation.AnimatorListenerAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.DividerItemDecoration

/*
 * Base screens and adapters under the names the code extends and calls.
 */
typealias ToolbarActivity = AppCompatActivity
typealias BaseFragment = Fragment
typealias BaseDialogFragment = AppCompatDialogFragment
/**
 * DialogManager is FragmentManager itself, so dialog calls made through it are ordinary fragment
 * transactions.
 */
typealias DialogManager = FragmentManager
typealias BaseViewModel = ViewModel
typealias AppBaseViewModel = AndroidViewModel
typealias DividerDecoration = DividerItemDecoration
typealias SimpleAnimatorListener = AnimatorListenerAdapter
typealias SimpleTextWatcher = TextWatcherAdapter
