/*
 * Builds the driver configuration for a user-defined DAP debugger from its stored settings. It
 * starts the debugger executable with macro-expanded arguments and turns the stored launch or
 * attach JSON into option maps. createDriverCommandLine records the TCP port in myTcpPort, and
 * getDapOptions later passes that port to expandDapMacros. Before the command line is created, the
 * option expansion therefore sees a null port. Any parse or expansion failure is rethrown as an
 * ExecutionException whose message names the failing request kind.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.dap.DapCommunicationMethod
import com.jetbrains.cidr.execution.debugger.backend.dap.DapDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.dap.DapRequestType
import com.jetbrains.cidr.execution.debugger.backend.dap.profile.expandDapMacros
import com.jetbrains.cidr.execution.debugger.backend.dap.profile.parseJson
import org.jetbrains.annotations.Nls

/**
 * The request type from the settings is passed to the superclass, together with the fixed id
 * "clion.dap.debugger".
 */
internal class CLionDapDriverConfiguration(val settings: CLionDapDebuggerSettings,
                                           project: Project,
                                           isElevated: Boolean,
                                           isEmulateTerminal: Boolean)
  : DapDriverConfiguration(project,
                           "clion.dap.debugger",
                           isElevated,
                           isEmulateTerminal = isEmulateTerminal,
                           settings.requestType) {

  // TCP port chosen for the debugger process; used when expanding macros in the DAP parameters
  private var myTcpPort: Int? = null

  /**
   * Launch options come from launchParameters, expanded against the inferior command line. A
   * failure is rethrown with a launch-specific message built by getUiException; only the original
   * message text is kept, not the exception as a cause.
   */
  override fun getDapLaunchOptions(inferiorCmd: GeneralCommandLine): Map<String, Any> {
    try {
      return getDapOptions(settings.launchParameters, inferiorCmd)
    }
    catch (e: ExecutionException) {
      throw ExecutionException(getUiException(e, DapRequestType.LAUNCH))
    }
  }

  /**
   * In the attach-by-pid case only the pid is available for macro expansion, because no inferior
   * command line is passed.
   */
  override fun getDapAttachOptions(pid: Int): Map<String, Any> {
    try {
      return getDapOptions(settings.attachParameters, pid = pid)
    }
    catch (e: ExecutionException) {
      throw ExecutionException(getUiException(e, DapRequestType.ATTACH))
    }
  }

  /**
   * This attach variant uses the same attachParameters as the pid variant, but it expands them
   * against a command line instead of a pid.
   */
  override fun getDapAttachOptions(inferiorCmd: GeneralCommandLine): Map<String, Any> {
    try {
      return getDapOptions(settings.attachParameters, inferiorCmd)
    }
    catch (e: ExecutionException) {
      throw ExecutionException(getUiException(e, DapRequestType.ATTACH))
    }
  }


  @Throws(ExecutionException::class)
  private fun getDapOptions(jsonFromSettings: String?, inferiorCmd: GeneralCommandLine? = null, pid: Int? = null): Map<String, Any> {
    // Null settings become an empty string, and surrounding whitespace is trimmed before macro
    // expansion and parsing.
    val json = jsonFromSettings?.trim() ?: ""
    // myTcpPort is still null here unless createDriverCommandLine has already run on this
    // instance.
    val expandedJson = expandDapMacros(json, inferiorCmd, pid, myTcpPort)
    CidrDebuggerLog.LOG.debug("DAP debugger parameters '$json' are expanded to '$expandedJson'")
    // Any ExecutionException from parseJson reaches the public getDap*Options callers, which
    // rewrap it.
    return parseJson(expandedJson)
  }

  @Throws(ExecutionException::class)
  override fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine {
    val debuggerExecutable = settings.debuggerExecutable?.trim()
    // Because the value is trimmed first, an executable setting made only of whitespace is
    // rejected just like a null one.
    if (debuggerExecutable.isNullOrEmpty()) {
      throw ExecutionException(ToolchainsDebuggerBundle.message("error.dap.debugger.command.is.missing"))
    }
    val debuggerPort = getPort(communicationMethod)
    // The port is kept so that the later launch and attach JSON expansion uses the same port given
    // to the debugger process.
    myTcpPort = debuggerPort

    val debuggerArguments: String? = settings.debuggerArguments?.trim()

    val debuggerArgsString = debuggerArguments?.let {
      // Arguments are expanded with only the port; no inferior command line or pid exists at this
      // stage.
      expandDapMacros(it, null, null, debuggerPort)
    }

    // The expanded string is split into separate arguments, with quoting respected. For example,
    // `--port 4711 "a b"` becomes three items: --port, 4711 and a b. Null arguments give an empty
    // list.
    val debuggerArgsList: List<String> = debuggerArgsString?.let { ParametersListUtil.parse(it) }
                                         ?: emptyList()

    return GeneralCommandLine()
      .withExePath(debuggerExecutable)
      .withParameters(debuggerArgsList)
  }

  /**
   * The value is recomputed from settings on every read, so it reflects the current settings
   * rather than a cached value.
   */
  override val communicationMethod: DapCommunicationMethod
    @Throws(ExecutionException::class)
    get() = getCommunicationMethod(settings)

  @NlsSafe
  fun getUiException(jsonParsingError: ExecutionException, requestType: DapRequestType): String {
    val request: @Nls String = when (requestType) {
      DapRequestType.LAUNCH -> ToolchainsDebuggerBundle.message("error.invalid.dap.parameters.launch")
      DapRequestType.ATTACH -> ToolchainsDebuggerBundle.message("error.invalid.dap.parameters.attach")
    }

    return jsonParsingError.message
             ?.let { ToolchainsDebuggerBundle.message("error.invalid.dap.parameters.details", request, it) }
           ?: ToolchainsDebuggerBundle.message("error.invalid.dap.parameters", request)
  }
}
