// Stand-in for the host IDE (see README): declarations only.
package com.intellij.execution

open class ExecutionException(message: String?) : Exception(message)
