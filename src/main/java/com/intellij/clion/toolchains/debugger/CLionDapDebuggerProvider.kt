package com.intellij.clion.toolchains.debugger

import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.jetbrains.cidr.cpp.toolchains.CLionCustomDebugger
import com.jetbrains.cidr.cpp.toolchains.CLionToolchainDebuggerProvider
import com.jetbrains.cidr.execution.debugger.backend.dap.profile.DapDebugProfileState
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class CLionDapDebuggerProvider : CLionToolchainDebuggerProvider {
  override fun getDebuggers(): List<CLionCustomDebugger> {
    // When debug profiles are enabled, they replace the stored debuggers entirely and storage is
    // not read.
    if (CidrDebugProfileManager.getInstance().isEnabled) {
      return CidrDebugProfileManager.getInstance().getDebugProfiles(null).mapNotNull { profile ->
        if (profile.type.id != "dap") return@mapNotNull null
        val state = profile.state as? DapDebugProfileState ?: return@mapNotNull null
        state.toolchainDebuggerId?.let {
          CLionDapProfileDebugger(it, profile)
        }
      }
    }
    return CLionDapDebuggersStorage.getInstance().debuggers.map { CLionDapDebugger(it) }
  }
}
