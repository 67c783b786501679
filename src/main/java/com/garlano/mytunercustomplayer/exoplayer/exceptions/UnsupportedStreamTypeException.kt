package com.garlano.mytunercustomplayer.exoplayer.exceptions

/**
 * Thrown for a stream whose inferred content type no media source handles; errorCode is that
 * content type.
 */
class UnsupportedStreamTypeException(val errorCode: Int) :
    Exception("Unsupported stream type: $errorCode")
