/*
 * Minimal declarations that give other types a base, marker or alias to compile against. Only
 * IndexMapper carries logic: it translates indexes for a list seen back to front.
 */
package com.dratalin

/*
 * Names that single files refer to and that nothing else declares. Each holds only
 * what its one user does with it.
 */

/** Base of AbstractWrapper: keeps the wrapped object when one is given. */
abstract class WrapperBase {
    /**
     * Set once by whichever constructor runs and never reassigned.
     */
    protected val wrapped: Any?

    constructor(obj: Any?) {
        wrapped = obj
    }

    /**
     * Leaves wrapped null, the same as passing null to the other constructor.
     */
    constructor() {
        wrapped = null
    }
}

/** Implemented by AbstractWrapper. */
interface WrapperContract

/** Owner whose array ArrayProvider sizes its array of nulls by. */
interface ArrayOwner {
    val values: Array<*>
}

/** Base of ArrayUtils2. */
open class ArrayUtils

/** Made by ConfigHolderAFactory … ConfigHolderDFactory, a new one on each call. */
class ConfigHolderA
class ConfigHolderB
class ConfigHolderC
class ConfigHolderD

/** Made by DefaultSettingsFactory, a new one on each call. */
class SettingAdapter

/** Extended by ExtendedMarker. */
interface BaseMarker

/** Named by TaskCallback.taskMode. */
interface TaskMode

/** Base of ThreadHolder: the thread it stands for. */
abstract class ThreadSource {
    abstract val thread: Thread
}

/** Context handed to NullFilterCollector. */
class FilterContext

/** Base of CollectionBase. */
open class BaseIterator

/** LookaheadIterator's states. */
enum class State { Ready, NotReady, Done, Failed }

/** ReverseComparator.reversed() returns the natural order, which NaturalComparator is. */
typealias NaturalOrder = NaturalComparator

/** TimeSourceHolder keeps the stdlib's time source. */
typealias TimeSource = kotlin.time.TimeSource

/** Read side of a property, as PropertyGetter extends it. */
interface PropertyGetterBase<out R>

/** A property with a setter, as PropertyGetter extends it. */
interface PropertyAccessor<R> {
    interface Setter<R>
}

/**
 * Index translation for IndexMappedList: the list is the delegate seen back to front, so index 0
 * is the delegate's last element.
 */
object IndexMapper {
    /**
     * With size 5, index 0 maps to 4 and index 4 maps to 0; anything outside 0..4 throws.
     */
    fun mapIndex(list: List<*>, index: Int): Int {
        if (index !in list.indices) throw IndexOutOfBoundsException("Index $index, size ${list.size}")
        return list.lastIndex - index
    }

    /** An insert may also go at size, i.e. before the delegate's first element. */
    fun mapAddIndex(list: List<*>, index: Int): Int {
        // With size 5, index 0 maps to 5, inserting after the delegate's last element, and index 5
        // maps to 0.
        if (index !in 0..list.size) throw IndexOutOfBoundsException("Index $index, size ${list.size}")
        return list.size - index
    }
}
