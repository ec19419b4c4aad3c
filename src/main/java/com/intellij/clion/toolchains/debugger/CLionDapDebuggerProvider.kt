/*
 * Gives CLion its list of DAP debuggers and holds helpers shared by them. When the debug profile
 * manager is enabled, the debuggers come from its DAP profiles; otherwise each stored settings
 * entry becomes a CLionDapDebugger. The helpers decide which toolset kinds can run a DAP debugger.
 * They also turn the settings' communication choice into a DapCommunicationMethod and check the
 * TCP port.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.clion.toolchains.debugger.ToolchainsDebuggerBundle.message
import com.intellij.execution.ExecutionException
import com.jetbrains.cidr.cpp.toolchains.CLionCustomDebugger
import com.jetbrains.cidr.cpp.toolchains.CLionToolchainDebuggerProvider
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet.Kind
import com.jetbrains.cidr.execution.debugger.backend.dap.DapCommunicationMethod
import com.jetbrains.cidr.execution.debugger.backend.dap.profile.DapDebugProfileState
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class CLionDapDebuggerProvider : CLionToolchainDebuggerProvider {
  override fun getDebuggers(): List<CLionCustomDebugger> {
    // When profiles are enabled, the stored settings are never read, even if the profile list
    // gives nothing.
    if (CidrDebugProfileManager.getInstance().isEnabled) {
      return CidrDebugProfileManager.getInstance().getDebugProfiles(null).mapNotNull { profile ->
        if (profile.type.id != "dap") return@mapNotNull null
        val state = profile.state as? DapDebugProfileState ?: return@mapNotNull null
        // A DAP profile without a toolchain debugger id is skipped, so it never shows up as a
        // toolchain debugger.
        state.toolchainDebuggerId?.let {
          CLionDapProfileDebugger(it, profile)
        }
      }
    }
    return CLionDapDebuggersStorage.getInstance().debuggers.map { CLionDapDebugger(it) }
  }
}

internal fun isDapDebuggerApplicable(toolset: CPPToolSet) =
  when (toolset.kind) {
    // WSL, Docker, SSH and Cygwin toolsets are rejected; every other kind is accepted.
    Kind.WSL, Kind.DOCKER, Kind.SSH, Kind.CYGWIN -> false
    else -> true
  }

@Throws(ExecutionException::class)
internal fun getCommunicationMethod(settings: CLionDapDebuggerSettings): DapCommunicationMethod =
  when (settings.communication) {
    CommunicationKind.STDIO -> DapCommunicationMethod.Stdio
    CommunicationKind.TCP -> {
      val portStr = settings.port
      if (portStr.isNullOrEmpty()) throw ExecutionException(message("error.tcp.port.is.missing"))

      // Whitespace is trimmed first, so " 4711 " gives 4711, while "abc" fails with an
      // invalid-port error.
      val port = portStr.trim().toIntOrNull() ?: throw ExecutionException(message("error.invalid.tcp.port", portStr))
      // A parsed number outside DAP_DEBUGGER_PORT_RANGE is rejected before any Tcp method is
      // built.
      if (port !in DAP_DEBUGGER_PORT_RANGE) throw ExecutionException(message("error.tcp.port.is.out.of.range", port))
      DapCommunicationMethod.Tcp(port)
    }
  }

/**
 * Returns null for any method that is not TCP, such as Stdio.
 */
fun getPort(comm: DapCommunicationMethod): Int? = (comm as? DapCommunicationMethod.Tcp)?.port
