package com.dratalin

/** A callback that takes nothing, as openIRCamera's failure callback `cm` is called: `cm.invoke()`. */
typealias Callback<R> = () -> R

/** What such a callback gives back: nothing. */
typealias CallbackResult = Unit
