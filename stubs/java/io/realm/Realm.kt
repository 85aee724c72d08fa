// Stand-in for Realm Java (it needs native code and a bytecode transformer that don't run on the
// JVM): an in-memory object store per configuration name, holding one live object per primary key.
// Queries return the stored objects themselves, so an update is seen by everyone holding them, as
// with Realm's managed objects.
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field
import java.lang.reflect.Modifier

open class RealmObject {
  fun removeAllChangeListeners() {}
}

class RealmList<E> : ArrayList<E>()

typealias DynamicRealm = Realm

interface RealmMigration {
  fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}

/** A store by its name; an in-memory store has no stored schema to migrate. */
class RealmConfiguration private constructor(val name: String) {
  class Builder {
    private var name = "default.realm"

    fun name(name: String) = apply { this.name = name }
    fun schemaVersion(version: Long) = this
    fun migration(migration: RealmMigration) = this
    fun build() = RealmConfiguration(name)
  }
}

class Realm private constructor(private val tables: MutableMap<Class<*>, LinkedHashMap<Any?, RealmObject>>) {

  companion object {
    private val stores = HashMap<String, MutableMap<Class<*>, LinkedHashMap<Any?, RealmObject>>>()
    private var initialized = false
    private var defaultConfiguration: RealmConfiguration? = null

    fun init(context: Context) {
      initialized = true
    }

    fun setDefaultConfiguration(configuration: RealmConfiguration) {
      defaultConfiguration = configuration
    }

    fun getDefaultInstance(): Realm {
      check(initialized) { "Call Realm.init(Context) before using Realm" }
      val configuration = checkNotNull(defaultConfiguration) { "No default RealmConfiguration was set" }
      return synchronized(stores) { Realm(stores.getOrPut(configuration.name) { HashMap() }) }
    }

    internal fun fields(type: Class<*>): List<Field> = generateSequence<Class<*>>(type) { it.superclass }
      .takeWhile { it != RealmObject::class.java && it != Any::class.java }
      .flatMap { it.declaredFields.asSequence() }
      .filter { !Modifier.isStatic(it.modifiers) }
      .onEach { it.isAccessible = true }
      .toList()

    internal fun field(type: Class<*>, name: String) = fields(type).firstOrNull { it.name == name }
      ?: throw IllegalArgumentException("${type.simpleName} has no field '$name'")
  }

  private var inTransaction = false

  fun close() {}

  fun beginTransaction() {
    inTransaction = true
  }

  fun commitTransaction() {
    inTransaction = false
  }

  fun executeTransaction(transaction: (Realm) -> Unit) {
    beginTransaction()
    try {
      transaction(this)
    } finally {
      // Commits even when the block throws, so whatever it already changed stays in the store;
      // Realm's executeTransaction cancels the transaction and rolls those changes back before
      // rethrowing.
      commitTransaction()
    }
  }

  /** Stores a copy of the object, or copies its fields onto the object already stored under its key. */
  fun <E : RealmObject> copyToRealmOrUpdate(item: E): E {
    check(inTransaction) { "Changes need a transaction" }
    val type = item.javaClass
    val fields = fields(type)
    val key = fields.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }?.get(item)
      ?: throw IllegalArgumentException("${type.simpleName} has no primary key")
    synchronized(tables) {
      val table = tables.getOrPut(type) { LinkedHashMap() }
      @Suppress("UNCHECKED_CAST")
      val stored = table.getOrPut(key) { type.getDeclaredConstructor().newInstance() } as E
      fields.forEach { it.set(stored, it.get(item)) }
      return stored
    }
  }

  fun <E : RealmObject> copyToRealmOrUpdate(items: Iterable<E>): List<E> = items.map { copyToRealmOrUpdate(it) }

  fun <E : RealmObject> where(type: Class<E>): RealmQuery<E> {
    @Suppress("UNCHECKED_CAST")
    val all = synchronized(tables) { tables[type]?.values?.toList() ?: emptyList() } as List<E>
    return RealmQuery(type, all)
  }
}

class RealmQuery<E : RealmObject> internal constructor(private val type: Class<E>, private var items: List<E>) {

  private fun filter(fieldName: String, value: Any?) = apply {
    val field = Realm.field(type, fieldName)
    items = items.filter { field.get(it) == value }
  }

  fun equalTo(fieldName: String, value: Long) = filter(fieldName, value)
  fun equalTo(fieldName: String, value: Boolean) = filter(fieldName, value)

  fun sort(fieldName: String) = apply {
    val field = Realm.field(type, fieldName)
    @Suppress("UNCHECKED_CAST")
    items = items.sortedBy { field.get(it) as Comparable<Any>? }
  }

  fun findFirst(): E? = items.firstOrNull()

  fun findAll() = RealmResults(items)
}

class RealmResults<E : RealmObject> internal constructor(private val items: List<E>) : List<E> by items
