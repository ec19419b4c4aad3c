// Stand-in for the host IDE (see README): a command line; starting it is the IDE's work.
package com.intellij.execution.configurations

class GeneralCommandLine {
  var exePath = ""
  val parameters = mutableListOf<String>()

  fun withExePath(path: String) = apply { exePath = path }
  fun withParameters(params: List<String>) = apply { parameters.addAll(params) }
  override fun toString() = (listOf(exePath) + parameters).joinToString(" ")
}
