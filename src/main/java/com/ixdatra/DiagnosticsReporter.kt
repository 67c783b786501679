/*
 * Collects the SDK's runtime state into titled sections and renders them as Markdown-style text.
 * buildSections calls one builder per section in a fixed order: Adapters, Products, Status,
 * Consent, Config, Partners. The Config and Partners builders return null when ConfigStore has no
 * current config, and listOfNotNull drops those sections. render then turns each section's fields,
 * adapter rows and partner JSON into headings and list items.
 */
package com.ixdatra

import android.content.Context
import com.ixdatra.consent.ConsentManager
import com.ixdatra.partners.PartnerAdapter

internal object DiagnosticsReporter {

    /**
     * This order is the order of headings in the report; Config and Partners each read ConfigStore
     * on their own.
     */
    fun buildSections(context: Context): List<DiagnosticsSection> = listOfNotNull(
        buildAdaptersSection(),
        buildProductsSection(),
        buildStatusSection(context),
        buildConsentSection(context),
        buildConfigSection(),
        buildPartnersSection()
    )

    fun render(sections: List<DiagnosticsSection>): String {
        val lines = mutableListOf("# Ixdatra diagnostics")
        sections.forEach { section ->
            lines += ""
            lines += "## ${section.title}"
            // A null value prints as a dash, so Source with no consent data renders as "- Source:
            // -".
            section.fields.forEach { lines += "- ${it.label}: ${it.value ?: "-"}" }
            section.adapters.forEach { row ->
                lines += "- ${row.name} ${row.version} — ${row.status}"
            }
            // Each partner becomes a level-three heading followed by its pre-rendered extras
            // inside a json code fence.
            section.partners.forEach { partner ->
                lines += ""
                lines += "### ${partner.id}"
                lines += "```json"
                lines += partner.extras
                lines += "```"
            }
        }
        // Lines are joined with newlines, and the text ends with a single trailing newline.
        return lines.joinToString("\n", postfix = "\n")
    }

    private fun buildStatusSection(context: Context): DiagnosticsSection = DiagnosticsSection(
        title = "Status",
        fields = listOf(
            DiagnosticsField("Version", Ixdatra.versionName),
            DiagnosticsField("UID", DeviceIdStore2.deviceUuid.mask()),
            DiagnosticsField("Asset", Settings.getAssetKey(context)),
            DiagnosticsField("Initialized", Ixdatra.isInitialized().toString()),
            DiagnosticsField("Ready", Ixdatra.isReady().toString()),
            DiagnosticsField("Started", Ixdatra.isStarted().toString())
        )
    )

    private fun buildConsentSection(context: Context): DiagnosticsSection {
        val data = ConsentManager.get(context)
        return DiagnosticsSection(
            title = "Consent",
            fields = listOf(
                DiagnosticsField("Granted", data?.granted.toString()),
                DiagnosticsField("Source", data?.source?.name),
                DiagnosticsField("IAB TC string", data?.iabString)
            )
        )
    }

    private fun buildConfigSection(): DiagnosticsSection? {
        val state = ConfigStore.current() ?: return null
        return DiagnosticsSection(
            title = "Config",
            fields = listOf(
                DiagnosticsField("Ping enabled", state.ping?.enabled?.toString()),
                DiagnosticsField("Ping interval", state.ping?.interval?.let { "${it.toLong()}m" })
            )
        )
    }

    private fun buildProductsSection(): DiagnosticsSection {
        val products = ProductRegistry.products
        return DiagnosticsSection(
            title = "Products (${products.size})",
            fields = products.map { DiagnosticsField(it.name, "v${it.version}") }
        )
    }

    private fun buildAdaptersSection(): DiagnosticsSection {
        val adapters = PartnerRegistry.adapters
        return DiagnosticsSection(
            title = "Adapters (${adapters.size})",
            adapters = adapters.map { buildAdapterRow(it) }
        )
    }

    private fun buildAdapterRow(adapter: PartnerAdapter): DiagnosticsAdapter {
        val id = "${adapter.id} (${adapter.name})"
        // Checks run in priority order: a disabled adapter reads Disabled even if started, and one
        // that is both started and ready reads Started.
        val status = when {
            adapter.isDisabled() -> "Disabled"
            adapter.isStarted() -> "Started"
            adapter.isReady() -> "Ready"
            else -> "Idle"
        }
        // Uses the same priority order as the status text, mapping Started to ACTIVE and Ready to
        // PENDING, so the two values always agree.
        val state = when {
            adapter.isDisabled() -> AdapterState.DISABLED
            adapter.isStarted() -> AdapterState.ACTIVE
            adapter.isReady() -> AdapterState.PENDING
            else -> AdapterState.IDLE
        }
        // Adapters without a version show a dash instead of a v-prefixed version.
        val version = adapter.version?.let { "v$it" } ?: "-"
        return DiagnosticsAdapter(id, status, state, version)
    }

    private fun buildPartnersSection(): DiagnosticsSection? {
        // Returning null drops the section from buildSections; otherwise the title carries the
        // partner count, for example Partners (2).
        val config = ConfigStore.current() ?: return null
        val entries = config.partners.map { partner ->
            DiagnosticsPartner(extras = prettyGson.toJson(partner.extras), id = partner.id)
        }
        return DiagnosticsSection(title = "Partners (${entries.size})", partners = entries)
    }
}
