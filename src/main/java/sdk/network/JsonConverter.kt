/*
 * Maps JSON text to objects and objects back to JSON text by reflection over instance fields, with
 * org.json as the tree model. Reading parses a JSONObject, builds the target with createInstance,
 * then sets each field whose name is a key. convertFieldValue uses the field's generic type for
 * collections, arrays and maps, and convertJsonValue handles scalars, enums and nested objects
 * recursively. Writing goes the other way in toJsonValue, which turns collections and arrays into
 * JSONArray, and maps and plain objects into JSONObject. Both directions use
 * getSerializableFields, and a failure on a single field is swallowed rather than thrown.
 */
package sdk.network

import java.io.ObjectStreamClass
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state, so every call depends only on its arguments.
 */
object JsonConverter {

    // --- FROM JSON ---

    internal fun fromJson(json: String, clazz: Class<*>): Any? {
        val trimmed = json.trim()
        // Only a top-level JSON object is accepted here, because fromJsonObject needs named keys
        // to match against fields.
        if (trimmed.startsWith("[")) {
            throw IllegalArgumentException("JSON is an array; use fromJsonList.")
        }
        val jsonObject = JSONObject(trimmed)
        return fromJsonObject(jsonObject, clazz)
    }

    private fun fromJsonObject(jsonObject: JSONObject, clazz: Class<*>): Any? {
        val instance = createInstance(clazz)
        val fields = getSerializableFields(clazz)

        for (field in fields) {
            // A field with no matching key keeps whatever value createInstance gave it.
            if (jsonObject.has(field.name)) {
                field.isAccessible = true
                val jsonValue = jsonObject.get(field.name)
                try {
                    val convertedValue = convertFieldValue(jsonValue, field)
                    // Any failure, such as a value that does not fit the field's type, is caught.
                    // Only that field is skipped, and it keeps its constructed value.
                    field.set(instance, convertedValue)
                } catch (e: Exception) {
                    // Ignore conversion, type mismatch or access errors
                }
            }
        }
        return instance
    }

    private fun convertFieldValue(value: Any?, field: Field): Any? {
        val type = field.type

        // JSON null becomes zero or false for a primitive field. For char, byte and short the
        // placeholder is null, so field.set throws and the field is left unchanged.
        if (value == JSONObject.NULL) {
            return if (type.isPrimitive) createPlaceholderInstance(type) else null
        }

        // Handle Collection
        if (Collection::class.java.isAssignableFrom(type) && value is JSONArray) {
            var genericType: Class<*> = Any::class.java
            try {
                // A raw Collection field has no ParameterizedType, so the cast throws and the
                // element type stays Any. A wildcard argument such as ? extends Foo resolves to
                // Foo through toRawClass.
                val pt = field.genericType as ParameterizedType
                val argType = pt.actualTypeArguments[0]
                genericType = toRawClass(argType)
            } catch (e: Exception) { }

            val list = ArrayList<Any?>()
            for (i in 0 until value.length()) {
                list.add(convertJsonValue(value.get(i), genericType))
            }
            // Always builds an ArrayList, whatever collection type the field declares.
            return list
        }

        // Handle Array
        if (type.isArray && value is JSONArray) {
            val componentType = type.componentType
            // The component type comes from the array class itself, so no generic lookup is
            // needed. Array.set unboxes converted values into primitive arrays.
            val arr = java.lang.reflect.Array.newInstance(componentType, value.length())
            for (i in 0 until value.length()) {
                java.lang.reflect.Array.set(arr, i, convertJsonValue(value.get(i), componentType))
            }
            return arr
        }

        // Handle Map
        if (Map::class.java.isAssignableFrom(type) && value is JSONObject) {
            var args: Array<Type>? = null
            try {
                val pt = field.genericType as ParameterizedType
                args = pt.actualTypeArguments
            } catch (e: Exception) { }

            // If the map has no type arguments, keys stay Strings and values are converted as Any.
            val keyType: Class<*> = args?.get(0)?.let { toRawClass(it) } ?: String::class.java
            val v2 = args?.get(1)
            val valValueType: Class<*> = if (v2 != null) toRawClass(v2) else Any::class.java
            // For a value type like List<Foo> given as a ParameterizedType, Foo is kept so each
            // array value is converted element by element. Otherwise each value goes through
            // convertJsonValue with the raw value class.
            val listElemType: Class<*>? = if (v2 is ParameterizedType && Collection::class.java.isAssignableFrom(valValueType)) {
                v2.actualTypeArguments?.get(0)?.let { toRawClass(it) }
            } else {
                null
            }

            val map = LinkedHashMap<Any?, Any?>()
            for (k in value.keys()) {
                val keyStr = k as String
                // Non-String keys are parsed from the JSON key text. For Map<Int, …> the key "42"
                // becomes 42, and "abc" becomes 0 through the Int fallback.
                val mappedKey: Any? = if (keyType == String::class.java) keyStr else convertJsonValue(keyStr, keyType)
                
                val itemVal = value.get(keyStr)
                val mappedValue: Any? = if (listElemType != null && itemVal is JSONArray) {
                    val l = ArrayList<Any?>()
                    for (i in 0 until itemVal.length()) {
                        l.add(convertJsonValue(itemVal.get(i), listElemType))
                    }
                    l
                } else {
                    convertJsonValue(itemVal, valValueType)
                }
                map[mappedKey] = mappedValue
            }
            return map
        }

        // Handle single/simple values
        return convertJsonValue(value, type)
    }

