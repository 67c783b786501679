package com.weldedor.android.xmediator.core.internal

/** The bundled adapters' versions by adapter class name. Written from its caller (ReflectionNetworkStatusMapperService). */
interface AdapterVersionsProvider {
    fun versionsByClassname(): Map<String, String>
}
