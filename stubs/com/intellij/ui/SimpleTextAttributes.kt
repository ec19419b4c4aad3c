// Stand-in for the host IDE (see README): the colour that a tree entry is drawn in.
package com.intellij.ui

import java.awt.Color

class SimpleTextAttributes(val fgColor: Color?) {
  companion object {
    @JvmField val REGULAR_ATTRIBUTES = SimpleTextAttributes(null)
    @JvmField val ERROR_ATTRIBUTES = SimpleTextAttributes(Color.RED)

    /** [strong]'s colour where it has one, else [weak]'s. */
    fun merge(weak: SimpleTextAttributes, strong: SimpleTextAttributes) = SimpleTextAttributes(strong.fgColor ?: weak.fgColor)
  }
}
