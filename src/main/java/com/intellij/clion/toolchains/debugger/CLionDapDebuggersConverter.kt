/*
 * Turns user-defined DAP debuggers held in CLionDapDebuggersStorage into debug profiles, and
 * builds a profile for a toolchain whose debugger is a custom DAP profile debugger.
 * convertSettingsToDebugProfiles reads every stored debugger and maps each one through
 * convertToDebugProfile, which copies its fields into a new DapDebugProfileState. For debuggers
 * whose request type is not LAUNCH, convertLaunchParameters rewrites the attach JSON so that it
 * carries a "request": "attach" field. The text is left as it is when it cannot be parsed or
 * patched.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.cidr.debugger.profiles.CidrDebugProfileApplicationConverter
import com.intellij.cidr.debugger.profiles.ConvertedAppDebugProfile
import com.intellij.execution.ExecutionException
import com.intellij.openapi.diagnostic.thisLogger
import com.jetbrains.cidr.cpp.toolchains.CLionToolchainDebugProfileSuggester
import com.jetbrains.cidr.cpp.toolchains.CLionToolchainDebuggerProvider
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.execution.debugger.backend.dap.DapRequestType
import com.jetbrains.cidr.execution.debugger.backend.dap.profile.CommunicationKind
import com.jetbrains.cidr.execution.debugger.backend.dap.profile.DapDebugProfileState
import com.jetbrains.cidr.execution.debugger.backend.dap.profile.parseJson
import org.jetbrains.annotations.VisibleForTesting

/**
 * Converts DAP Debuggers that are configured from the CLion toolchains to DebugProfiles
 */
class CLionDapDebuggersConverter : CidrDebugProfileApplicationConverter, CLionToolchainDebugProfileSuggester {
  override suspend fun convertSettingsToDebugProfiles(): List<ConvertedAppDebugProfile> {
    val dapDebuggers = CLionDapDebuggersStorage.getInstance().debuggers
    return dapDebuggers.map {
      // A debugger with no name gets the profile name "DAP", and the profile type is always "dap".
      val name = it.name ?: "DAP"
      val dapProfile = convertToDebugProfile(it)

      ConvertedAppDebugProfile(name, "dap", dapProfile)
    }
  }

  @VisibleForTesting
  fun convertToDebugProfile(debuggerState: CLionDapDebuggerSettings): DapDebugProfileState {
    return DapDebugProfileState().apply {
      toolchainDebuggerId = debuggerState.id
      debuggerExecutable = debuggerState.debuggerExecutable
      debuggerArguments = debuggerState.debuggerArguments
      port = debuggerState.port
      // Any communication value other than this package's STDIO, including none, maps to TCP.
      communication = if (debuggerState.communication == com.intellij.clion.toolchains.debugger.CommunicationKind.STDIO) {
        CommunicationKind.STDIO
      }
      else {
        CommunicationKind.TCP
      }

      // Unless the request type is LAUNCH, the launch parameters are built from the attach text,
      // so an attach-only debugger still yields a profile that sends an attach request.
      launchParameters = convertLaunchParameters(debuggerState)
      attachParameters = debuggerState.attachParameters
    }
  }

  private fun convertLaunchParameters(dapDebuggerSettings: CLionDapDebuggerSettings): String? {
    if (dapDebuggerSettings.requestType == DapRequestType.LAUNCH) {
      return dapDebuggerSettings.launchParameters
    }

    // Null and blank attach text are treated alike and produce a minimal attach object.
    val trimmedAttachParameters = (dapDebuggerSettings.attachParameters ?: "").trim()
    if (trimmedAttachParameters.isEmpty()) {
      return """
        {
          "request": "attach"
        }
      """.trimIndent()
    }

    // If parsing fails, the trimmed text is kept unchanged, so a malformed value is passed on
    // rather than dropped.
    val attachParametersJson = try {
      parseJson(trimmedAttachParameters)
    }
    catch (e: ExecutionException) {
      // Couldn't parse json for some reason, just return the attach parameters as they are
      thisLogger().warn(
        "Failed to parse attach parameters of the DAP debugger '${dapDebuggerSettings.name}' (id=${dapDebuggerSettings.id}), use attach parameters as they are",
        e)
      return trimmedAttachParameters
    }

    val request = attachParametersJson["request"]
    if (request == "attach") {
      // No need for patch
      return trimmedAttachParameters
    }
    else if (request != null) {
      // "request" is present, but not "attach"
      thisLogger().warn("Attach parameters the DAP debugger '${dapDebuggerSettings.name}' (id=${dapDebuggerSettings.id}) contain the \"request\" field (\"request\": \"$request\"), preserve the original field value")
      return trimmedAttachParameters
    }
    else if (!trimmedAttachParameters.startsWith("{")) {
      // Attach parameters don't start with '{'
      thisLogger().warn("Failed to patch attach parameters of the DAP debugger '${dapDebuggerSettings.name}' (id=${dapDebuggerSettings.id}), use attach parameters as they are")
      return trimmedAttachParameters
    }

    // We should patch attach parameters and add the "request": "attach" field
    var result = """
      {
        "request": "attach"
      """.trimIndent()
    // Example: {"pid": 42} becomes "{", then "request": "attach" plus a comma, then "pid": 42} on
    // the next line. {} parses as empty, so no comma is added and the original closing brace ends
    // the object.
    if (attachParametersJson.isNotEmpty()) {
      // attach parameters are not empty and will contain fields like "pid"
      // We need to append a comma after our default "request": "attach" field
      result += ","
    }
    // add all the rest fields
    result += "\n" + trimmedAttachParameters.substring(1).removePrefix("\n")
    return result
  }

  /**
   * A profile is produced only for a toolchain with a custom debugger whose id resolves to a
   * CLionDapProfileDebugger; every other case returns null.
   */
  override fun createDebugProfile(toolchain: CPPToolchains.Toolchain): ConvertedAppDebugProfile? {
    val debugger = toolchain.debugger
    if (debugger.kind != CPPDebugger.Kind.CUSTOM_DEBUGGER) {
      return null
    }

    val debug = CLionToolchainDebuggerProvider.findDebugger(debugger.customDebuggerId)
    val debugProfile = (debug as? CLionDapProfileDebugger)?.debugProfile ?: return null
    // The profile reuses the debugger's own name, type id and state object.
    return ConvertedAppDebugProfile(debugProfile.name, debugProfile.type.id, debugProfile.state)
  }
}
