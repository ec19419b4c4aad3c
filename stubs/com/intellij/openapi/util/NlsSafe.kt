// Stand-in for the host IDE (see README): declarations only.
package com.intellij.openapi.util

annotation class NlsSafe
