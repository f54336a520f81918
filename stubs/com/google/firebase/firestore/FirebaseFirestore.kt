// Stand-in for Firebase Firestore: a small in-memory database, one per process. Each collection path
// ("users", "users/uid/parental_controls") maps document ids, in insertion order, to their data.
@file:JvmName("FirebaseFirestore_stub")

package com.google.firebase.firestore

import com.google.android.gms.tasks.CompletedTask
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Modifier
import java.util.Date

class FirebaseFirestore private constructor() {
    internal val collections = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()

    fun collection(path: String): CollectionReference = CollectionReference(this, path)

    /** Wipes every stored document. */
    fun clearPersistence(): Task<Void> {
        // Wipes every document here; the real call only clears the local cache and leaves server
        // data alone.
        collections.clear()
        return CompletedTask(null, null)
    }

    internal fun docs(path: String): LinkedHashMap<String, Map<String, Any?>> =
        collections.getOrPut(path) { LinkedHashMap() }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val max: Long? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    /** Documents lacking [field] are left out of the result. */
    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(db, path, orders + (field to direction), max)

    fun limit(limit: Long): Query = Query(db, path, orders, limit)

    fun get(): Task<QuerySnapshot> {
        var entries = db.docs(path).entries.filter { e -> orders.all { it.first in e.value } }
        if (orders.isNotEmpty()) {
            entries = entries.sortedWith { a, b ->
                orders.firstNotNullOfOrNull { (field, direction) ->
                    val c = compareFieldValues(a.value[field], b.value[field])
                    // Ties keep insertion order here; real Firestore breaks them, and orders
                    // queries without orderBy, by document id.
                    if (c == 0) null else if (direction == Direction.DESCENDING) -c else c
                } ?: 0
            }
        }
        if (max != null) entries = entries.take(max.toInt())
        return Tasks.forResult(QuerySnapshot(entries.map { DocumentSnapshot(it.key, LinkedHashMap(it.value)) }))
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    val id: String get() = path.substringAfterLast('/')

    fun document(documentPath: String): DocumentReference = DocumentReference(db, path, documentPath)

    /** A reference under a new generated id. */
    fun document(): DocumentReference = DocumentReference(db, path, newId())

    fun add(data: Any): Task<DocumentReference> {
        val ref = document()
        ref.set(data)
        return Tasks.forResult(ref)
    }

    private fun newId(): String {
        val chars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return (1..20).map { chars.random() }.joinToString("")
    }
}

class DocumentReference internal constructor(
    private val db: FirebaseFirestore,
    private val collectionPath: String,
    val id: String
) {
    fun collection(path: String): CollectionReference = CollectionReference(db, "$collectionPath/$id/$path")

    fun get(): Task<DocumentSnapshot> =
        Tasks.forResult(DocumentSnapshot(id, db.docs(collectionPath)[id]?.let { LinkedHashMap(it) }))

    fun set(data: Any): Task<Void> {
        @Suppress("UNCHECKED_CAST")
        db.docs(collectionPath)[id] = toStored(data, null) as Map<String, Any?>
        return CompletedTask(null, null)
    }

    fun update(field: String, value: Any?): Task<Void> = update(mapOf(field to value))

    /** Fails when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> {
        val docs = db.docs(collectionPath)
        val old = docs[id]
            ?: return Tasks.forException(FirebaseFirestoreException("No document to update: $collectionPath/$id"))
        // Dotted keys are stored as literal field names; real Firestore reads them as nested field
        // paths.
        docs[id] = LinkedHashMap(old).apply { data.forEach { (k, v) -> put(k, toStored(v, old[k])) } }
        return CompletedTask(null, null)
    }
}

class FieldValue private constructor(private val increment: Long?) {
    companion object {
        @JvmStatic
        fun increment(l: Long): FieldValue = FieldValue(l)

        /** Stored as a java.util.Date of the moment it is written. */
        @JvmStatic
        fun serverTimestamp(): FieldValue = FieldValue(null)
    }

    internal fun resolve(old: Any?): Any = when {
        // A plain Date is stored, and returned by reads, where real snapshots give such fields as
        // Timestamp.
        increment == null -> Date()
        old is Double || old is Float -> (old as Number).toDouble() + increment
        else -> ((old as? Number)?.toLong() ?: 0L) + increment
    }
}

class FirebaseFirestoreException(message: String) : Exception(message)

/** The form a value is stored in; [old] is the value being replaced (for FieldValue.increment). */
private fun toStored(value: Any?, old: Any?): Any? = when (value) {
    null, is String, is Boolean, is Long, is Double -> value
    is Int, is Short, is Byte -> (value as Number).toLong()
    is Float -> value.toDouble()
    is Date -> Date(value.time)
    is FieldValue -> value.resolve(old)
    is Enum<*> -> value.name
    is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, v) -> k.toString() to toStored(v, null) }
    is Collection<*> -> value.map { toStored(it, null) }
    is Array<*> -> value.map { toStored(it, null) }
    else -> value.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
        .associateTo(LinkedHashMap<String, Any?>()) { f ->
            f.isAccessible = true
            // Every non-static declared field is stored, private ones included, while getters,
            // inherited fields and annotations such as @Exclude are ignored; the real mapper uses
            // public getters and fields.
            f.name to toStored(f.get(value), null)
        }
}

/** Firestore's order across types: null, booleans, numbers, dates, strings, then anything else. */
@Suppress("UNCHECKED_CAST")
internal fun compareFieldValues(a: Any?, b: Any?): Int {
    fun rank(v: Any?) = when (v) {
        null -> 0
        is Boolean -> 1
        is Number -> 2
        is Date -> 3
        is String -> 4
        else -> 5
    }
    val ra = rank(a)
    val rb = rank(b)
    return when {
        // Lists, maps and other types all share rank 5 and tie; real Firestore orders arrays and
        // maps after strings, each by its own rule.
        ra != rb -> ra.compareTo(rb)
        a is Long && b is Long -> a.compareTo(b)
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is Comparable<*> && a.javaClass == b?.javaClass -> (a as Comparable<Any?>).compareTo(b)
        else -> 0
    }
}
