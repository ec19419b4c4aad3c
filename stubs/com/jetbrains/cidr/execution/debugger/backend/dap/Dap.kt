// Stand-in for the host IDE (see README): declarations only; the IDE starts the debugger and
// speaks DAP to it with what the configuration gives.
package com.jetbrains.cidr.execution.debugger.backend.dap

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration

enum class DapRequestType { LAUNCH, ATTACH }

sealed class DapCommunicationMethod {
  data object Stdio : DapCommunicationMethod()
  data class Tcp(val port: Int) : DapCommunicationMethod()
}

/**
 * Only requestType is kept here; this stub drops the project, driver id, elevation and terminal
 * arguments, which the IDE's configuration keeps for starting the driver.
 */
abstract class DapDriverConfiguration(project: Project, driverId: String, isElevated: Boolean, isEmulateTerminal: Boolean,
                                      val requestType: DapRequestType) : DebuggerDriverConfiguration() {
  abstract val communicationMethod: DapCommunicationMethod

  abstract fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine
  abstract fun getDapLaunchOptions(inferiorCmd: GeneralCommandLine): Map<String, Any>
  abstract fun getDapAttachOptions(pid: Int): Map<String, Any>
  abstract fun getDapAttachOptions(inferiorCmd: GeneralCommandLine): Map<String, Any>
}
