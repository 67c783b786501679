/*
 * Passes TaggedComponent the fixed tag string "TUT-" and the given handlers.
 */
package com.cyleren

class TaggedLogger(
    exceptionHandler: ExceptionHandler,
    configRepository: ConfigRepository
) : TaggedComponent("TUT-", exceptionHandler, configRepository)
