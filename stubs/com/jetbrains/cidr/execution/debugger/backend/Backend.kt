// Stand-in for the host IDE (see README): declarations only; the IDE runs the debugger driver.
package com.jetbrains.cidr.execution.debugger.backend

open class DebuggerDriver

abstract class DebuggerDriverConfiguration
