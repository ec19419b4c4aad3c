// Stand-in for the host IDE (see README): declarations only.
package com.intellij.xdebugger.attach

interface XAttachHost

/** The machine the IDE runs on. */
object LocalAttachHost : XAttachHost
