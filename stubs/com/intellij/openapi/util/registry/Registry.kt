// Stand-in for the host IDE (see README): the registry's keys are read from JVM system properties.
package com.intellij.openapi.util.registry

object Registry {
  /** True when the system property [key] is "true"; false when it is unset. */
  fun `is`(key: String): Boolean = java.lang.Boolean.getBoolean(key)
}
