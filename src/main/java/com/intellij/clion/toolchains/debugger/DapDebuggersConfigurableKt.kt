@file:JvmName("DapDebuggersConfigurableKt")

package com.intellij.clion.toolchains.debugger

/**
 * Reads a null stored value as an empty string, and the setter writes straight through.
 */
internal var CLionDapDebuggerSettings.nonNullLaunchParameters: String
  get() = launchParameters.orEmpty()
  set(value) {
    launchParameters = value
  }

internal var CLionDapDebuggerSettings.nonNullAttachParameters: String
  get() = attachParameters.orEmpty()
  set(value) {
    attachParameters = value
  }
