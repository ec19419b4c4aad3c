/*
 * Holds the persisted list of DAP debugger settings, serialized as an XML collection in the v2
 * style.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.XCollection

class CLionDapDebuggersState : BaseState() {
  @get:XCollection(style = XCollection.Style.v2)
  val debuggers: MutableList<CLionDapDebuggerSettings> by list()
}
