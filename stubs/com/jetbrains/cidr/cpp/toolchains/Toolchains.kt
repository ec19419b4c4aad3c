// Stand-in for the host IDE (see README): toolchains and their debuggers.
package com.jetbrains.cidr.cpp.toolchains

import com.intellij.cidr.debugger.profiles.ConvertedAppDebugProfile
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

class CPPEnvironment : CidrToolEnvironment()

class CPPToolSet(val kind: Kind) {
  enum class Kind { SYSTEM, MINGW, CYGWIN, WSL, SSH, DOCKER }
}

class CPPDebugger(val kind: Kind, val customDebuggerId: String? = null) {
  enum class Kind { BUNDLED_GDB, CUSTOM_DEBUGGER }
}

class CPPToolchains {
  class Toolchain(var debugger: CPPDebugger)
}

/** A debugger that a toolchain can pick by its id. */
interface CLionCustomDebugger {
  val id: String
  val description: String

  fun isApplicable(toolset: CPPToolSet): Boolean
  fun createDriverConfiguration(project: Project, environment: CPPEnvironment, isElevated: Boolean,
                                isEmulateTerminal: Boolean): DebuggerDriverConfiguration
  fun createDriverConfigurationForAttach(project: Project, attachHost: XAttachHost, isElevated: Boolean): DebuggerDriverConfiguration?
}

interface CLionToolchainDebuggerProvider {
  fun getDebuggers(): List<CLionCustomDebugger>

  companion object {
    val EP_NAME = ExtensionPointName<CLionToolchainDebuggerProvider>("cidr.toolchainDebuggerProvider")

    /** The debugger with [id] among those of the registered providers, or null. */
    fun findDebugger(id: String?): CLionCustomDebugger? = EP_NAME.extensionList.flatMap { it.getDebuggers() }.firstOrNull { it.id == id }
  }
}

interface CLionToolchainDebugProfileSuggester {
  fun createDebugProfile(toolchain: CPPToolchains.Toolchain): ConvertedAppDebugProfile?

  companion object {
    val EP_NAME = ExtensionPointName<CLionToolchainDebugProfileSuggester>("cidr.toolchainDebugProfileSuggester")
  }
}
