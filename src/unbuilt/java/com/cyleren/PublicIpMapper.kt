/*
 * Turns a public IP result into a map that has the PUBLIC_IP key only when the address is non-null
 * and is otherwise empty.
 */
package com.cyleren

internal class PublicIpMapper : Converter2<PublicIpResult> {
    override fun toMap(input: PublicIpResult): MutableMap<String, String> {
        return HashMap<String, String>().apply {
            val publicIp = input.publicIp
            if (publicIp != null) {
                put("PUBLIC_IP", publicIp)
            }
        }
    }
}
