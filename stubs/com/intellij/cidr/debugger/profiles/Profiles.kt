// Stand-in for the host IDE (see README): debug profiles, which the IDE (or a test playing it)
// sets; creating a profile's driver is the IDE's work and is not rebuilt.
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

class CidrDebugProfileType(val id: String)

class CidrDebugProfile<S : Any>(val name: String, val type: CidrDebugProfileType, val state: S) {
  fun createDriverConfiguration(project: Project, isElevated: Boolean, isEmulateTerminal: Boolean,
                                environment: CidrToolEnvironment): DebuggerDriverConfiguration =
    throw UnsupportedOperationException("the IDE creates the driver of a debug profile")
}

class CidrDebugProfileManager {
  var isEnabled = false
  var profiles: List<CidrDebugProfile<*>> = emptyList()

  fun getDebugProfiles(project: Project?) = profiles

  companion object {
    fun getInstance(): CidrDebugProfileManager = service()
  }
}

data class ConvertedAppDebugProfile(val name: String, val typeId: String, val state: Any?)

/** Turns application settings into debug profiles when the IDE switches to them. */
interface CidrDebugProfileApplicationConverter {
  suspend fun convertSettingsToDebugProfiles(): List<ConvertedAppDebugProfile>

  companion object {
    val EP_NAME = ExtensionPointName<CidrDebugProfileApplicationConverter>("cidr.debugProfileApplicationConverter")
  }
}
