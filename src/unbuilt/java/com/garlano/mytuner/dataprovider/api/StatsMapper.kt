package com.garlano.mytuner.dataprovider.api

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.EpisodeRecord
import com.garlano.mytuner.dataprovider.db.objects.ListenEvent
import com.garlano.mytuner.dataprovider.db.objects.SessionRecord
import com.garlano.mytuner.dataprovider.db.objects.StreamRecord
import com.garlano.mytuner.dataprovider.db.objects.VolumeEventQueries

/**
 * Turns stored statistics rows into field-name maps. Every method returns null, never an empty
 * list, when there are no rows.
 */
object StatsMapper {
	/**
	 * loadAll may return null. A null result and an empty result both give null.
	 */
	fun sessionsToMaps(session: DaoSession): List<MutableMap<String, Any>>? {
		val sessionsList: List<StreamRecord>? = StreamRecord.loadAll(session)
		if (sessionsList.isNullOrEmpty()) {
			return null
		}

		// maps each stored record to a field map
		val sessions: MutableList<MutableMap<String, Any>> = mutableListOf()
		for (record in sessionsList) {
			val session: MutableMap<String, Any> = hashMapOf()
			session.apply {
				put("radio_id", record.radioId)
				put("stream_id", record.streamId)
				put("success", record.isSuccess)
				put("start_date", record.streamUrl)
				put("end_date", record.title)
				put("connecting_date", record.artworkUrl)
				put("error_description", record.subtitle)
				put("has_metadata", record.isMetadata)
				put("source", record.logoUrl)
			}

			sessions.add(session)
		}

		return sessions
	}

	fun podcastsToMaps(session: DaoSession): List<MutableMap<String, Any>>? {
		val sessionsList: List<EpisodeRecord>? = EpisodeRecord.loadAll(session)
		if (sessionsList.isNullOrEmpty()) {
			return null
		}

		// maps each stored record to a field map
		val sessions: MutableList<MutableMap<String, Any>> = mutableListOf()
		for (record in sessionsList) {
			val session: MutableMap<String, Any> = hashMapOf()
			session.apply {
				put("podcast_id", record.duration)
				put("episode_id", record.lastPosition)
				put("start_date", record.guid)
				put("connecting_date", record.url)
				put("time_played", record.timestamp)
				put("success", record.played)
			}

			sessions.add(session)
		}

		return sessions
	}

	fun songsToMaps(session: DaoSession): List<MutableMap<String, Any>>? {
		val sessionsList: List<ListenEvent>? = ListenEvent.loadAll(session)
		if (sessionsList.isNullOrEmpty()) {
			return null
		}

		// maps each stored record to a field map
		val sessions: MutableList<MutableMap<String, Any>> = mutableListOf()
		for (record in sessionsList) {
			val session: MutableMap<String, Any> = hashMapOf()
			session.apply {
				put("radio_id", record.radioId)
				put("song_id", record.songId)
				put("start_date", record.rawMetadata)
				put("end_date", record.songTitle)
				put("was_zapping", record.isWasZapping)
				put("metadata", record.artist)
				put("increased_volume", record.isIncreasedVolume)
			}

			sessions.add(session)
		}

		return sessions
	}

	/**
	 * Merges SessionRecords by sessionId into one map per group. A startup record sets start_date
	 * and any other record sets end_date. When several records of one kind share an id, the later
	 * one in the list wins.
	 */
	fun volumeGroupsToMaps(session: DaoSession): List<MutableMap<String, Any?>>? {
		val sessionsList: List<SessionRecord>? =
			SessionRecord.loadAllSessions(session)
		if (sessionsList.isNullOrEmpty()) {
			return null
		}

		// this is going to be a temporary mutable map that will allow to put new data onto
		val sessions: MutableMap<String, MutableMap<String, Any?>> = hashMapOf()
		// the real deal, containing map -> list
		val returned: MutableList<MutableMap<String, Any?>> = mutableListOf()

		// for each SessionRecord captured
		for (dbSession in sessionsList) {
			// get its groupSessionId
			val groupSessionId = dbSession.sessionId

			// try to get the current map (if present)
			var currentMap: MutableMap<String, Any?>? = sessions[groupSessionId]
			if (currentMap == null)
				currentMap = hashMapOf() // otherwise create a new one

			if (dbSession.isStartup) { // if it's a startup session
				val date: String = dbSession.date2 // get date
				currentMap["start_date"] = date // get it and set it as "start"
			} else {
				val date: String = dbSession.date2 // get date
				// The string "0" becomes an explicit null end_date. That is why this map's value
				// type is Any?.
				if (date == "0") // if known null flag
					currentMap["end_date"] = null // ---> set "end_date" field to null
				else
					currentMap["end_date"] = date // set it as "end"
			}
			sessions[groupSessionId] = currentMap // set record into temp map
		}

		// from sessions, build the returning list
		for (item in sessions.values) // only for entries with a "start_date"
			if (item.containsKey("start_date")) {
				returned.add(item)
			}

		return returned
	}

	fun fadesToMaps(session: DaoSession): List<MutableMap<String, Any>>? {
		val sessionsList: List<VolumeEventQueries.VolumeEvent> =
			VolumeEventQueries.loadAll(session)
		// This loadAll returns a non-null list, so only emptiness is checked.
		if (sessionsList.isEmpty()) return null

		val sessions: MutableList<MutableMap<String, Any>> = mutableListOf()
		for (record: VolumeEventQueries.VolumeEvent in sessionsList) {
			val sDate: String = record.startDate
			val sStVolume: Float = record.startVolume
			val sEndVolume: Float = record.endVolume

			val session: MutableMap<String, Any> = hashMapOf()
			session.apply {
				put("start_date", sDate)
				put("start_volume", sStVolume)
				put("end_volume", sEndVolume)
			}
			sessions.add(session)
		}

		return sessions
	}
}
