package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Abstract Task3 subtype that declares no members of its own.
 */
public abstract class BaseSession extends Task3
{
}
