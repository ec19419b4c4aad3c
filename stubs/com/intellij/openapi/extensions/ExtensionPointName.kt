// Stand-in for the host IDE (see README): extensions come from the META-INF/plugin.xml files on the
// class path.
package com.intellij.openapi.extensions

import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

class ExtensionPointName<T : Any>(private val name: String) {
  /**
   * Instances of the classes registered as `<extensions defaultExtensionNs="ns"><tag .../>`,
   * where "ns.tag" is this name, by their `implementation` or `provider` attribute; made once, as
   * the host does.
   */
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> by lazy {
    javaClass.classLoader.getResources("META-INF/plugin.xml").toList().flatMap { url ->
      val document = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
      document.getElementsByTagName("extensions").elements().flatMap { extensions ->
        extensions.childNodes.elements().filter { "${extensions.getAttribute("defaultExtensionNs")}.${it.tagName}" == name }
      }
    }.map {
      val className = it.getAttribute("implementation").ifEmpty { it.getAttribute("provider") }
      Class.forName(className).getDeclaredConstructor().newInstance() as T
    }
  }

  private fun org.w3c.dom.NodeList.elements() = (0 until length).map { item(it) }.filterIsInstance<Element>()
}
