/*
 * A screen that shows diagnostics sections built by DiagnosticsReporter and lets the user share
 * them as plain text. onCreate inflates the root layout and appends one view per section. Each
 * section view holds its fields, then its adapter status rows, then its partners. The content view
 * is set only after all sections are added. The same lazily built sections feed both the display
 * and the shared text, so what is shared matches what is shown.
 */
package com.ixdatra.diagnostics

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.ixdatra.ActivityDiagnosticsBinding
import com.ixdatra.AdapterState
import com.ixdatra.DiagnosticsAdapter
import com.ixdatra.DiagnosticsField
import com.ixdatra.DiagnosticsPartner
import com.ixdatra.DiagnosticsReporter
import com.ixdatra.DiagnosticsSection
import com.ixdatra.ItemFieldBinding
import com.ixdatra.ItemPartnerBinding
import com.ixdatra.ItemSectionBinding
import com.ixdatra.ItemStatusRowBinding
import com.ixdatra.core.R

internal class DiagnosticsActivity : AppCompatActivity() {
  /**
   * Built once on first access, which happens in onCreate, and reused later by shareDiagnostics.
   */
  private val sections: List<DiagnosticsSection> by lazy { DiagnosticsReporter.buildSections(this) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    title = "Harborline"
    val binding = ActivityDiagnosticsBinding.inflate(layoutInflater)
    sections.forEach { binding.container.addSection(it) }
    setContentView(binding.root)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    super.onCreateOptionsMenu(menu)
    menuInflater.inflate(R.menu.ixdatra_menu_diagnostics, menu)
    // Returning true makes the menu, with its share item, appear.
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Only itemShare is handled here; every other item goes to the superclass.
    return when (item.itemId) {
      R.id.itemShare -> {
        shareDiagnostics()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  private fun shareDiagnostics(): Boolean {
    // Any Throwable from building or starting the intent is caught and reported as false.
    try {
      val shareIntent = Intent(Intent.ACTION_SEND).apply {
        putExtra(Intent.EXTRA_TEXT, DiagnosticsReporter.render(sections))
        type = "text/plain"
      }
      startActivity(
        Intent.createChooser(
          shareIntent,
          getString(R.string.ixdatra_diagnostics_share),
        ),
      )
    } catch (_: Throwable) {
      return false
    }
    return true
  }

  private fun LinearLayout.addSection(section: DiagnosticsSection) {
    // Inflated without attaching, so the parent only supplies layout params; addView then appends
    // the view in call order.
    val binding = ItemSectionBinding.inflate(layoutInflater, this, false)
    binding.title.setText(section.title)
    section.fields.forEach { binding.containerRows.addField(it) }
    section.adapters.forEach { binding.containerRows.addStatusRow(it) }
    section.partners.forEach { binding.containerRows.addPartner(it) }
    this.addView(binding.root)
  }

  private fun LinearLayout.addStatusRow(row: DiagnosticsAdapter) {
    val binding = ItemStatusRowBinding.inflate(layoutInflater, this, false)
    binding.name.setText(row.name)
    binding.version.setText(row.version)
    binding.status.setText(row.status)
    val color = getStatusColor(row.tone)
    binding.status.setTextColor(color)
    // An alpha of 40 out of 255 gives a faint background tint in the same color as the status
    // text.
    binding.status.backgroundTintList =
      ColorStateList.valueOf(ColorUtils.setAlphaComponent(color, 40))
    this.addView(binding.root)
  }

  private fun LinearLayout.addField(field: DiagnosticsField) {
    val binding = ItemFieldBinding.inflate(layoutInflater, this, false)
    binding.label.setText(field.label)
    // A null value is shown as a dash.
    binding.value.setText(field.value ?: "-")
    this.addView(binding.root)
  }

  private fun LinearLayout.addPartner(partner: DiagnosticsPartner) {
    val binding = ItemPartnerBinding.inflate(layoutInflater, this, false)
    binding.id.setText(partner.id)
    binding.extras.setText(partner.extras)
    this.addView(binding.root)
  }

  private fun getStatusColor(tone: AdapterState): Int {
    // This when is exhaustive over AdapterState, so a new state will not compile until it is given
    // a color.
    val colorRes = when (tone) {
      AdapterState.ACTIVE -> R.color.ixdatra_status_active
      AdapterState.DISABLED -> R.color.ixdatra_status_disabled
      AdapterState.IDLE -> R.color.ixdatra_status_idle
      AdapterState.PENDING -> R.color.ixdatra_status_pending
    }
    return ContextCompat.getColor(this, colorRes)
  }
}
