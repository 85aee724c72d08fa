/*
 * Kotlin helpers for reading and building org.json values. There are three families of readers.
 * The throwing ones fall back to a default and otherwise raise JSONException. The nullable ones
 * give null for a missing key, a JSON null or a wrong type. The underscore ones take a non-null
 * default. Most readers go through two private inline helpers, which check isNull first and
 * swallow the getter's JSONException. The builders wrap put calls.
 */
package nl.selvalia.selvalia_extensions

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Passes only the index, in order from 0, so the caller reads the element itself.
 */
inline fun JSONArray.forIndexed(action: (index: Int) -> Unit) {
  for (i in 0 until length()) {
    action(i)
  }
}

inline fun JSONArray.forEachIndexed(action: (json: JSONArray, index: Int) -> Unit) {
  forIndexed { i -> action(this, i) }
}

/**
 * Elements that are not JSON objects, JSON null included, are skipped and action is not called for
 * them.
 */
inline fun JSONArray.forEachJsonObj(action: (JSONObject) -> Unit) {
  forIndexed { optJSONObject(it)?.let { jsonObj -> action(jsonObj) } }
}

/**
 * Stops at the first object that matches the predicate, because return true inside the inline
 * lambda leaves any itself. Non-object elements never match, so [1, 2] gives false.
 */
inline fun JSONArray.any(
    predicate: (JSONObject) -> Boolean
): Boolean {
  if (this.length() == 0) return false
  forIndexed {
    optJSONObject(it)?.let { jsonObj ->
      if (predicate(jsonObj)) return true
    }
  }
  return false
}


/**
 * A missing key, a JSON null and a getter that throws JSONException all give default, which is
 * null unless one is passed.
 */
private inline fun <T> JSONObject.checkNullDefault(
    name: String,
    getValue: () -> T,
    default: T? = null
): T? {
  if (!isNull(name)) {
    try {
      return getValue()
    } catch (e: JSONException) {
    }
  }
  return default
}

/**
 * Same lookup as checkNullDefault, but it throws when neither the getter nor default gives a
 * value. For example, with {"n": null}, int("n", 5) returns 5 and int("n") throws.
 */
private inline fun <T : Any> JSONObject.checkNullDefaultOrThrow(
    name: String,
    getValue: () -> T,
    default: T? = null
): T {
  var value = default
  if (!isNull(name)) {
    try {
      value = getValue()
    } catch (e: JSONException) {
    }
  }
  value ?: throw name.throwJson()

  return value
}

private fun String.throwJson(): Exception {
  return JSONException("$this must exist, be the right type and cannot be null")
}

/**
 * Same rule as checkNullDefaultOrThrow, written out for strings: default covers a missing, null or
 * unreadable value, and with no default it throws.
 */
fun JSONObject.string(name: String, default: String? = null): String {
  var value = default
  if (!isNull(name)) {
    try {
      value = getString(name)
    } catch (e: JSONException) {
    }
  }
  value ?: throw name.throwJson()

  return value
}

fun JSONObject.int(name: String, default: Int? = null) = checkNullDefaultOrThrow(name, { getInt(name) }, default)

fun JSONObject.long(name: String, default: Long? = null) = checkNullDefaultOrThrow(name, { getLong(name) }, default)

fun JSONObject.double(name: String, default: Double? = null) = checkNullDefaultOrThrow(name, { getDouble(name) }, default)

/**
 * Reads through valueToBoolean, so besides true and false, 1 or 7 give true and 0 gives false.
 */
fun JSONObject.boolean(name: String, default: Boolean? = null) = checkNullDefaultOrThrow(name, { valueToBoolean(name) }, default)

/**
 * Never throws: a missing key, a JSON null or a value of the wrong type gives default.
 */
fun JSONObject.boolean_(name: String, default: Boolean): Boolean = booleanNull(name) ?: default

fun JSONObject.long_(name: String, default: Long): Long = longNull(name) ?: default

fun JSONObject.double_(name: String, default: Double): Double = doubleNull(name) ?: default

fun JSONObject.array(name: String): JSONArray = checkNullDefaultOrThrow(name, { getJSONArray(name) })

/**
 * A present but empty array throws its own message rather than the generic one.
 */
fun JSONObject.arrayNotEmpty(name: String): JSONArray {
  return checkNullDefaultOrThrow(name, { getJSONArray(name) })
      .takeIf { it.length() > 0 } ?: throw JSONException("$name cannot be empty")
}

fun JSONObject.obj(name: String): JSONObject = checkNullDefaultOrThrow(name, { getJSONObject(name) })

fun JSONObject.stringNull(name: String): String? = checkNullDefault(name, { getString(name) })

fun JSONObject.intNull(name: String): Int? = checkNullDefault(name, { getInt(name) })

fun JSONObject.longNull(name: String): Long? = checkNullDefault(name, { getLong(name) })

fun JSONObject.doubleNull(name: String): Double? = checkNullDefault(name, { getDouble(name) })

fun JSONObject.booleanNull(name: String): Boolean? = checkNullDefault(name, { valueToBoolean(name) })

fun JSONObject.arrayNull(name: String): JSONArray? = checkNullDefault(name, { getJSONArray(name) })

/**
 * An empty array also gives null, so callers cannot tell an empty array from a missing one.
 */
fun JSONObject.arrayNotEmptyNull(name: String): JSONArray? {
  return checkNullDefault(name, { getJSONArray(name) })
      ?.takeIf { it.length() > 0 }
}

fun JSONObject.objNull(name: String): JSONObject? = checkNullDefault(name, { getJSONObject(name) })

// Accepts a JSON boolean or an int, where any non-zero int is true
private fun JSONObject.valueToBoolean(name: String): Boolean {
  // The inner failure becomes the generic message, and the calling helper's catch then turns it
  // into default or into its own throw.
  return try {
    getBoolean(name)
  } catch (e: JSONException) {
    try {
      getInt(name) != 0
    } catch (e: JSONException) {
      throw name.throwJson()
    }
  }
}

/**
 * JsonObject functions and extensions
 */
fun jsonObject(vararg keyValue: Pair<String, Any>): JSONObject {
  val json = JSONObject()
  json.addJson(*keyValue)

  return json
}

fun JSONObject.addJson(vararg keyValue: Pair<String, Any>) {
  // A later pair with the same key overwrites an earlier one, because put replaces any existing
  // value.
  keyValue.forEach { put(it.first, it.second) }
}

fun jsonArray(vararg jsonObject: JSONObject): JSONArray {
  val json = JSONArray()

  jsonObject.forEach { json.put(it) }

  return json
}

fun jsonArray(vararg int: Int): JSONArray {
  val json = JSONArray()

  int.forEach { json.put(it) }

  return json
}

/**
 * Stricter than valueToBoolean: only exactly 1 is true, so 2 gives false here but true there.
 */
fun Int.toBoolean(): Boolean = this == 1
