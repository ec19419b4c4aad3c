// Stand-in for the host IDE (see README).
package com.intellij.util.execution

object ParametersListUtil {
  /** Splits [text] on whitespace; double quotes keep spaces together and are dropped. */
  fun parse(text: String): List<String> =
    Regex("""(?:[^\s"]+|"[^"]*")+""").findAll(text).map { it.value.replace("\"", "") }.toList()
}