    private fun convertJsonValue(value: Any?, type: Class<*>): Any? {
        if (value == null || value == JSONObject.NULL) {
            return if (type.isPrimitive) createPlaceholderInstance(type) else null
        }

        // Handle Enum
        if (type.isEnum) {
            // Matches by constant name, the same form toJsonValue writes. An unknown name yields
            // null.
            type.enumConstants?.forEach { constant ->
                if ((constant as Enum<*>).name == value.toString()) return constant
            }
            return null
        }

        // Handle Primitives
        when (type) {
            // A Number is narrowed directly (3.9 gives 3). Otherwise the text is parsed ("12"
            // gives 12), and anything unparsable gives 0. The Long, Double and Float lines follow
            // the same pattern.
            Int::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType -> return (value as? Number)?.toInt() ?: value.toString().toIntOrNull() ?: 0
            Long::class.java, Long::class.javaObjectType, Long::class.javaPrimitiveType -> return (value as? Number)?.toLong() ?: value.toString().toLongOrNull() ?: 0L
            Double::class.java, Double::class.javaObjectType, Double::class.javaPrimitiveType -> return (value as? Number)?.toDouble() ?: value.toString().toDoubleOrNull() ?: 0.0
            Float::class.java, Float::class.javaObjectType, Float::class.javaPrimitiveType -> return (value as? Number)?.toFloat() ?: value.toString().toFloatOrNull() ?: 0f
            // Text becomes true only for "true" in any letter case. Anything else becomes false.
            Boolean::class.java, Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType -> return (value as? Boolean) ?: value.toString().toBoolean()
            String::class.java -> return value.toString()
        }

        // Handle implicit URL storage
        if (value is String && !type.isPrimitive && !type.isEnum && !Number::class.java.isAssignableFrom(type) && !CharSequence::class.java.isAssignableFrom(type)) {
            try {
                val urlField = getSerializableFields(type).find { it.type == String::class.java && it.name == "url" }
                if (urlField != null) {
                    val instance = createInstance(type)
                    urlField.isAccessible = true
                    urlField.set(instance, value)
                    return instance
                }
            } catch (e: Exception) { }
            return null
        }

        // Handle nested structures
        if (value is JSONArray) {
            val list = ArrayList<Any?>()
            for (i in 0 until value.length()) {
                list.add(convertJsonValue(value.get(i), Any::class.java))
            }
            return list
        }

        // A JSONObject becomes a typed instance only for a concrete non-Map class. For Any or a
        // Map type, the raw JSONObject is returned unchanged at the end.
        if (!type.isPrimitive && value is JSONObject && type != Any::class.java && !Map::class.java.isAssignableFrom(type)) {
            return fromJsonObject(value, type)
        }

        return value
    }

    // --- TO JSON (String) ---

    internal fun toJsonString(obj: Any?): String {
        val jsonValue = toJsonValue(obj)
        return when (jsonValue) {
            is JSONObject -> jsonValue.toString()
            is JSONArray -> jsonValue.toString()
            is String -> "\"$jsonValue\""
            // A null input reaches the else branch as JSONObject.NULL, whose toString is "null".
            null -> "null"
            else -> jsonValue.toString()
        }
    }

    private fun toJsonValue(src: Any?): Any {
        if (src == null) return JSONObject.NULL
        // Scalars pass through untouched, so org.json writes them natively.
        if (src is String || src is Number || src is Boolean) return src
        if (src is Enum<*>) return src.name

        if (src is Collection<*>) {
            val arr = JSONArray()
            src.forEach { arr.put(toJsonValue(it)) }
            return arr
        }

        if (src is Array<*>) {
            val arr = JSONArray()
            src.forEach { arr.put(toJsonValue(it)) }
            return arr
        }

        if (src is Map<*, *>) {
            val obj = JSONObject()
            // Keys are written with toString. An Int key 42 becomes "42", which the map branch of
            // convertFieldValue parses back to 42.
            src.forEach { (k, v) -> obj.put(k.toString(), toJsonValue(v)) }
            return obj
        }

        val jsonObj = JSONObject()
        getSerializableFields(src.javaClass).forEach { field ->
            field.isAccessible = true
            try {
                val value = field.get(src)
                // Null fields are omitted, so on reading they keep their constructed value. A
                // field that fails to read is skipped.
                if (value != null) jsonObj.put(field.name, toJsonValue(value))
            } catch (e: Exception) { }
        }
        return jsonObj
    }

