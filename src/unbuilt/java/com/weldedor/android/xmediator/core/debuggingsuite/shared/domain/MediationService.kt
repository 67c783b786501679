/*
 * Builds and stores mediator records for the debugging suite, with repository work on the IO
 * dispatcher. save runs only for a mediator id the repository does not yet hold: it maps every
 * adapter's status, detects which mediator the classnames belong to, and stores a copy of the
 * mediator with that icon, status, adapter list and debugger. Detection is a priority-ordered
 * search over the MediatorDebugger entries, shared by the debugger and icon lookups.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.MediationRepository
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlin.text.b0
import kotlinx.coroutines.withContext

internal class MediationService(
    private val mediationRepository: MediationRepository,
    private val adapterStatusMapperService: AdapterStatusMapperService,
    private val coroutineDispatchers: DispatcherProvider,
) {
    suspend fun getList(): List<Mediator> = withContext(coroutineDispatchers.ioDispatcher) { mediationRepository.getList() }

    suspend fun save(
        mediator: Mediator,
        information: AdapterInformation,
        informations: List<AdapterInformation>,
    ) {
        withContext(coroutineDispatchers.ioDispatcher) {
            // A mediator already stored is left untouched, so a repeated save with the same id
            // keeps the first record.
            if (!mediationRepository.exists(mediator.id)) {
                val informationsMapped = mapNetworAdapterStatus(informations)
                val debugger = getMediatorDebugger(information.classnames)
                // The mediator's own status comes from the single information, while the list
                // holds statuses mapped from informations.
                val adapterStatus = getMediatorAdapterStatus(information, debugger)

                mediationRepository.save(
                    mediator.copy(
                        icon = getMediatorIcon(information.classnames),
                        status = adapterStatus,
                        list = informationsMapped,
                        debugger = debugger,
                    ),
                )
            }
        }
    }

    // X3M reports its own SDK version instead of a mapped adapter status.
    private suspend fun getMediatorAdapterStatus(
        information: AdapterInformation,
        debugger: MediatorDebugger?,
    ): AdapterStatus =
        if (debugger == MediatorDebugger.X3M) {
            AdapterStatus.Successful(information.id, "1.168.1", "")
        } else {
            adapterStatusMapperService.mapStatus(information)
        }

    // Mediators are checked in priority order; the first one found among the classnames wins.
    private fun getMediatorDebugger(classnames: List<String>): MediatorDebugger? =
        when {
            // For example, classnames matching both MAX and X3M give MAX, so the status is then
            // mapped instead of fixed.
            classnames.hasDebugger(MediatorDebugger.MAX) -> MediatorDebugger.MAX
            classnames.hasDebugger(MediatorDebugger.LEVELPLAY) -> MediatorDebugger.LEVELPLAY
            classnames.hasDebugger(MediatorDebugger.FAIRBID) -> MediatorDebugger.FAIRBID
            classnames.hasDebugger(MediatorDebugger.ADMOB) -> MediatorDebugger.ADMOB
            classnames.hasDebugger(MediatorDebugger.X3M) -> MediatorDebugger.X3M
            else -> null
        }

    /**
     * Uses the same order as getMediatorDebugger, so the icon and debugger of a saved mediator
     * agree; no match gives MediatorIcon.NONE.
     */
    private fun getMediatorIcon(classnames: List<String>): MediatorIcon =
        when {
            classnames.hasDebugger(MediatorDebugger.MAX) -> MediatorIcon.MAX
            classnames.hasDebugger(MediatorDebugger.LEVELPLAY) -> MediatorIcon.LEVELPLAY
            classnames.hasDebugger(MediatorDebugger.FAIRBID) -> MediatorIcon.FAIRBID
            classnames.hasDebugger(MediatorDebugger.ADMOB) -> MediatorIcon.ADMOB
            classnames.hasDebugger(MediatorDebugger.X3M) -> MediatorIcon.X3M
            else -> MediatorIcon.NONE
        }

    /**
     * Maps each adapter in input order; an empty list yields an empty list.
     */
    private suspend fun mapNetworAdapterStatus(informations: List<AdapterInformation>): List<AdapterStatus> =
        informations.map {
            adapterStatusMapperService.mapStatus(it)
        }

    /**
     * Although every entry is scanned, only a match on the requested debugger's className counts,
     * so the result equals testing that single className against each classname; an empty list
     * gives false.
     */
    private fun List<String>.hasDebugger(debugger: MediatorDebugger): Boolean =
        any { classname ->
            MediatorDebugger.entries.any { b0.b0(classname, it.className, true) && it == debugger }
        }
}
