/*
 * Looks up the plug-in's texts by key and fills their placeholders with MessageFormat; an unknown
 * key throws MissingResourceException.
 */
package com.intellij.clion.toolchains.debugger

import java.text.MessageFormat
import java.util.ResourceBundle

/**
 * The plug-in's texts, from messages/ToolchainsDebuggerBundle.properties.
 */
object ToolchainsDebuggerBundle {
  private val bundle = ResourceBundle.getBundle("messages.ToolchainsDebuggerBundle")

  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
