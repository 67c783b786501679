/*
 * Exception that carries only a message string and adds no other behaviour.
 */
package com.bralatro.mcc.api

class InvalidAptusServiceTagException constructor(message: String) : Exception(message)
