/*
 * Lists two settings for a location, each carrying a lowercase string value.
 */
package com.bralatro.mcc.api.types

enum class LocationEnvironment(val value: String){
    INDOORS("indoors"), OUTDOORS("outdoors");
}
