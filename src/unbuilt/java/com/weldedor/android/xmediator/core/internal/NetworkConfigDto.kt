/*
 * Gson-filled pair of a name and a string-to-string network map, converted into an AdapterAdSpace.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

class NetworkConfigDto {

    @SerializedName("name")
    private lateinit var name: String

    @SerializedName("networks")
    private lateinit var networks: Map<String, String>

    /**
     * Reading an unset lateinit throws UninitializedPropertyAccessException, so JSON lacking
     * "name" or "networks" fails here.
     */
    fun toNetworkConfig(): AdapterAdSpace = AdapterAdSpace(name, networks)
}
