/*
 * Wraps a CidrDebugProfile so it can be offered as a CLion custom debugger. The id comes from the
 * constructor and the description is the profile's name. Applicability is decided by
 * isDapDebuggerApplicable for the toolset. Driver configurations are created by the profile
 * itself, while attach through an XAttachHost yields no configuration.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.cidr.cpp.toolchains.CLionCustomDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import org.jetbrains.annotations.ApiStatus

/**
 * Adapter to expose custom [CidrDebugProfile] as [CLionCustomDebugger]
 */
@ApiStatus.Internal
class CLionDapProfileDebugger(val customDebuggerId: String, val debugProfile: CidrDebugProfile<*>) : CLionCustomDebugger {
  override val id: String
    get() = customDebuggerId

  override val description: String
    get() = debugProfile.name

  override fun isApplicable(toolset: CPPToolSet): Boolean {
    return isDapDebuggerApplicable(toolset)
  }

  override fun createDriverConfiguration(project: Project,
                                         environment: CPPEnvironment,
                                         isElevated: Boolean, isEmulateTerminal: Boolean): DebuggerDriverConfiguration {
    // The profile's factory takes the environment as its last argument, unlike this interface
    // method.
    return debugProfile.createDriverConfiguration(project, isElevated, isEmulateTerminal, environment)
  }

  /**
   * Returns null for every host, so this adapter supplies no configuration for host-based attach.
   */
  override fun createDriverConfigurationForAttach(project: Project, attachHost: XAttachHost, isElevated: Boolean): DebuggerDriverConfiguration? = null
}
