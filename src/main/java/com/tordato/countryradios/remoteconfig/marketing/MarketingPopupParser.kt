/*
 * Turns the marketing-popup remote config, a JSON array of popup objects, into a
 * MarketingPopupRemoteConfig. parseRemoteConfig hands each object to parsePopup, which reads every
 * field through the helpers below and discards the entry if a required field is missing or
 * unrecognised. The trimmed promoted_function text feeds both parsePromotedFunction and
 * parseAction, and the resulting PromotedFunction decides which item format parseItems accepts.
 * Non-object elements and rejected popups are dropped without failing the rest of the list.
 */
package com.tordato.countryradios.remoteconfig.marketing

import android.net.Uri
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData.HighlightHomeTab
import org.json.JSONArray
import org.json.JSONObject

object MarketingPopupParser {
    fun parseRemoteConfig(raw: String): MarketingPopupRemoteConfig {
        if (raw.isBlank()) {
            return MarketingPopupRemoteConfig.DEFAULT
        }

        // Text that is not a JSON array throws JSONException here; it is not caught, so the caller
        // sees the failure instead of DEFAULT.
        val root = JSONArray(raw)
        // mapNotNull skips both elements that are not objects and popups that parsePopup rejects.
        val popups = (0 until root.length()).mapNotNull { index ->
            root.optJSONObject(index)?.let(::parsePopup)
        }.toMutableList()

        return MarketingPopupRemoteConfig(
            popups = popups
        )
    }

    private fun parsePopup(obj: JSONObject): MarketingPopupData? {
        // optString gives an empty string for a missing key, so the blank checks below catch
        // absent fields.
        val popupId = obj.optString("popup_id").trim()
        val promotedFunctionRaw = obj.optString("promoted_function").trim()
        val promotedFunction = parsePromotedFunction(promotedFunctionRaw)
        // parseAction gets the original casing so query values of a home URI keep their case.
        val actionTarget = parseAction(promotedFunctionRaw)

        val sessionNums = parseSessionNums(obj.opt("session_num"))
        val title = obj.optString("title").trim()
        val subtitle = obj.optString("subtitle").trim()
        val actionButtonText = obj.optString("action_button").trim()

        // A popup counts as enabled unless enabled is false, and disabled popups still pass
        // validation and are returned.
        val enabled = obj.optBoolean("enabled", true)
        val requireNeverClicked = parseNeverClicked(obj)
        val items = parseItems(obj.opt("items"), promotedFunction)

        // subtitle and items are optional, so a popup with an empty item list is still accepted.
        if (
            popupId.isBlank()
            || sessionNums.isEmpty()
            || title.isBlank()
            || actionButtonText.isBlank()
            || promotedFunction == PromotedFunction.UNKNOWN
            || actionTarget == MarketingAction.Unknown
        ) {
            return null
        }

        return MarketingPopupData(
            popupId = popupId,
            promotedFunction = promotedFunction,
            actionTarget = actionTarget,
            sessionNums = sessionNums,
            requireNeverClicked = requireNeverClicked,
            title = title,
            subtitle = subtitle,
            items = items,
            actionButtonText = actionButtonText,
            enabled = enabled,
        )
    }

    /**
     * Matching trims and lowercases first, so " Locals " maps to LOCALS.
     */
    private fun parsePromotedFunction(raw: String): PromotedFunction {
        return when (raw.trim().lowercase()) {
            "locals" -> PromotedFunction.LOCALS
            "world" -> PromotedFunction.WORLD
            "radios" -> PromotedFunction.RADIOS
            "podcasts" -> PromotedFunction.PODCASTS
            else -> {
                // Identifica si es algun Home
                if (raw.trim().lowercase().startsWith("home")) {
                    // Any home-prefixed value, such as home?tab_key=x, counts as RADIOS, so its
                    // items use the plain id format.
                    PromotedFunction.RADIOS
                } else {
                    PromotedFunction.UNKNOWN
                }
            }
        }
    }

