/*
 * Holds the saved settings for one user-defined DAP debugger, written to XML under a "debugger"
 * tag.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Tag
import com.jetbrains.cidr.execution.debugger.backend.dap.DapRequestType

@Tag("debugger")
class CLionDapDebuggerSettings : BaseState() {
  var id by string()
  var name by string()
  var debuggerExecutable by string()
  var debuggerArguments by string()
  var launchParameters by string()
  var attachParameters by string()
  /**
   * Communication defaults to STDIO, and requestType defaults to LAUNCH.
   */
  var communication by enum(CommunicationKind.STDIO)
  /**
   * The port is stored as text and is only parsed and range-checked when getCommunicationMethod
   * reads it for TCP.
   */
  var port by string()
  var requestType by enum(DapRequestType.LAUNCH)
}
