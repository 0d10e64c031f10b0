/*
 * Returns true only for a Boolean, String, Int, Float or Double value.
 */
package com.norvetra.log.utils

fun isPrimitiveType(value: Any): Boolean {

    return value is Boolean || value is String || value is Int || value is Float || value is Double
}
