/*
 * Adds legacy fallback to event sending: sendEvent first calls the primary EventsApi through
 * EventsRepositoryImpl, then chains doLegacyFallback. The lambda passed to doLegacyFallback
 * resends the same event list on legacyEventsApi. It yields null when no legacy API was supplied.
 * The schedulers and the volatile observableHelperContract are read on each call.
 */
package io.vallelin.networkmodule.network.event

import io.vallelin.networkmodule.data.EventResponse
import io.vallelin.networkmodule.utils.ObservableHelperContract
import io.vallelin.networkmodule.utils.doLegacyFallback
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

class EventsLegacyRepositoryImpl(eventsApi: EventsApi,
                                 val legacyEventsApi: EventsApi?,
                                 val observeOnScheduler: Scheduler = Schedulers.newThread(),
                                 val subscribeOnScheduler: Scheduler = Schedulers.newThread(),
                                 @Volatile var observableHelperContract: ObservableHelperContract? = null)
    : EventsRepositoryImpl(eventsApi) {


    override fun sendEvent(events: List<EventBody>): Observable<EventResponse> {
        return super.sendEvent(events)
            .doLegacyFallback(observeOnScheduler, subscribeOnScheduler,
                observableHelperContract) {
                return@doLegacyFallback legacyEventsApi
                    ?.sendEvent(events)
            }
    }

}
