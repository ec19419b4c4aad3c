// Stand-in for the host IDE (see README): debug messages are dropped, warnings go to stderr.
package com.intellij.openapi.diagnostic

class Logger(private val category: String) {
  fun debug(message: String, t: Throwable? = null) {}

  fun warn(message: String, t: Throwable? = null) {
    System.err.println("WARN $category: $message" + (t?.let { " ($it)" } ?: ""))
  }
}

inline fun <reified T : Any> T.thisLogger() = Logger(T::class.java.name)
