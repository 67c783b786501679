/*
 * Abstract base class that takes a type string but does not keep it as a property.
 */
package sdk.network

abstract class TypedRequest(type: String)
