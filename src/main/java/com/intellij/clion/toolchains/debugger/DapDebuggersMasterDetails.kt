/*
 * Builds the tree page that lists DAP debuggers, each node holding an editor over its own copy of
 * one debugger. Add, Copy and Remove change a working copy of the stored state at once, while
 * field edits reach it only when each editor applies. Changes to the working state are detected by
 * comparing its modification count with the count at the last load or apply.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.openapi.ui.MasterDetailsComponent
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action

/**
 * The tree of the "DAP Debuggers" page: a node per debugger, edited on a working copy of the stored
 * state, which apply writes into the storage.
 */
internal class DapDebuggersMasterDetails : MasterDetailsComponent() {
  /**
   * Working on a copy keeps storage unchanged until apply.
   */
  private var myState = CLionDapDebuggersStorage.getInstance().state.copy()
  private var myAppliedCount = myState.modificationCount

  init {
    myTree.cellRenderer = DapDebuggerTreeCellRenderer()
  }

  override fun createActions(): List<Action> = listOf(
    action("action.add") { addDebugger(myState.createDebugger()) },
    action("action.copy") { selectedNode?.let { addDebugger(myState.createDebugger(configurable(it).edited())) } },
    action("action.remove") {
      selectedNode?.let {
        myState.deleteDebugger(configurable(it).editableObject.id)
        removeNode(it)
      }
    })

  override fun reset() {
    myState = CLionDapDebuggersStorage.getInstance().state.copy()
    myAppliedCount = myState.modificationCount
    // nodes is a fresh list, so removing nodes while iterating over it is fine.
    nodes.forEach { removeNode(it) }
    myState.debuggers.forEach { addDebugger(it) }
  }

  override fun isModified() = super.isModified() || myState.modificationCount != myAppliedCount

  override fun apply() {
    // super.apply runs first so each editor's updateDebugger lands in myState before myState is
    // written into storage.
    super.apply()
    CLionDapDebuggersStorage.getInstance().state.apply(myState)
    myAppliedCount = myState.modificationCount
  }

  private fun addDebugger(settings: CLionDapDebuggerSettings) = addNode(MyNode(DapDebuggerConfigurable(settings.copy(), myState)))

  private fun configurable(node: MyNode) = node.configurable as DapDebuggerConfigurable

  private fun action(key: String, perform: () -> Unit): Action = object : AbstractAction(ToolchainsDebuggerBundle.message(key)) {
    override fun actionPerformed(e: ActionEvent?) = perform()
  }
}
