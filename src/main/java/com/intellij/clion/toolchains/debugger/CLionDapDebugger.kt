/*
 * Turns one saved DAP debugger setting into a CLion custom debugger. The id and display text come
 * from the settings, and the applicability check is shared with the other DAP debuggers. Launch
 * and attach both build a CLionDapDriverConfiguration from the same settings.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.execution.ExecutionException
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.cidr.cpp.toolchains.CLionCustomDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class CLionDapDebugger(val settings: CLionDapDebuggerSettings) : CLionCustomDebugger {
  /**
   * A null id or name in the settings is reported as an empty string rather than null.
   */
  override val id: String get() = settings.id ?: ""
  override val description: String get() = settings.name ?: ""

  override fun isApplicable(toolset: CPPToolSet) = isDapDebuggerApplicable(toolset)

  override fun createDriverConfiguration(
    project: Project,
    environment: CPPEnvironment,
    isElevated: Boolean,
    isEmulateTerminal: Boolean
  ): DebuggerDriverConfiguration = CLionDapDriverConfiguration(settings, project, isElevated, isEmulateTerminal)

  override fun createDriverConfigurationForAttach(
    project: Project,
    attachHost: XAttachHost,
    isElevated: Boolean
  ): DebuggerDriverConfiguration? {
    // Only local attach hosts are supported; for any other host this returns null, so the debugger
    // is not used for that attach.
    if (attachHost !is LocalAttachHost) return null
    try {
      // Attaching never emulates a terminal, so false is always passed here.
      return CLionDapDriverConfiguration(settings, project, isElevated, false)
    }
    catch (e: ExecutionException) {
      CidrDebuggerLog.LOG.debug("Failed to create CLion DAP debugger configuration for attach", e)
      // the error is only logged; this debugger is just not offered for attaching to a local process
      return null
    }
  }
}
