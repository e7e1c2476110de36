/*
 * Extension helpers for deep-printing and comparing nested arrays, flattening arrays of arrays and
 * unzipping arrays of pairs, all inside the companion object. contentDeepToString sizes a
 * StringBuilder and hands it to the recursive appendDeepToString, which shares one list of arrays
 * along the current path to spot cycles. contentDeepEquals recurses into nested object arrays and
 * compares primitive and unsigned arrays by content.
 */
package com.dratalin

open class ArrayUtils2 : ArrayUtils() {
    companion object {
/**
 * Writes this array and any nested arrays into buffer; processed holds only the arrays on the
 * current recursion path.
 */
fun <T>Array<out T>.appendDeepToString(buffer:StringBuilder,processed:MutableList<Array<*>>) {
// List membership uses array equals, which is identity, so an array that contains itself prints
// "[...]" instead of recursing forever.
if(this in processed) {
buffer.append("[...]")
return
}

processed.add(this)
buffer.append('[')
for(i in indices) {
if(i != 0)
buffer.append(", ")
val element = this[i]
when(element) {
null -> buffer.append("null")
is Array<*> -> element.appendDeepToString(buffer,processed)
is ByteArray -> buffer.append(element.contentToString())
is ShortArray -> buffer.append(element.contentToString())
is IntArray -> buffer.append(element.contentToString())
is LongArray -> buffer.append(element.contentToString())
is FloatArray -> buffer.append(element.contentToString())
is DoubleArray -> buffer.append(element.contentToString())
is CharArray -> buffer.append(element.contentToString())
is BooleanArray -> buffer.append(element.contentToString())
is UIntArray -> buffer.append(element.contentToString())
is UByteArray -> buffer.append(element.contentToString())
is UShortArray -> buffer.append(element.contentToString())
is ULongArray -> buffer.append(element.contentToString())
else -> buffer.append(element.toString())
}
}
buffer.append(']')
// Popping on exit lets the same array appear twice as siblings and still print in full both times.
processed.removeAt(processed.size - 1)
}

    /**
     * Equal when sizes match and each pair of elements is identical, deeply equal as object
     * arrays, content-equal as primitive arrays of the same kind, or equal by equals.
     */
    fun <T>Array<out T>.contentDeepEquals(other:Array<out T>) : Boolean {
if(this === other)
return true
if(this.size != other.size)
return false

for(i in this.indices) {
val element1 = this[i]
val element2 = other[i]
if(element1 === element2)
continue

// Past the identity check, a single null means the pair differs.
if(element1 == null || element2 == null)
return false
if(element1 is Array<*> && element2 is Array<*>){
if(!element1.contentDeepEquals(element2))
return false
}else if(element1 is ByteArray && element2 is ByteArray){
if(!element1.contentEquals(element2))
return false
}else if(element1 is ShortArray && element2 is ShortArray){
if(!element1.contentEquals(element2))
return false
}else if(element1 is IntArray && element2 is IntArray){
if(!element1.contentEquals(element2))
return false
}else if(element1 is LongArray && element2 is LongArray){
if(!element1.contentEquals(element2))
return false
}else if(element1 is FloatArray && element2 is FloatArray){
if(!element1.contentEquals(element2))
return false
}else if(element1 is DoubleArray && element2 is DoubleArray){
if(!element1.contentEquals(element2))
return false
}else if(element1 is CharArray && element2 is CharArray){
if(!element1.contentEquals(element2))
return false
}else if(element1 is BooleanArray && element2 is BooleanArray){
if(!element1.contentEquals(element2))
return false
}else if(element1 is UIntArray && element2 is UIntArray){
if(!element1.contentEquals(element2))
return false
}else if(element1 is UByteArray && element2 is UByteArray){
if(!element1.contentEquals(element2))
return false
}else if(element1 is UShortArray && element2 is UShortArray){
if(!element1.contentEquals(element2))
return false
}else if(element1 is ULongArray && element2 is ULongArray){
if(!element1.contentEquals(element2))
return false
}else{
// Arrays of different kinds land here and compare by identity, so they count as unequal.
if(element1 != element2)
return false
}
}
return true
}

    fun <T>Array<out T>.contentDeepToString() : String {
// Capping at 429496729 keeps length * 5 + 2 within Int range. A 3-element array gets capacity 17.
val length = size.coerceAtMost(429496729)
val bufferLength = length * 5 + 2
val result = StringBuilder(bufferLength)
appendDeepToString(result,ArrayList())
return result.toString()
}

    fun <T>Array<Array<T>>.flatten() : List<T> {
// Capacity is the sum of the inner sizes, so [[1,2],[3]] reserves 3 slots.
val result = ArrayList<T>(sumOf { it.size })
forEach { result.addAll(it) }
return result
}

    /**
     * Both lists keep the pairs' order and have this array's size.
     */
    fun <T,R>Array<out Pair<T,R>>.unzip() : Pair<List<T>,List<R>> {
val listT = ArrayList<T>(size)
val listR = ArrayList<R>(size)
for(pair in this) {
listT.add(pair.first)
listR.add(pair.second)
}
return listT to listR
}
    }
}
