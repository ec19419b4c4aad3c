// Stand-in for the host IDE (see README): declarations only.
package com.jetbrains.cidr

enum class ArchitectureType { X86_64, ARM64 }
