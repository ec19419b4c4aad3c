/*
 * Ways a DAP debugger can talk to the IDE: standard streams or TCP.
 */
package com.intellij.clion.toolchains.debugger

enum class CommunicationKind {
  STDIO, TCP
}
