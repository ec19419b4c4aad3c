/*
 * Registers the DAP debuggers settings page only when a registry flag enables it and the debug
 * profile manager is not enabled.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.util.registry.Registry

internal class DapDebuggersConfigurableProvider : ConfigurableProvider() {

  override fun createConfigurable(): Configurable {
    return DapDebuggersConfigurable()
  }

  override fun canCreateConfigurable(): Boolean {
    // Both conditions must hold, so enabling the profile manager hides this page even when the
    // registry flag is on.
    return Registry.`is`("cidr.debugger.showDapDebuggersConfigurable") &&
           !CidrDebugProfileManager.getInstance().isEnabled
  }
}
