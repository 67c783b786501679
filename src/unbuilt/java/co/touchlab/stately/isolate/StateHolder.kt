/*
 * Supplies the shared default StateRunner, one BackgroundStateRunner created when this file's
 * top-level state initializes.
 */
package co.touchlab.stately.isolate

val defaultStateRunner: StateRunner = BackgroundStateRunner()
