package sdk.data.model.webbrowsing

import sdk.data.model.ConnectivityType
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.wifi.WiFiSnapshot

/**
 * Result of loading one URL. Time fields use -1 to mean not determined, as failed() shows, so
 * averages or sums over them must skip negative values or the totals come out too low. Each
 * start/end pair of connectivity, WiFi, mobile and location data is nullable, and either side may
 * be missing on its own. Equality covers every field, including the lists.
 */
data class WebBrowsingUrlResult(
    /** ID do bloco de teste. */
    val blockId: String? = null,

    /** URL alvo do teste. */
    val targetUrl: String,

    /** URL efetivamente acessada durante a navegação. */
    val url: String,

    /** Endereço IP resolvido do servidor. */
    val resolvedIp: String,

    /** Versão do protocolo IP utilizada. */
    val ipVersion: Int,

    /** Indica se o carregamento completou. */
    val completed: Boolean,

    /** Volume total de dados transferidos. */
    val totalBytes: Long,

    /** Tempo total para carregar a página. */
    val loadTime: Long,

    /** Tempo total de carregamento menos períodos sem conectividade. */
    val loadTimeNoConn: Long,

    /** Tempo total de acesso ao serviço. */
    val serviceAccessDuration: Long,

    /** Duração da transferência. */
    val transferDuration: Long,

    /** Tempo de resolução DNS. -1 se não determinado. */
    val dnsTime: Long,

    /** Tempo de handshake TCP. -1 se não determinado. */
    val tcpTime: Long,

    /** Tempo de negociação TLS/SSL. */
    val tlsTime: Long,

    /** Time to First Byte. */
    val ttfb: Long,

    /** RTT na primeira conexão. Valor = -1 significa não determinado neste teste. */
    val rttFirst: Long,

    /** Número de hosts únicos acessados. */
    val uniqueHosts: Int,

    /** Total de recursos carregados. */
    val resourceCount: Int,

    /** Total de recursos com falha. */
    val failedCount: Int,

    /** Dados coletados em uma janela fixa. */
    val bytesInFixedWindow: Long,

    /** Tempo para coletar a janela de dados fixa. */
    val timeToFixedData: Long,

    /** Total de recursos agrupados por tipo. */
    val resourceCountByType: List<ResourceTypeStat>,

    /** Tipo de conectividade no início do teste. */
    val connectivityTypeStart: ConnectivityType?,

    /** Tipo de conectividade no final do teste. */
    val connectivityTypeEnd: ConnectivityType?,

    /** Dados WiFi no início do teste. */
    val wifiSnapshotStart: WiFiSnapshot?,

    /** Dados WiFi no final do teste. */
    val wifiSnapshotEnd: WiFiSnapshot?,

    /** Dados de telefonia celular no início do teste. */
    val mobileSnapshotStart: MobileSnapshot?,

    /** Dados de telefonia celular no final do teste. */
    val mobileSnapshotEnd: MobileSnapshot?,

    /** Localização no início do teste. */
    val locationSnapshotStart: LocationSnapshot?,

    /** Localização no final do teste. */
    val locationSnapshotEnd: LocationSnapshot?,

    /** Metadado 1. */
    val meta1: String? = null,

    /** Metadado 2. */
    val meta2: String? = null,

    /** Mensagem de erro caso o teste tenha falhado. */
    val errorMessage: String? = null,

    /** IPs DNS padrão do sistema OS. */
    val osDefaultDnsServers: List<String> = emptyList(),

    /** IPs públicos de saída (NAT). */
    val natIp: List<String> = emptyList(),
) {
    /**
     * Counts and byte totals get 0 rather than -1, so a zero totalBytes does not by itself mean a
     * failure; check completed or errorMessage. Because no navigation happened, url and targetUrl
     * both hold the requested url. resolvedIp is empty and ipVersion is -1. Only natIp is taken
     * from the caller. blockId, every snapshot and both connectivity types are null, meta1 and
     * meta2 keep their null defaults, and osDefaultDnsServers is empty. timeToFixedData is -1
     * while bytesInFixedWindow is 0.
     */
    companion object {
        /**
         * Cria um resultado de teste web browsing com falha.
         * Campos de tempo recebem -1 (não medido).
         */
        fun failed(
            url: String,
            reason: String,
            natIp: List<String> = emptyList(),
        ) = WebBrowsingUrlResult(
            blockId               = null,
            targetUrl             = url,
            url                   = url,
            resolvedIp            = "",
            ipVersion             = -1,
            completed             = false,
            totalBytes            = 0L,
            loadTime              = -1L,
            loadTimeNoConn        = -1L,
            serviceAccessDuration = -1L,
            transferDuration      = -1L,
            dnsTime               = -1L,
            tcpTime               = -1L,
            tlsTime               = -1L,
            ttfb                  = -1L,
            rttFirst              = -1L,
            uniqueHosts           = 0,
            resourceCount         = 0,
            failedCount           = 0,
            bytesInFixedWindow    = 0L,
            timeToFixedData       = -1L,
            resourceCountByType   = emptyList(),
            connectivityTypeStart = null,
            connectivityTypeEnd   = null,
            wifiSnapshotStart     = null,
            wifiSnapshotEnd       = null,
            mobileSnapshotStart   = null,
            mobileSnapshotEnd     = null,
            locationSnapshotStart = null,
            locationSnapshotEnd   = null,
            errorMessage          = reason,
            osDefaultDnsServers   = emptyList(),
            natIp                 = natIp,
        )
    }
}
