// Stand-in for the host IDE (see README): declarations only.
package com.jetbrains.cidr.lang.toolchains

open class CidrToolEnvironment
