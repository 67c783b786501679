/*
 * Full-screen debugging view that lists the ad cache configurations and lets the user inspect,
 * pop, edit or show an ad per format. showIn adds it over the activity's content, and init
 * inflates the layout and routes each adapter row action to a dialog or the view model. Attaching
 * to a window starts the data load and copies every configurations emission into the adapter, and
 * detaching cancels that collection. The toolbar's back action removes the view from its parent,
 * which in turn triggers the detach path.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.AdRepositoryInspectorDataProviderDefault
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.presentation.AdRepositoryInspectorViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.adapter.AdRepositoryInspectorAdapter
import com.weldedor.android.xmediator.core.internal.AdFormats
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class AdRepositoryInspectorScreen(
    private val activity: Activity
) : LinearLayout(activity) {

    /**
     * Non-null only while attached; it is recreated on each attach because a cancelled scope
     * cannot launch new work.
     */
    private var scope: CoroutineScope? = null
    /**
     * Built once per screen from shared service-locator dependencies; the provider works on an
     * IO-dispatcher scope and the view model on a default-dispatcher one, each with a
     * SupervisorJob so a failing child coroutine does not cancel its siblings.
     */
    private val viewModel: AdRepositoryInspectorViewModel =
        AdRepositoryInspectorViewModel(
            AdRepositoryInspectorDataProviderDefault(
                placementHandlerFactory = ServiceLocator.placementHandlerFactory,
                capStore = ServiceLocator.capStore,
                placementRepository = ServiceLocator.placementRepository,
                bannerSizeResolver = ServiceLocator.bannerSizeResolver,
                ioScope = CoroutineScope(SupervisorJob() + DispatcherProvider().ioDispatcher)
            ),
            CoroutineScope(SupervisorJob() + DispatcherProvider().defaultDispatcher)
        )

    /**
     * Resolved by lookup on every access, so it only works after init has inflated the layout into
     * this view.
     */
    private val recyclerView: RecyclerView
        get() = findViewById(R.id.recyclerView)

    private val toolbar: com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
        get() = findViewById(R.id.toolbar)


    private val adapter = AdRepositoryInspectorAdapter()

    /**
     * Order matters: the layout must be inflated before the toolbar and recycler view lookups in
     * the calls below.
     */
    init {
        orientation = VERTICAL
        // Being clickable, the view consumes touches so they do not fall through to the activity
        // content beneath it.
        isClickable = true
        setFitsSystemWindows(true)
        inflate(context, R.layout.com_weldedor_layout_ad_repository_inspector, this)
        setBackgroundColor(0xFFFFFFFF.toInt())

        setupToolbar()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        setupAdapter()
    }

    private fun setupToolbar() {
        toolbar.setNavigationAction { removeSelf() }
    }

    private fun setupAdapter() {
        adapter.onInfoClick = { configInfo ->
            showInfoDialog(configInfo)
        }
        adapter.onPopClick = { configInfo ->
            viewModel.popCache(configInfo.type)
        }
        adapter.onEditClick = { configInfo ->
            showEditDialog(configInfo)
        }
        adapter.onShowClick = { configInfo ->
            viewModel.showAd(activity, configInfo.type)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scope = CoroutineScope(DispatcherProvider().defaultDispatcher)
        viewModel.loadData()
        // A StateFlow collect never finishes on its own; it runs until onDetachedFromWindow
        // cancels the scope, and it first delivers the current value, which may be the initial
        // empty list.
        scope?.launch {
            viewModel.configurations.collect { configurations ->
                adapter.updateData(configurations)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelling ends the otherwise endless configurations collection started in
        // onAttachedToWindow.
        scope?.cancel()
        scope = null
        viewModel.onCleared()
        super.onDetachedFromWindow()
    }

    private fun removeSelf() {
        (parent as? ViewGroup)?.removeView(this)
    }

    private fun showInfoDialog(configInfo: ConfigInfo) {
        val message = buildString {
            appendLine("Type: ${AdFormats.describe(configInfo.type)}")
            appendLine("Min Cache: ${configInfo.minCache}")
            appendLine("Max Cache: ${configInfo.maxCache}")
            appendLine("Parallelism: ${configInfo.parallelism}")
            appendLine("Cache Count: ${configInfo.cacheCount}")
            appendLine()
            appendLine("Placements:")
            configInfo.placements.forEach { placement ->
                val eagerStr = if (placement.isEager) "Eager" else "Lazy"
                val singleStr = if (placement.single) "Single" else "Multi"
                val fillStr = if (placement.fillOnClose) "FillOnClose" else ""
                // For a placement with id p1, isEager true, single false and fillOnClose true this
                // gives "  • p1 [Eager, Multi, FillOnClose]"; with fillOnClose false the empty
                // fillStr drops the third item, giving "[Eager, Multi]".
                appendLine("  \u2022 ${placement.id} [$eagerStr, $singleStr${if (fillStr.isNotEmpty()) ", $fillStr" else ""}]")
            }
        }

        AlertDialog.Builder(context)
            .setTitle("Configuration Info")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    private fun showEditDialog(configInfo: ConfigInfo) {
        val dialogView = inflate(context, R.layout.com_weldedor_layout_ad_repository_edit_dialog, null)
        val label = dialogView.findViewById<TextView>(R.id.editDialogLabel)
        val ecpmInput = dialogView.findViewById<EditText>(R.id.ecpmInput)
        val priorityInput = dialogView.findViewById<EditText>(R.id.priorityInput)

        label.text = "Edit eCPM and Priority for ${AdFormats.describe(configInfo.type)}"

        AlertDialog.Builder(context)
            .setTitle("Edit Ad")
            .setView(dialogView)
            .setPositiveButton("Apply") { _, _ ->
                val ecpmText = ecpmInput.text.toString()
                val priorityText = priorityInput.text.toString()

                // toFloatOrNull and toIntOrNull return null for empty or non-numeric text: "2.5"
                // gives 2.5 for eCPM, but "" or "abc" gives null, and "2.5" typed as priority also
                // gives null since it is not an integer.
                val ecpm = ecpmText.toFloatOrNull()
                val priority = priorityText.toIntOrNull()

                // Both values must parse; otherwise nothing is sent to the view model and a
                // separate error dialog opens, the edit dialog having already closed on the button
                // press.
                if (ecpm != null && priority != null) {
                    viewModel.popEditAd(configInfo.type, ecpm, priority)
                } else {
                    AlertDialog.Builder(context)
                        .setTitle("Invalid Input")
                        .setMessage("Please enter valid numbers for eCPM and Priority")
                        .setPositiveButton("OK", null)
                        .show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    companion object {
        /**
         * The view fills the activity window and sits on top of existing content; it stays until
         * the toolbar's back action removes it.
         */
        fun showIn(activity: Activity) = activity.addContentView(
            AdRepositoryInspectorScreen(activity),
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
    }
}
