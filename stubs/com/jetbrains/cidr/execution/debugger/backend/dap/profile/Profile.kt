// Stand-in for the host IDE (see README): the DAP debug profile's state, and the JSON and macros of
// its parameters.
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.components.BaseState

enum class CommunicationKind { STDIO, TCP }

class DapDebugProfileState : BaseState() {
  var toolchainDebuggerId by string()
  var debuggerExecutable by string()
  var debuggerArguments by string()
  var communication by enum(CommunicationKind.STDIO)
  var port by string()
  var launchParameters by string()
  var attachParameters by string()
}

/**
 * The JSON object in [text], with integers kept as integers; blank text gives an empty map.
 * Invalid JSON, or JSON that is no object, throws [ExecutionException].
 */
fun parseJson(text: String): Map<String, Any> {
  if (text.isBlank()) return emptyMap()
  val json = try {
    JsonParser.parseString(text)
  }
  catch (e: JsonParseException) {
    throw ExecutionException(e.message)
  }
  if (!json.isJsonObject) throw ExecutionException("Not a JSON object: $text")
  @Suppress("UNCHECKED_CAST")
  return toValue(json) as Map<String, Any>
}

private fun toValue(json: JsonElement): Any? = when {
  json.isJsonObject -> json.asJsonObject.entrySet().associate { it.key to toValue(it.value) }
  json.isJsonArray -> json.asJsonArray.map(::toValue)
  json.isJsonNull -> null
  json.asJsonPrimitive.isNumber -> json.asString.let { it.toIntOrNull() ?: it.toLongOrNull() ?: it.toDouble() }
  json.asJsonPrimitive.isBoolean -> json.asBoolean
  else -> json.asString
}

/**
 * Replaces `$PORT$`, `$PID$`, `$PROGRAM$` (the inferior's executable) and `$ARGS$` (its arguments
 * as a JSON array) in [text]; a macro whose value is null stays as written.
 */
fun expandDapMacros(text: String, inferiorCmd: GeneralCommandLine?, pid: Int?, port: Int?): String {
  val values = mapOf("PORT" to port?.toString(), "PID" to pid?.toString(), "PROGRAM" to inferiorCmd?.exePath,
                     "ARGS" to inferiorCmd?.let { Gson().toJson(it.parameters) })
  return values.entries.fold(text) { result, (name, value) -> if (value == null) result else result.replace("\$$name\$", value) }
}
