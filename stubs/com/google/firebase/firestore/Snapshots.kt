// Stand-in for Firebase Firestore snapshots: copies of stored documents, read back as fields or as objects
// built with the no-arg constructor.
package com.google.firebase.firestore

import java.lang.reflect.Modifier

open class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any?>?) {
    fun exists(): Boolean = data != null

    operator fun get(field: String): Any? = data?.get(field)

    /**
     * Here and in getLong, a field holding another type gives null, whereas Firestore throws.
     */
    fun getString(field: String): String? = get(field) as? String

    fun getLong(field: String): Long? = (get(field) as? Number)?.toLong()

    /** Null when the document does not exist; otherwise each declared field present in the document is set. */
    fun <T> toObject(cls: Class<T>): T? {
        val values = data ?: return null
        val obj = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for (f in cls.declaredFields) {
            if (Modifier.isStatic(f.modifiers) || f.name !in values) continue
            f.isAccessible = true
            // Nested maps are set as stored, unlike Firestore, which converts them to the field's
            // class.
            f.set(obj, fitType(values[f.name], f.type))
        }
        return obj
    }

    private fun fitType(value: Any?, type: Class<*>): Any? = when {
        value !is Number -> value
        type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> value.toInt()
        type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> value.toLong()
        type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> value.toDouble()
        type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType -> value.toFloat()
        else -> value
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    fun <T> toObjects(cls: Class<T>): List<T> = documents.map { it.toObject(cls)!! }
}