    /**
     * Accepts the same keywords as parsePromotedFunction, with radios leading to OpenNationals.
     */
    private fun parseAction(raw: String): MarketingAction {
        val actionKey = raw.trim().lowercase()
        return when (actionKey) {
            "locals" -> MarketingAction.OpenLocals
            "world" -> MarketingAction.OpenWorld
            "radios" -> MarketingAction.OpenNationals
            "podcasts" -> MarketingAction.OpenPodcasts
            else -> {
                if (actionKey.startsWith("home")) {
                    // For home?tab_name=News, tabName reads News, because the URI is built from
                    // the original text.
                    val uri = Uri.parse(raw)
                    val tabKey = uri.getQueryParameter("tab_key")
                    val tabName = uri.getQueryParameter("tab_name")
                    val tabPositionStr = uri.getQueryParameter("tab_position")
                    val tabPosition = tabPositionStr?.toIntOrNull()
                    // Precedence is tab_key, then tab_name, then a numeric tab_position; a home
                    // value with none of them becomes Unknown and its popup is dropped.
                    when {
                        tabKey != null -> MarketingAction.OpenHomeTab(HighlightHomeTab.fromTabKey(tabKey))
                        tabName != null -> MarketingAction.OpenHomeTab(HighlightHomeTab.fromTabName(tabName))
                        tabPosition != null -> MarketingAction.OpenHomeTab(HighlightHomeTab.fromTabPosition(tabPosition))
                        else -> MarketingAction.Unknown
                    }
                } else MarketingAction.Unknown
            }
        }
    }

    /**
     * Accepts an array of numbers or numeric strings, a single number, or a comma-separated
     * string; for example "1, 3,x" gives {1, 3}.
     */
    private fun parseSessionNums(raw: Any?): Set<Int> {
        val result = when (raw) {
            is JSONArray -> buildList {
                for (index in 0 until raw.length()) {
                    when (val item = raw.opt(index)) {
                        is Number -> add(item.toInt())
                        is String -> item.trim().toIntOrNull()?.let(::add)
                    }
                }
            }

            is Number -> listOf(raw.toInt())
            is String -> raw.split(",").mapNotNull { it.trim().toIntOrNull() }
            else -> emptyList()
        }
        // Values below 1 are removed and duplicates collapse, so [0, 2, 2] gives {2}; an empty
        // result makes parsePopup reject the popup.
        return result.filter { it >= 1 }.toSet()
    }

    /**
     * Non-podcast popups take a comma-separated id string or an array; podcast popups need an
     * array, and any other shape returns an empty list.
     */
    private fun parseItems(
        rawItems: Any?,
        promotedFunction: PromotedFunction
    ): List<MarketingPopupItemData> {
        // Si es podcast viene diferente
        val array = if (promotedFunction != PromotedFunction.PODCASTS && rawItems is String) {
            // caso "1683394749130159,1683394749130161"
            return rawItems
                .split(",")
                .mapNotNull { it.trim().toLongOrNull() }
                .map { MarketingPopupItemData(it) }
        } else {
            // "items": [
            //     1683394749130159,
            //     "1683394749130160",
            //     {
            //       "id": 1683394749130161,
            //       "image_url": ""
            //     }
            //   ]
            (rawItems as? JSONArray) ?: return emptyList()

        }
        return buildList {
            for (i in 0 until array.length()) {
                val item = array.opt(i) ?: continue
                when {
                    promotedFunction == PromotedFunction.PODCASTS -> {
                        // Podcast entries must be objects with a positive id and a non-blank
                        // image_url; bare ids are skipped.
                        val obj = item as? JSONObject ?: continue

                        // A missing id defaults to -1, which fails the positive check below.
                        val serverId = obj.optLong("id", -1L)
                        val imageUrl = obj.optString("image_url").trim()

                        if (serverId > 0 && imageUrl.isNotBlank()) {
                            add(
                                MarketingPopupItemData(
                                    id = serverId,
                                    imageUrl = imageUrl
                                )
                            )
                        }
                    }

                    else -> {
                        when (item) {
                            is Number -> add(MarketingPopupItemData(item.toLong()))

                            is String -> item.trim().toLongOrNull()?.let {
                                add(MarketingPopupItemData(it))
                            }

                            is JSONObject -> {
                                // fallback: si viene {id, image_url} pero function != PODCASTS
                                val id = item.optLong("id", -1L)
                                // image_url is ignored here, so object entries in non-podcast
                                // popups keep only a positive id.
                                if (id > 0) add(MarketingPopupItemData(id))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a real JSON boolean counts; the string "true", a number or a missing key all give
     * false.
     */
    private fun parseNeverClicked(obj: JSONObject): Boolean {
        return obj.opt("user_not_clicked")
            .takeIf { it is Boolean } as? Boolean
            ?: false
    }
}
