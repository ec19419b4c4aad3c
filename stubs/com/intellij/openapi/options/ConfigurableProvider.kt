// Stand-in for the host IDE (see README): declarations only.
package com.intellij.openapi.options

abstract class ConfigurableProvider {
  abstract fun createConfigurable(): Configurable?
  open fun canCreateConfigurable() = true
}
