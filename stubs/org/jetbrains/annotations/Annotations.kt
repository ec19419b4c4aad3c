// Stand-in for the annotations of the host IDE's maker (see README): declarations only.
package org.jetbrains.annotations

object ApiStatus {
  annotation class Experimental
  annotation class Internal
}

annotation class VisibleForTesting

@Target(AnnotationTarget.TYPE)
annotation class Nls
