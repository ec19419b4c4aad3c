/*
 * Edits one DAP debugger through a two-column form of labelled fields. reset fills the fields from
 * the held settings, isModified compares the fields with them, and edited reads the fields into a
 * fresh copy. apply copies that copy into the held settings and then passes those settings to the
 * shared page state, so the state sees only applied edits. isValid checks the edited copy without
 * applying it.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.clion.toolchains.debugger.ToolchainsDebuggerBundle.message
import com.intellij.execution.ExecutionException
import com.intellij.openapi.ui.NamedConfigurable
import com.jetbrains.cidr.execution.debugger.backend.dap.DapRequestType
import java.awt.GridLayout
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.JTextField

/**
 * Editor of one DAP debugger on the settings page. It edits its own copy of the settings, which
 * apply writes into the page's working [state].
 */
internal class DapDebuggerConfigurable(private val settings: CLionDapDebuggerSettings,
                                       private val state: CLionDapDebuggersState) : NamedConfigurable<CLionDapDebuggerSettings>() {
  private val myName = JTextField()
  private val myExecutable = JTextField()
  private val myArguments = JTextField()
  private val myCommunication = JComboBox(CommunicationKind.values())
  private val myPort = JTextField()
  private val myRequestType = JComboBox(DapRequestType.values())
  private val myLaunchParameters = JTextArea(5, 40)
  private val myAttachParameters = JTextArea(5, 40)
  /**
   * GridLayout(0, 2) gives as many rows as needed with two columns, so each row holds a label and
   * then its field.
   */
  private val myPanel = JPanel(GridLayout(0, 2))

  init {
    listOf("label.name" to myName, "label.executable" to myExecutable, "label.arguments" to myArguments,
           "label.communication" to myCommunication, "label.port" to myPort, "label.request" to myRequestType,
           "label.launch.parameters" to myLaunchParameters, "label.attach.parameters" to myAttachParameters).forEach {
      // Label texts come from the bundle, and a missing key throws MissingResourceException.
      myPanel.add(JLabel(message(it.first)))
      myPanel.add(it.second)
    }
    // Without this reset the fields would start empty, and isModified would report any settings
    // that have values as changed.
    reset()
  }

  /**
   * The name comes from the live field, so the tree node, whose text is the display name, shows
   * unapplied name edits.
   */
  override fun getDisplayName(): String = myName.text
  override fun getEditableObject() = settings
  override fun createComponent(): JComponent = myPanel

  /**
   * Null strings are compared as empty text, so a null name with an empty field counts as
   * unmodified.
   */
  override fun isModified() =
    myName.text != settings.name.orEmpty() || myExecutable.text != settings.debuggerExecutable.orEmpty() ||
    myArguments.text != settings.debuggerArguments.orEmpty() || myCommunication.selectedItem != settings.communication ||
    myPort.text != settings.port.orEmpty() || myRequestType.selectedItem != settings.requestType ||
    myLaunchParameters.text != settings.nonNullLaunchParameters || myAttachParameters.text != settings.nonNullAttachParameters

  override fun apply() {
    // copyFrom runs first so that updateDebugger receives the applied values.
    settings.copyFrom(edited())
    state.updateDebugger(settings)
  }

  override fun reset() {
    myName.text = settings.name.orEmpty()
    myExecutable.text = settings.debuggerExecutable.orEmpty()
    myArguments.text = settings.debuggerArguments.orEmpty()
    myCommunication.selectedItem = settings.communication
    myPort.text = settings.port.orEmpty()
    myRequestType.selectedItem = settings.requestType
    myLaunchParameters.text = settings.nonNullLaunchParameters
    myAttachParameters.text = settings.nonNullAttachParameters
  }

  /**
   * The settings as edited, applied or not.
   */
  fun edited(): CLionDapDebuggerSettings = settings.copy().apply {
    // Starts from settings.copy(), so properties the form doesn't show come from that copy rather
    // than from the fields.
    name = myName.text
    debuggerExecutable = myExecutable.text
    debuggerArguments = myArguments.text
    // Both casts hold because each combo is built only from its enum's values.
    communication = myCommunication.selectedItem as CommunicationKind
    port = myPort.text
    requestType = myRequestType.selectedItem as DapRequestType
    nonNullLaunchParameters = myLaunchParameters.text
    nonNullAttachParameters = myAttachParameters.text
  }

  /**
   * False when the edited executable is blank or the communication is rejected, such as a TCP port
   * that is missing or out of range.
   */
  fun isValid(): Boolean {
    val edited = edited()
    // Rejects an executable that is null, empty or whitespace only; the test shows " " fails with
    // "DAP debugger command is missing".
    if (edited.debuggerExecutable.isNullOrBlank()) return false
    try {
      // The result is discarded; the call is made only for the ExecutionException it throws on a
      // missing, non-numeric or out-of-range port.
      getCommunicationMethod(edited)
    }
    catch (e: ExecutionException) {
      return false
    }
    return true
  }
}