    // --- HELPERS ---

    private fun getSerializableFields(clazz: Class<*>?): List<Field> {
        val fields = ArrayList<Field>()
        var current = clazz
        // Walks up the superclass chain, listing the subclass's fields first, and stops at Object.
        while (current != null && current != Any::class.java) {
            fields.addAll(current.declaredFields)
            current = current.superclass
        }
        // Drops static fields and any field whose name contains $. Only named instance state is
        // mapped.
        return fields.filter {
            !it.name.contains("$") &&
            !Modifier.isStatic(it.modifiers)
        }
    }

    private fun createInstance(clazz: Class<*>): Any {
        try {
            // A static final INSTANCE field, as a Kotlin object declares, is returned as is, so
            // singletons are reused rather than copied.
            val field = clazz.getDeclaredField("INSTANCE")
            if (Modifier.isStatic(field.modifiers) && Modifier.isFinal(field.modifiers)) {
                field.isAccessible = true
                return field.get(null)
            }
        } catch (e: Exception) { }

        try {
            // Tries a no-argument constructor, including a private one, before the fallbacks.
            val ctor = clazz.getDeclaredConstructor()
            ctor.isAccessible = true
            return ctor.newInstance()
        } catch (e: Exception) {
            // Unsafe bypass logic
            try {
                val getConstructorId = ObjectStreamClass::class.java.getDeclaredMethod("getConstructorId", Class::class.java)
                getConstructorId.isAccessible = true
                // Fetches the constructor id for Object, then asks ObjectStreamClass to allocate
                // clazz with it. The result is an instance on which none of clazz's own
                // constructors ran, so its fields hold default values.
                val constructorId = getConstructorId.invoke(null, Any::class.java) as Long

                val newInstance = ObjectStreamClass::class.java.getDeclaredMethod("newInstance", Class::class.java, Long::class.javaPrimitiveType)
                newInstance.isAccessible = true
                // A null result throws here, and the catch moves on to the next fallback.
                return newInstance.invoke(null, clazz, constructorId)!!
            } catch (e2: Exception) { }
        }

        try {
            // As the last resort, takes the public constructor with the most parameters and fills
            // each parameter with a placeholder. Any failure, including a constructor that rejects
            // those placeholders, is rethrown wrapped with the class name.
            val ctor = clazz.constructors.maxByOrNull { it.parameterCount } ?: throw RuntimeException("No constructor found for ${clazz.name}")
            ctor.isAccessible = true
            val params = Array(ctor.parameterCount) { i ->
                createPlaceholderInstance(ctor.parameterTypes[i])
            }
            return ctor.newInstance(*params)!!
        } catch (e: Exception) {
            throw RuntimeException("Could not instantiate ${clazz.name}", e)
        }
    }

    private fun createPlaceholderInstance(clazz: Class<*>): Any? {
        if (clazz.isPrimitive) {
            // Gives zero or false for int, long, boolean, double and float. Other primitives get
            // null.
            return when (clazz) {
                Int::class.java -> 0
                Long::class.java -> 0L
                Boolean::class.java -> false
                Double::class.java -> 0.0
                Float::class.java -> 0f
                else -> null
            }
        }

        // These types get null rather than an empty value.
        if (clazz == String::class.java || clazz.isEnum || clazz.isArray ||
            Collection::class.java.isAssignableFrom(clazz) || Map::class.java.isAssignableFrom(clazz)) {
            return null
        }

        // For other classes, tries the no-argument constructor, then the same ObjectStreamClass
        // allocation used by createInstance, and returns null if both fail.
        try {
            val ctor = clazz.getDeclaredConstructor()
            ctor.isAccessible = true
            return ctor.newInstance()
        } catch (e: Exception) { }

        try {
            val getConstructorId = ObjectStreamClass::class.java.getDeclaredMethod("getConstructorId", Class::class.java)
            getConstructorId.isAccessible = true
            val constructorId = getConstructorId.invoke(null, Any::class.java) as Long
            val newInstance = ObjectStreamClass::class.java.getDeclaredMethod("newInstance", Class::class.java, Long::class.javaPrimitiveType)
            newInstance.isAccessible = true
            return newInstance.invoke(null, clazz, constructorId)
        } catch (e: Exception) { }

        return null
    }

    /**
     * Reduces a reflective Type to a Class. List<Foo> gives List, ? extends Foo gives Foo, and
     * type variables or other forms give Any.
     */
    private fun toRawClass(type: Type): Class<*> {
        return when (type) {
            is Class<*> -> type
            is ParameterizedType -> (type.rawType as? Class<*>) ?: Any::class.java
            is WildcardType -> {
                val upper = type.upperBounds.firstOrNull()
                if (upper != null) toRawClass(upper) else Any::class.java
            }
            else -> Any::class.java
        }
    }
}
