/*
 * Declares a parser that turns a value of type T into a String.
 */
package com.norvetra.log.parser

interface Parser<T> {

    fun parseString(parsableString: T): String
}
