// Stand-in for the host IDE (see README): declarations only; the IDE serializes settings to XML.
package com.intellij.util.xmlb.annotations

annotation class Tag(val value: String)

annotation class XCollection(val style: Style) {
  enum class Style { v1, v2 }
}
