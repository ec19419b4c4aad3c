// Plays the IDE's part for the DAP debuggers plug-in, through what its plugin.xml registers: opens
// the "DAP Debuggers" settings page, then prints what the registered extensions give for a program
// to debug (`<program> [args...]`) or a local process to attach to (`--attach <pid>`).
import com.intellij.cidr.debugger.profiles.CidrDebugProfileApplicationConverter
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.attach.LocalAttachHost
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.toolchains.CLionToolchainDebuggerProvider
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.dap.DapDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.dap.DapRequestType
import java.awt.BorderLayout
import java.awt.Frame
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JPanel
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * Builds the program's command line from args, shows the settings page, prints the debug profiles
 * the converters give, then prints the command line, communication method and DAP options of each
 * applicable DAP debugger; an ExecutionException from one debugger is printed and the loop goes on
 * to the next.
 */
fun main(args: Array<String>) {
  // With no arguments this throws IllegalArgumentException carrying the usage text.
  require(args.isNotEmpty()) { "usage: <program> [args...] | --attach <pid>" }
  // pid is set only in attach mode; "--attach" with nothing after it throws
  // ArrayIndexOutOfBoundsException and a non-numeric pid throws NumberFormatException.
  val pid = if (args[0] == "--attach") args[1].toInt() else null
  // In attach mode this still builds a command line from "--attach" and the pid, but the pid
  // branch below is taken first, so it is not used then.
  val program = GeneralCommandLine().withExePath(args[0]).withParameters(args.drop(1))
  // The dialog is modal, so this returns only after it closes, and anything applied there is in
  // place before the extensions are read below.
  editSettings()

  // runSuspend needs each converter to finish without suspending; otherwise it throws
  // NullPointerException.
  val profiles = runSuspend { CidrDebugProfileApplicationConverter.EP_NAME.extensionList.flatMap { it.convertSettingsToDebugProfiles() } }
  println("Debug profiles: $profiles")
  val project = object : Project {}
  val local = CPPToolSet(CPPToolSet.Kind.SYSTEM)
  // Only debuggers applicable to the SYSTEM tool set are listed; the test shows that profile
  // debuggers also apply to MINGW.
  for (debugger in CLionToolchainDebuggerProvider.EP_NAME.extensionList.flatMap { it.getDebuggers() }.filter { it.isApplicable(local) }) {
    println("${debugger.description} (${debugger.id})")
    try {
      val configuration =
        if (pid == null) debugger.createDriverConfiguration(project, CPPEnvironment(), false, false)
        else debugger.createDriverConfigurationForAttach(project, LocalAttachHost, false)
      // "!is" is also true for null, so a null configuration is skipped like a non-DAP one,
      // leaving only the name line printed.
      if (configuration !is DapDriverConfiguration) continue
      println("  command line: ${configuration.createDriverCommandLine(DebuggerDriver(), ArchitectureType.X86_64)}")
      println("  communication: ${configuration.communicationMethod}")
      // A pid picks the attach options for that pid; otherwise a LAUNCH request gets the launch
      // options for the program, and any other request type gets attach options built from the
      // same command line.
      println("  options: " + when {
        pid != null -> configuration.getDapAttachOptions(pid)
        configuration.requestType == DapRequestType.LAUNCH -> configuration.getDapLaunchOptions(program)
        else -> configuration.getDapAttachOptions(program)
      })
    }
    catch (e: ExecutionException) {
      // Configuration errors show their own text here, such as "TCP port is missing".
      println("  ${e.message}")
    }
  }
}

/** Shows the settings page in a window, as the IDE does, when its provider allows it. */
private fun editSettings() {
  // single() throws unless exactly one applicationConfigurable is registered across the plugin.xml
  // files on the class path.
  val provider = ExtensionPointName<ConfigurableProvider>("com.intellij.applicationConfigurable").extensionList.single()
  if (!provider.canCreateConfigurable()) {
    println("The DAP Debuggers page is hidden: run with -Dcidr.debugger.showDapDebuggersConfigurable=true to show it")
    return
  }
  // If the provider gives no page, nothing is shown.
  val configurable = provider.createConfigurable() ?: return
  val dialog = JDialog(null as Frame?, configurable.displayName, true)
  dialog.add(configurable.createComponent())
  // reset fills the form from the stored settings before the dialog opens.
  configurable.reset()
  val buttons = JPanel()
  // OK applies and then closes the dialog, while Cancel closes it without applying.
  buttons.add(JButton("OK").apply { addActionListener { configurable.apply(); dialog.dispose() } })
  buttons.add(JButton("Cancel").apply { addActionListener { dialog.dispose() } })
  dialog.add(buttons, BorderLayout.SOUTH)
  dialog.setSize(900, 600)
  dialog.isVisible = true
  configurable.disposeUIResources()
}

/**
 * Starts the block on the calling thread, and the completion callback stores its result; if the
 * block suspends and has not resumed, result is still null and the "!!" throws, while a failure
 * inside the block is rethrown by getOrThrow.
 */
private fun <T> runSuspend(block: suspend () -> T): T {
  var result: Result<T>? = null
  block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
  return result!!.getOrThrow()
}
