/*
 * Renders nodes in the DAP debuggers tree, adding error styling over the default attributes when a
 * node's DapDebuggerConfigurable reports itself invalid.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.openapi.ui.MasterDetailsComponent
import com.intellij.ui.SimpleTextAttributes

internal class DapDebuggerTreeCellRenderer : MasterDetailsComponent.MyColoredTreeCellRenderer() {
  override fun getAdditionalAttributes(node: MasterDetailsComponent.MyNode): SimpleTextAttributes {
    val defaultAttributes = super.getAdditionalAttributes(node)
    // Nodes backed by other configurable types keep the default attributes unchanged.
    val configurable = node.configurable as? DapDebuggerConfigurable
    if (configurable != null && !configurable.isValid()) {
      return SimpleTextAttributes.merge(defaultAttributes, SimpleTextAttributes.ERROR_ATTRIBUTES)
    }
    return defaultAttributes
  }
}
