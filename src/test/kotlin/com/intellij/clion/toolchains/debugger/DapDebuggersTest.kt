/*
 * Tests the DAP debugger plug-in through its registered extensions and the shared application
 * services: the debuggers it offers, the driver configurations they create, conversion to debug
 * profiles, the settings page and the stored state. Storage and the profile manager are
 * application-wide instances, so setUp replaces the stored state, disables profiles and clears the
 * page property before each test, keeping debuggers and numbering from leaking between tests.
 * Suspend calls go through runSuspend, and Swing components are found by walking the component
 * tree with all.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileApplicationConverter
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.cidr.debugger.profiles.CidrDebugProfileType
import com.intellij.cidr.debugger.profiles.ConvertedAppDebugProfile
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.toolchains.CLionToolchainDebugProfileSuggester
import com.jetbrains.cidr.cpp.toolchains.CLionToolchainDebuggerProvider
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.dap.DapCommunicationMethod
import com.jetbrains.cidr.execution.debugger.backend.dap.DapDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.dap.DapRequestType
import com.jetbrains.cidr.execution.debugger.backend.dap.profile.DapDebugProfileState
import java.awt.Color
import java.awt.Component
import java.awt.Container
import javax.swing.JButton
import javax.swing.JTextField
import javax.swing.JTree
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test

class DapDebuggersTest {
  /**
   * service() gives one instance per class, so every test instance shares these.
   */
  private val storage = CLionDapDebuggersStorage.getInstance()
  private val profiles = CidrDebugProfileManager.getInstance()
  private val project = object : Project {}
  /**
   * single() fails unless exactly one provider and one converter are registered.
   */
  private val provider = CLionToolchainDebuggerProvider.EP_NAME.extensionList.single()
  private val converter = CidrDebugProfileApplicationConverter.EP_NAME.extensionList.single() as CLionDapDebuggersConverter

  @Before
  fun setUp() {
    storage.state = CLionDapDebuggersState()
    profiles.isEnabled = false
    System.clearProperty("cidr.debugger.showDapDebuggersConfigurable")
  }

  /**
   * Builds a profile whose DAP state names the given toolchain debugger id.
   */
  private fun profile(name: String, type: String, debuggerId: String?) =
    CidrDebugProfile(name, CidrDebugProfileType(type), DapDebugProfileState().apply { toolchainDebuggerId = debuggerId })

  /**
   * Stores a new debugger set up by init, looks it up by id and returns its launch configuration;
   * the cast fails if that configuration is not a DAP one.
   */
  private fun launch(init: CLionDapDebuggerSettings.() -> Unit) =
    CLionToolchainDebuggerProvider.findDebugger(storage.state.createDebugger(init).id)!!
      .createDriverConfiguration(project, CPPEnvironment(), false, false) as DapDriverConfiguration

  /**
   * Returns the message of the expected ExecutionException; assertThrows fails if nothing or
   * another type is thrown.
   */
  private fun error(block: () -> Unit) = assertThrows(ExecutionException::class.java, block).message

  @Test
  fun toolchainDebuggersAreStoredOnesOrDapProfiles() {
    val stored = storage.state.createDebugger { name = "lldb" }
    // The description is numbered, so the name "lldb" is listed as "lldb 1".
    assertEquals(listOf(stored.id to "lldb 1"), provider.getDebuggers().map { it.id to it.description })

    profiles.isEnabled = true
    // With profiles enabled, the stored debugger is no longer offered, and neither are the
    // "gdb"-typed profile or the DAP profile without an id.
    profiles.profiles = listOf(profile("gdb", "gdb", "g"), profile("no id", "dap", null), profile("Profile", "dap", "p"))
    val debugger = provider.getDebuggers().single() as CLionDapProfileDebugger
    assertEquals("p" to "Profile", debugger.id to debugger.description)
    // Of all tool set kinds, the profile debugger applies only to SYSTEM and MINGW.
    assertEquals(listOf(CPPToolSet.Kind.SYSTEM, CPPToolSet.Kind.MINGW),
                 CPPToolSet.Kind.values().filter { debugger.isApplicable(CPPToolSet(it)) })
  }

  @Test
  fun launchGivesCommandLineCommunicationAndOptions() {
    val configuration = launch {
      // The spaces around the executable and the port are expected to be trimmed, and $PORT$ is
      // expected to be replaced in both the arguments and the launch parameters.
      debuggerExecutable = " /usr/bin/dap "
      debuggerArguments = "--port \$PORT\$ \"a b\""
      communication = CommunicationKind.TCP
      port = " 5678 "
      launchParameters = "{\"program\": \"\$PROGRAM\$\", \"args\": \$ARGS\$, \"port\": \$PORT\$}"
    }
    val commandLine = configuration.createDriverCommandLine(DebuggerDriver(), ArchitectureType.X86_64)
    // The quoted "a b" stays one parameter, and $PORT$ becomes 5678.
    assertEquals(listOf("/usr/bin/dap", "--port", "5678", "a b"), listOf(commandLine.exePath) + commandLine.parameters)
    assertEquals(DapCommunicationMethod.Tcp(5678), configuration.communicationMethod)
    val program = GeneralCommandLine().withExePath("/bin/app").withParameters(listOf("x y", "z"))
    // $ARGS$ becomes a JSON array of the program's parameters, and the port becomes the integer
    // 5678 rather than a string.
    assertEquals(mapOf("program" to "/bin/app", "args" to listOf("x y", "z"), "port" to 5678), configuration.getDapLaunchOptions(program))
  }

  @Test
  fun invalidSettingsGiveTheirMessages() {
    val driver = DebuggerDriver()
    assertEquals("DAP debugger command is missing",
                 error { launch { debuggerExecutable = " " }.createDriverCommandLine(driver, ArchitectureType.X86_64) })
    assertEquals("TCP port is missing", error { launch { communication = CommunicationKind.TCP }.communicationMethod })
    assertEquals("Invalid TCP port: abc", error { launch { communication = CommunicationKind.TCP; port = "abc" }.communicationMethod })
    // The message gives the accepted range, 1024..65535, so 70000 is rejected.
    assertEquals("TCP port 70000 is out of range 1024..65535",
                 error { launch { communication = CommunicationKind.TCP; port = "70000" }.communicationMethod })
    val program = GeneralCommandLine()
    // Only the prefix is checked, since the rest of the message comes from the JSON parser; "[1]"
    // is valid JSON yet is expected to be rejected as attach parameters.
    assertTrue(error { launch { launchParameters = "{\"a\":" }.getDapLaunchOptions(program) }!!.startsWith("Invalid DAP launch parameters: "))
    assertTrue(error { launch { attachParameters = "[1]" }.getDapAttachOptions(program) }!!.startsWith("Invalid DAP attach parameters: "))
  }

  @Test
  fun attachToLocalProcessOnly() {
    // $PID$ in the attach parameters is expected to become the pid passed to getDapAttachOptions,
    // here 42.
    val id = storage.state.createDebugger { requestType = DapRequestType.ATTACH; attachParameters = "{\"pid\": \$PID\$}" }.id
    val debugger = CLionToolchainDebuggerProvider.findDebugger(id)!!
    val configuration = debugger.createDriverConfigurationForAttach(project, LocalAttachHost, false) as DapDriverConfiguration
    assertEquals(mapOf("pid" to 42), configuration.getDapAttachOptions(42))
    // Any host other than LocalAttachHost gives no configuration.
    assertNull(debugger.createDriverConfigurationForAttach(project, object : XAttachHost {}, false))
  }

  @Test
  fun storedDebuggersConvertToDebugProfiles() {
    val stored = storage.state.createDebugger {
      debuggerExecutable = "dap"
      debuggerArguments = "-v"
      communication = CommunicationKind.TCP
      port = "4711"
      launchParameters = "{}"
      attachParameters = "{\"pid\": 1}"
    }
    // Added directly rather than through createDebugger, this entry converts to the name "DAP"
    // with a default profile state, while the first entry, whose name was never set, is expected
    // as "DAP Debugger 1".
    storage.state.debuggers.add(CLionDapDebuggerSettings())
    val expected = DapDebugProfileState().apply {
      toolchainDebuggerId = stored.id
      debuggerExecutable = "dap"
      debuggerArguments = "-v"
      communication = com.jetbrains.cidr.execution.debugger.backend.dap.profile.CommunicationKind.TCP
      port = "4711"
      launchParameters = "{}"
      attachParameters = "{\"pid\": 1}"
    }
    assertEquals(listOf(ConvertedAppDebugProfile("DAP Debugger 1", "dap", expected), ConvertedAppDebugProfile("DAP", "dap", DapDebugProfileState())),
                 runSuspend { converter.convertSettingsToDebugProfiles() })
  }

  @Test
  fun attachRequestPutsAttachParametersIntoLaunchParameters() {
    // Returns the launch parameters of the profile converted from attach-request settings with the
    // given attach parameters.
    fun converted(attach: String?) =
      converter.convertToDebugProfile(CLionDapDebuggerSettings().apply { requestType = DapRequestType.ATTACH; attachParameters = attach })
        .launchParameters
    // Blank text and an empty object both give an object holding only "request": "attach".
    val requestOnly = "{\n  \"request\": \"attach\"\n}"
    assertEquals(requestOnly, converted(" "))
    assertEquals(requestOnly, converted("{}"))
    // Otherwise the request line is inserted after the opening brace and the rest is kept as
    // written: " {\"pid\": 1}" becomes "{\n  \"request\": \"attach\",\n\"pid\": 1}".
    assertEquals("{\n  \"request\": \"attach\",\n\"pid\": 1}", converted(" {\"pid\": 1}"))
    // Text that already names a request, or that does not parse, is kept apart from the
    // surrounding whitespace being trimmed.
    for (kept in listOf("{\"request\": \"attach\"}", "{\"request\": \"launch\", \"pid\": 1}", "{\"pid\":")) {
      assertEquals(kept, converted(" $kept\n"))
    }
  }

  @Test
  fun profileDebuggerIsSuggestedAsDebugProfile() {
    val suggester = CLionToolchainDebugProfileSuggester.EP_NAME.extensionList.single()
    fun suggested(kind: CPPDebugger.Kind, id: String?) = suggester.createDebugProfile(CPPToolchains.Toolchain(CPPDebugger(kind, id)))
    val storedId = storage.state.createDebugger().id
    // Stored debugger ids are not suggested; only a profile id under CUSTOM_DEBUGGER gives a
    // profile, and BUNDLED_GDB gives null even for that id.
    assertNull(suggested(CPPDebugger.Kind.CUSTOM_DEBUGGER, storedId))

    val profile = profile("Profile", "dap", "p")
    profiles.isEnabled = true
    profiles.profiles = listOf(profile)
    assertEquals(ConvertedAppDebugProfile("Profile", "dap", profile.state), suggested(CPPDebugger.Kind.CUSTOM_DEBUGGER, "p"))
    assertNull(suggested(CPPDebugger.Kind.BUNDLED_GDB, "p"))
  }

  @Test
  fun settingsPageEditsStoredDebuggers() {
    val pageProvider = ExtensionPointName<ConfigurableProvider>("com.intellij.applicationConfigurable").extensionList.single()
    // The page is hidden without the property, and still hidden while profiles are enabled.
    assertFalse(pageProvider.canCreateConfigurable())
    System.setProperty("cidr.debugger.showDapDebuggersConfigurable", "true")
    profiles.isEnabled = true
    assertFalse(pageProvider.canCreateConfigurable())
    profiles.isEnabled = false
    val page = pageProvider.createConfigurable()!!
    val panel = page.createComponent()
    page.reset()
    val tree = panel.all().filterIsInstance<JTree>().single()
    fun click(text: String) = panel.all().filterIsInstance<JButton>().single { it.text == text }.doClick()
    fun names() = (0 until tree.rowCount).map { tree.getPathForRow(it).lastPathComponent.toString() }
    // Foreground of the renderer for row 0, drawn unselected.
    fun color() = tree.cellRenderer.getTreeCellRendererComponent(tree, tree.getPathForRow(0).lastPathComponent, false, false, true, 0, false).foreground

    // Each added node becomes the selection, so Copy duplicates "DAP Debugger 2" as "DAP Debugger
    // 3", and removing row 0 then leaves 2 and 3.
    click("Add")
    click("Add")
    assertEquals(listOf("DAP Debugger 1", "DAP Debugger 2"), names())
    click("Copy")
    tree.setSelectionRow(0)
    click("Remove")
    assertEquals(listOf("DAP Debugger 2", "DAP Debugger 3"), names())
    // Add, Copy and Remove changed the working state's modification count, so the page reports
    // changes before any editor applies.
    assertTrue(page.isModified)
    page.apply()
    assertFalse(page.isModified)
    assertEquals(listOf("DAP Debugger 2", "DAP Debugger 3"), storage.debuggers.map { it.name })

    tree.setSelectionRow(0)
    // Red marks the selected debugger, whose executable is blank.
    assertEquals(Color.RED, color())
    // Text fields are found in form order, so index 1 is the executable field of the shown editor;
    // the test expects the colour to follow this unapplied edit.
    panel.all().filterIsInstance<JTextField>()[1].text = "/usr/bin/lldb-dap"
    assertNotEquals(Color.RED, color())
    assertTrue(page.isModified)
    // reset drops the unapplied executable, so storage still holds empty executables.
    page.reset()
    assertFalse(page.isModified)
    assertEquals(listOf("", ""), storage.debuggers.map { it.debuggerExecutable })
  }

  @Test
  fun storageRenumbersAndKeepsCopies() {
    val state = CLionDapDebuggersState()
    // A trailing number and spaces are dropped from the name and numbering restarts from 1: "gdb 3
    // " becomes "gdb 1".
    val first = state.createDebugger { name = "gdb 3 " }
    assertEquals("gdb 1", first.name)
    // A copy gets the next number for the same base name and a new id.
    val copy = state.createDebugger(first)
    assertEquals("gdb 2", copy.name)
    assertNotEquals(first.id, copy.id)
    // A name made only of digits falls back to "DAP Debugger", numbered 1 because numbering counts
    // per base name.
    assertEquals("DAP Debugger 1", state.createDebugger { name = " 12 " }.name)

    val count = state.modificationCount
    state.deleteDebugger("unknown")
    state.updateDebugger(CLionDapDebuggerSettings().apply { id = "unknown" })
    assertEquals(listOf("gdb 1", "gdb 2", "DAP Debugger 1"), state.debuggers.map { it.name })
    // The test expects the two calls on an unknown id to leave the list as it was, yet to raise
    // modificationCount by 2.
    assertEquals(count + 2, state.modificationCount)

    val applied = CLionDapDebuggersState()
    // Later changes to first must not reach applied, so apply is expected to copy the debuggers
    // rather than share them.
    applied.apply(state)
    first.name = "changed"
    assertEquals("gdb 1", applied.debuggers[0].name)
  }
}

/**
 * Lists components depth-first, each one before its children and in container order.
 */
private fun Container.all(): List<Component> = components.flatMap { listOf(it) + ((it as? Container)?.all() ?: emptyList()) }

/**
 * Same as in the example: works only for blocks that finish without suspending.
 */
private fun <T> runSuspend(block: suspend () -> T): T {
  var result: Result<T>? = null
  block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
  return result!!.getOrThrow()
}
