// Stand-in for the host IDE (see README): declarations only.
package com.jetbrains.cidr.execution.debugger

import com.intellij.openapi.diagnostic.Logger

object CidrDebuggerLog {
  val LOG = Logger("CidrDebugger")
}
