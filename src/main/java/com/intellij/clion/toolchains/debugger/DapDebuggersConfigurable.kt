/*
 * Provides the settings page for DAP debuggers by hosting a DapDebuggersMasterDetails inside a
 * border-layout panel. createComponent creates and stores that component, and isModified, apply,
 * reset and disposeUIResources forward to it. Until createComponent runs, these calls do nothing
 * and the page reports itself unmodified. The file also defines non-null views of the launch and
 * attach parameters, which read a null value as an empty string.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.ui.MasterDetailsComponent
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent

internal class DapDebuggersConfigurable : SearchableConfigurable {
  private var myMasterDetails: MasterDetailsComponent? = null

  override fun getId(): String = ID
  override fun getDisplayName() = ToolchainsDebuggerBundle.message("configurable.dap.debuggers.name")

  override fun getHelpTopic() = "reference.dap.debuggers"

  override fun createComponent(): JComponent {
    val masterDetails = DapDebuggersMasterDetails()
    val panel = BorderLayoutPanel()
    panel.addToCenter(masterDetails.createComponent())
    myMasterDetails = masterDetails
    return panel
  }

  /**
   * Before createComponent has run, the component is null, so the page reports no changes.
   */
  override fun isModified() = myMasterDetails?.isModified ?: false

  override fun apply() {
    myMasterDetails?.apply()
  }

  override fun reset() {
    myMasterDetails?.reset()
  }

  override fun disposeUIResources() {
    // The default disposal runs first, then the hosted component is disposed; the field is not
    // cleared afterwards.
    super.disposeUIResources()
    myMasterDetails?.disposeUIResources()
  }

  companion object {
    const val ID = "cidr.DapDebuggersConfigurable"
  }
}

/**
 * Reads turn null into an empty string, while writes store the given string as is.
 */
internal var CLionDapDebuggerSettings.nonNullLaunchParameters: String
  get() = launchParameters.orEmpty()
  set(value) {
    launchParameters = value
  }

internal var CLionDapDebuggerSettings.nonNullAttachParameters: String
  get() = attachParameters.orEmpty()
  set(value) {
    attachParameters = value
  }
