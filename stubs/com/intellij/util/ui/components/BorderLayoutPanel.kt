// Stand-in for the host IDE (see README): a plain Swing panel.
package com.intellij.util.ui.components

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JPanel

class BorderLayoutPanel : JPanel(BorderLayout()) {
  fun addToCenter(component: Component) = apply { add(component, BorderLayout.CENTER) }
}
