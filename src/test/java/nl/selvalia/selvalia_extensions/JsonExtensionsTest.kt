/*
 * Pins down the JSON getters of the extensions library on one fixed object, as a plain JUnit test.
 * Plain getters throw JSONException on a missing key, a JSON null or a wrong type unless given a
 * default. The Null-suffixed and underscore getters fall back instead. Booleans take integers as
 * true when non-zero, and array helpers pass over entries that are not objects.
 */
package nl.selvalia.selvalia_extensions

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonExtensionsTest {

    /**
     * "null" holds a JSON null, "list" mixes two objects with the number 2, and "empty" is an
     * empty array.
     */
    private val json = JSONObject("""{"text": "a", "number": 7, "null": null, "flag": true, "flagInt": 2, "zero": 0, "fraction": 1.5, "list": [{"a": 1}, 2, {"b": 2}], "empty": []}""")

    @Test
    fun missingNullAndWrongTypeFallBackOrThrow() {
        // Required getters throw on a missing key, a JSON null and a wrong type, unless a default is given.
        assertEquals("a", json.string("text"))
        assertThrows(JSONException::class.java) { json.string("missing") }
        assertThrows(JSONException::class.java) { json.string("null") }
        assertThrows(JSONException::class.java) { json.long("text") }
        // With a default, a JSON null gives "d" instead of throwing.
        assertEquals("d", json.string("null", "d"))
        assertEquals(3L, json.long("missing", 3L))

        // The nullable getters and the underscore getters never throw.
        assertNull(json.stringNull("null"))
        // A wrong type gives null rather than an exception.
        assertNull(json.longNull("text"))
        assertEquals(7L, json.long_("number", -1))
        assertEquals(-1L, json.long_("text", -1))
        // Both a wrong type and a JSON null fall back to the default.
        assertEquals(-1L, json.long_("null", -1))
        assertEquals(1.5, json.double_("fraction", 0.0), 0.0)
        assertEquals(0.5, json.double_("missing", 0.5), 0.0)
        assertNull(json.arrayNotEmptyNull("empty"))
        // An empty array counts as absent: the Null form gives null, the plain form throws.
        assertThrows(JSONException::class.java) { json.arrayNotEmpty("empty") }
    }

    @Test
    fun booleansTakeIntsAsNonZero() {
        assertTrue(json.boolean("flag"))
        // 2 counts as true and 0 as false.
        assertTrue(json.boolean("flagInt"))
        assertFalse(json.boolean("zero"))
        assertTrue(json.boolean_("flagInt", false))
        // A string gives the default rather than an exception.
        assertFalse(json.boolean_("text", false))
        assertTrue(json.boolean_("missing", true))
        assertNull(json.booleanNull("text"))
        // Unlike the JSON getters, Int.toBoolean is true only for exactly 1.
        assertFalse(2.toBoolean())
        assertTrue(1.toBoolean())
    }

    @Test
    fun arraysSkipWhatIsNoObject() {
        val seen = mutableListOf<String>()
        // Records the first key of each object; the number 2 is skipped, leaving "a" then "b".
        json.array("list").forEachJsonObj { seen += it.keys().next() }
        assertEquals(listOf("a", "b"), seen)
        assertTrue(json.array("list").any { it.has("b") })
        // The predicate never runs on an empty array, so any is false.
        assertFalse(json.array("empty").any { true })
        // With a repeated key the later pair wins, giving 2.
        assertEquals("""{"k":2}""", jsonObject("k" to 1, "k" to 2).toString())
    }
}
