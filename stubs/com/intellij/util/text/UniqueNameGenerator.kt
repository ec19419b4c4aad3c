// Stand-in for the host IDE (see README).
package com.intellij.util.text

object UniqueNameGenerator {
  /** [prefix] followed by the smallest n >= 1 that gives a name not among [existingNames]. */
  fun generateUniqueName(prefix: String, existingNames: Collection<String?>): String =
    generateSequence(1) { it + 1 }.map { "$prefix$it" }.first { it !in existingNames }
}
