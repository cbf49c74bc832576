/*
 * Static helpers that build small preallocated lists and sets, and that test collections for null,
 * emptiness or an index bound.
 */
package com.velvafen.liblog.base.utils

import java.util.ArrayList
import java.util.HashSet

class CollectionUtil {

    companion object {
        fun <T> isEmpty(collection: Collection<T>?): Boolean {
            return collection == null || collection.isEmpty()
        }

        fun <T> emptyArrayList(): List<T> {
            return ArrayList(0)
        }

        fun <T> singleElementArrayList(element: T): List<T> {
            val list = ArrayList<T>(1)
            list.add(element)
            return list
        }

        fun <T> generateArrayList(vararg element: T): List<T> {
            val list = ArrayList<T>(element.count())
            list.addAll(element)
            return list
        }

        fun <T> singleElementHashSet(element: T): Set<T> {
            val set = HashSet<T>(1)
            set.add(element)
            return set
        }

        /**
         * True only when the collection is non-empty and its size exceeds position; for a size of
         * 3, position 2 gives true and position 3 gives false.
         */
        fun <T> checkOutOfBounds(collection: Collection<T>, position: Int): Boolean {
            return !isEmpty(collection) && collection.size > position
        }
    }
}
