// Stand-in for the host IDE (see README): settings state and application services; saving the
// state to disk is the IDE's work and is not rebuilt.
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Settings whose properties are kept by name, compared and copied by value. */
abstract class BaseState {
  private val values = LinkedHashMap<String, Any?>()

  var modificationCount = 0L
    private set

  protected fun string() = Property<String?>(null)
  protected fun <T : Enum<*>> enum(default: T) = Property(default)
  protected fun <T> list() = Property<MutableList<T>>(mutableListOf())

  fun intIncrementModificationCount() {
    modificationCount++
  }

  /** Takes every value of [other]; lists are copied element by element. */
  fun copyFrom(other: BaseState) {
    other.values.forEach { (name, value) -> values[name] = if (value is List<*>) value.toMutableList() else value }
    intIncrementModificationCount()
  }

  override fun equals(other: Any?) = other is BaseState && other.javaClass == javaClass && other.values == values
  override fun hashCode() = values.hashCode()
  override fun toString() = "${javaClass.simpleName}$values"

  protected class Property<T>(private val initial: T) : ReadWriteProperty<BaseState, T> {
    operator fun provideDelegate(thisRef: BaseState, property: KProperty<*>) = apply { thisRef.values[property.name] = initial }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: BaseState, property: KProperty<*>) = thisRef.values[property.name] as T

    override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
      thisRef.values[property.name] = value
      thisRef.intIncrementModificationCount()
    }
  }
}

/** A service that holds [state], which the IDE loads and saves as @State says. */
abstract class SimplePersistentStateComponent<T : BaseState>(var state: T)

annotation class State(val name: String, val storages: Array<Storage>)
annotation class Storage(val value: String)

@PublishedApi
internal val services = HashMap<Class<*>, Any>()

/** The application's one instance of [T], created on first use. */
inline fun <reified T : Any> service(): T = synchronized(services) {
  services.getOrPut(T::class.java) { T::class.java.getDeclaredConstructor().newInstance() } as T
}
