/*
 * Manages the application-level list of DAP debugger settings, with helpers that add, remove,
 * update and snapshot it. The mutators edit the state's list and then bump its modification count
 * so that the change is registered. createDebugger first runs the caller's initializer, then
 * assigns a fresh UUID and a name that is not already used. copy and apply move settings between
 * state objects through copyFrom-based copies.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.text.UniqueNameGenerator
import java.util.UUID

/**
 * Inclusive range of ports above the well-known range, up to the 16-bit maximum.
 */
val DAP_DEBUGGER_PORT_RANGE = 1024..65535

internal fun CLionDapDebuggersState.createDebugger(init: CLionDapDebuggerSettings.() -> Unit = {}): CLionDapDebuggerSettings {
  var id: String
  val ids = debuggers.map { it.id }.toSet()
  val existingNames = debuggers.map { it.name }.toSet()
  do {
    id = UUID.randomUUID().toString()
  }
  while (ids.contains(id))

  val settings = CLionDapDebuggerSettings().apply(init).apply {
    // Trailing digits and spaces are stripped first, so "LLDB 2" is offered to the generator as
    // "LLDB ". An empty or missing name falls back to "DAP Debugger".
    val desiredName = (name?.let { trimTrailingNumbers(it) }?.takeIf { it.isNotEmpty() } ?: "DAP Debugger")
    // The trailing space separates the base name from the number appended by the generator
    val uniqueName = UniqueNameGenerator.generateUniqueName("$desiredName ", existingNames)
    // The id and name are set after init, so a copied source never passes on its own id or name.
    this.id = id
    this.name = uniqueName
  }
  debuggers.add(settings)
  intIncrementModificationCount()
  return settings
}

internal fun CLionDapDebuggersState.createDebugger(settings: CLionDapDebuggerSettings): CLionDapDebuggerSettings = createDebugger { copyFrom(settings) }

internal fun CLionDapDebuggersState.deleteDebugger(id: String?) {
  // A null id removes entries whose id is null, and the count is bumped even when nothing matched.
  debuggers.removeIf { it.id == id }
  intIncrementModificationCount()
}

internal fun CLionDapDebuggersState.updateDebugger(debugger: CLionDapDebuggerSettings) {
  debuggers.firstOrNull { it.id == debugger.id }?.copyFrom(debugger)
  intIncrementModificationCount()
}

internal fun CLionDapDebuggersState.copy(): CLionDapDebuggersState = CLionDapDebuggersState().also { result ->
  debuggers.forEach { result.debuggers.add(it.copy()) }
}

internal fun CLionDapDebuggersState.apply(state: CLionDapDebuggersState) {
  debuggers.clear()
  state.debuggers.forEach { debuggers.add(it.copy()) }
  intIncrementModificationCount()
}

internal fun CLionDapDebuggerSettings.copy(): CLionDapDebuggerSettings = CLionDapDebuggerSettings().also { it.copyFrom(this) }

/**
 * Trim whitespaces and digits from the end of the string.
 *
 * For example:
 * "" -> ""
 * "123" -> ""
 * " 123  " -> ""
 * "DAP Debugger" -> "DAP Debugger"
 * "DAP Debugger 123" -> "DAP Debugger"
 * " DAP Debugger 123" -> " DAP Debugger"
 */
internal fun trimTrailingNumbers(s: String): String = s.trimEnd { it.isDigit() || it.isWhitespace() }

/**
 * The DAP debuggers that the user has defined, kept by the IDE at application level.
 */
@State(name = "CLionDapDebuggers", storages = [Storage("clionDapDebuggers.xml")])
class CLionDapDebuggersStorage : SimplePersistentStateComponent<CLionDapDebuggersState>(CLionDapDebuggersState()) {
  /**
   * Exposes the state's own list rather than a snapshot.
   */
  val debuggers: List<CLionDapDebuggerSettings>
    get() = state.debuggers

  companion object {
    fun getInstance(): CLionDapDebuggersStorage = service()
  }
}
