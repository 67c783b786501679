/*
 * Holds optional color overrides for the home tabs and the bottom menu, each with a day variant
 * and a night variant, built from a JSON string. fromJson reads each color key on its own. When a
 * key is absent or its value fails to parse, it takes the value from a supplied fallback instance,
 * so a partial JSON still yields a complete object. When a color is needed, each accessor asks
 * isNightMode about the given Context's configuration and returns the night field or the day
 * field. That field may be null when neither the JSON nor the fallback supplied it.
 */
package com.tordato.countryradios.remoteconfig.design

import android.content.Context
import android.content.res.Configuration
import com.garlano.android.view.parseColor
import org.json.JSONObject

/**
 * Immutable holder of 28 nullable color ints in 14 day/night pairs, where null means no color was
 * supplied for that slot. The constructor is positional, so the argument order in DEFAULT and in
 * fromJson must follow the parameter order here. Every parameter is Int?, so two swapped arguments
 * still compile. Adding a field means editing the constructor calls, fromJson, toString, equals
 * and hashCode together, because none of them is generated.
 */
class AbTestMainActivityColors(
    val homeTabsBackgroundColorDay: Int?,
    val homeTabsBackgroundColorNight: Int?,
    val homeTabsIndicatorBackgroundColorDay: Int?,
    val homeTabsIndicatorBackgroundColorNight: Int?,
    val homeTabsTabBackgroundColorDay: Int?,
    val homeTabsTabBackgroundColorNight: Int?,
    val homeTabsTabStrokeActiveColorDay: Int?,
    val homeTabsTabStrokeActiveColorNight: Int?,
    val homeTabsTabStrokeInactiveColorDay: Int?,
    val homeTabsTabStrokeInactiveColorNight: Int?,
    val homeTabsTextActiveColorDay: Int?,
    val homeTabsTextActiveColorNight: Int?,
    val homeTabsTextInactiveColorDay: Int?,
    val homeTabsTextInactiveColorNight: Int?,
    val bottomMenuBackgroundColorDay: Int?,
    val bottomMenuBackgroundColorNight: Int?,
    val bottomMenuItemActiveBackgroundColorDay: Int?,
    val bottomMenuItemActiveBackgroundColorNight: Int?,
    val bottomMenuItemActiveForegroundColorDay: Int?,
    val bottomMenuItemActiveForegroundColorNight: Int?,
    val bottomMenuItemActiveTextColorDay: Int?,
    val bottomMenuItemActiveTextColorNight: Int?,
    val bottomMenuItemNormalBackgroundColorDay: Int?,
    val bottomMenuItemNormalBackgroundColorNight: Int?,
    val bottomMenuItemNormalForegroundColorDay: Int?,
    val bottomMenuItemNormalForegroundColorNight: Int?,
    val bottomMenuItemNormalTextColorDay: Int?,
    val bottomMenuItemNormalTextColorNight: Int?,
) {

    /**
     * The infix and binds tighter than !=, so this compares (uiMode and UI_MODE_NIGHT_MASK) with
     * UI_MODE_NIGHT_NO. For example, uiMode 0x21 (night yes plus normal type) masks to 0x20, which
     * differs from 0x10, so the result is true. Any masked value other than UI_MODE_NIGHT_NO,
     * including UI_MODE_NIGHT_UNDEFINED (0), counts as night. The mode is read fresh from the
     * Context on every call, so a configuration change is picked up at the next call.
     */
    fun isNightMode(context: Context) =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_NO

    /**
     * Filled from the home_tabs_toolbar_background keys, not from keys named after this property.
     * The result is null when the chosen variant was never set, so callers have to handle null.
     */
    fun homeTabsBackgroundColor(context: Context) =
        if (isNightMode(context)) homeTabsBackgroundColorNight else homeTabsBackgroundColorDay

    /**
     * Its values come from the home_tabs_active_background keys in fromJson, which is the name to
     * search for when tracing this color back to the JSON.
     */
    fun homeTabsIndicatorBackgroundColor(context: Context) =
        if (isNightMode(context)) homeTabsIndicatorBackgroundColorNight else homeTabsIndicatorBackgroundColorDay

    /**
     * Like every accessor here, this picks only between the two stored fields. It never falls back
     * from night to day, so a night value of null stays null even if the day value is set.
     */
    fun homeTabsTabBackgroundColor(context: Context) =
        if (isNightMode(context)) homeTabsTabBackgroundColorNight else homeTabsTabBackgroundColorDay

    /**
     * Active and inactive strokes are separate fields, and each is resolved on its own against the
     * current mode.
     */
    fun homeTabsTabStrokeActiveColor(context: Context) =
        if (isNightMode(context)) homeTabsTabStrokeActiveColorNight else homeTabsTabStrokeActiveColorDay

    fun homeTabsTabStrokeInactiveColor(context: Context) =
        if (isNightMode(context)) homeTabsTabStrokeInactiveColorNight else homeTabsTabStrokeInactiveColorDay

    /**
     * Text colors are filled from keys ending in _color_day or _color_night, unlike the bottom
     * menu keys, which have no _color part.
     */
    fun homeTabsTextActiveColor(context: Context) =
        if (isNightMode(context)) homeTabsTextActiveColorNight else homeTabsTextActiveColorDay

    fun homeTabsTextInactiveColor(context: Context) =
        if (isNightMode(context)) homeTabsTextInactiveColorNight else homeTabsTextInactiveColorDay

    /**
     * The bottom menu group begins here. Its accessors follow the same day/night choice as the
     * home tab ones, and each call re-reads the configuration through isNightMode.
     */
    fun bottomMenuBackgroundColor(context: Context) =
        if (isNightMode(context)) bottomMenuBackgroundColorNight else bottomMenuBackgroundColorDay

    /**
     * Active and normal bottom menu items each have their own background, foreground and text
     * pairs. A caller that styles both states needs all six accessors.
     */
    fun bottomMenuItemActiveBackgroundColor(context: Context) =
        if (isNightMode(context)) bottomMenuItemActiveBackgroundColorNight else bottomMenuItemActiveBackgroundColorDay

    fun bottomMenuItemActiveForegroundColor(context: Context) =
        if (isNightMode(context)) bottomMenuItemActiveForegroundColorNight else bottomMenuItemActiveForegroundColorDay

    fun bottomMenuItemActiveTextColor(context: Context) =
        if (isNightMode(context)) bottomMenuItemActiveTextColorNight else bottomMenuItemActiveTextColorDay

    fun bottomMenuItemNormalBackgroundColor(context: Context) =
        if (isNightMode(context)) bottomMenuItemNormalBackgroundColorNight else bottomMenuItemNormalBackgroundColorDay

    fun bottomMenuItemNormalForegroundColor(context: Context) =
        if (isNightMode(context)) bottomMenuItemNormalForegroundColorNight else bottomMenuItemNormalForegroundColorDay

    /**
     * Last accessor. It pairs with bottomMenuItemActiveTextColor for the selected item.
     */
    fun bottomMenuItemNormalTextColor(context: Context) =
        if (isNightMode(context)) bottomMenuItemNormalTextColorNight else bottomMenuItemNormalTextColorDay

    companion object {
        /**
         * Shared instance with all 28 slots null: 14 on the first seven lines, then 4 on each of
         * the next three, then 2. Used as the fallback, it makes fromJson leave every unparsable
         * or missing key as null.
         */
        private val DEFAULT = AbTestMainActivityColors(
            null, null,
            null, null,
            null, null,
            null, null,
            null, null,
            null, null,
            null, null,
            null, null, null, null,
            null, null, null, null,
            null, null, null, null,
            null, null
        )

        /**
         * Returns the same DEFAULT object on every call. Since all fields are val, sharing one
         * instance cannot leak changes between callers.
         */
        fun getDefault() = DEFAULT

        // Each color falls back to the matching value of defaultValue when missing or unparsable
        fun fromJson(json: String, defaultValue: AbTestMainActivityColors): AbTestMainActivityColors {
            // This parse is outside any runCatching, so a json string that is not a valid JSON
            // object throws JSONException from fromJson itself, and no fallback is applied.
            val jsonObject = JSONObject(json)
            // getString throws when the key is missing. runCatching also catches anything thrown
            // by parseColor, and getOrDefault then substitutes the matching field of defaultValue.
            // For example, with json {"home_tabs_toolbar_background_day":"x"} and an unparsable
            // "x", this slot takes defaultValue's day value.
            val homeTabsBackgroundColorDay =
                runCatching { jsonObject.getString("home_tabs_toolbar_background_day").parseColor() }.getOrDefault(defaultValue.homeTabsBackgroundColorDay)
            // Day and night are looked up under separate keys, so JSON that gives only the day key
            // leaves the night slot at defaultValue's night value.
            val homeTabsBackgroundColorNight =
                runCatching { jsonObject.getString("home_tabs_toolbar_background_night").parseColor() }.getOrDefault(defaultValue.homeTabsBackgroundColorNight)
            // Key name home_tabs_active_background maps to the indicator fields. A rename on
            // either side has to be made by hand, because nothing checks that the keys match the
            // properties.
            val homeTabsIndicatorBackgroundColorDay =
                runCatching { jsonObject.getString("home_tabs_active_background_day").parseColor() }.getOrDefault(defaultValue.homeTabsIndicatorBackgroundColorDay)
            val homeTabsIndicatorBackgroundColorNight =
                runCatching { jsonObject.getString("home_tabs_active_background_night").parseColor() }.getOrDefault(defaultValue.homeTabsIndicatorBackgroundColorNight)
            val homeTabsTabBackgroundColorDay =
                runCatching { jsonObject.getString("home_tabs_tab_background_day").parseColor() }.getOrDefault(defaultValue.homeTabsTabBackgroundColorDay)
            val homeTabsTabBackgroundColorNight =
                runCatching { jsonObject.getString("home_tabs_tab_background_night").parseColor() }.getOrDefault(defaultValue.homeTabsTabBackgroundColorNight)
            val homeTabsTabStrokeActiveColorDay =
                runCatching { jsonObject.getString("home_tabs_tab_stroke_active_day").parseColor() }.getOrDefault(defaultValue.homeTabsTabStrokeActiveColorDay)
            val homeTabsTabStrokeActiveColorNight =
                runCatching { jsonObject.getString("home_tabs_tab_stroke_active_night").parseColor() }.getOrDefault(defaultValue.homeTabsTabStrokeActiveColorNight)
            val homeTabsTabStrokeInactiveColorDay =
                runCatching { jsonObject.getString("home_tabs_tab_stroke_inactive_day").parseColor() }.getOrDefault(defaultValue.homeTabsTabStrokeInactiveColorDay)
            val homeTabsTabStrokeInactiveColorNight =
                runCatching { jsonObject.getString("home_tabs_tab_stroke_inactive_night").parseColor() }.getOrDefault(defaultValue.homeTabsTabStrokeInactiveColorNight)
            // The four home tab text keys carry a _color segment before the _day or _night suffix.
            val homeTabsTextActiveColorDay =
                runCatching { jsonObject.getString("home_tabs_text_active_color_day").parseColor() }.getOrDefault(defaultValue.homeTabsTextActiveColorDay)
            val homeTabsTextActiveColorNight =
                runCatching { jsonObject.getString("home_tabs_text_active_color_night").parseColor() }.getOrDefault(defaultValue.homeTabsTextActiveColorNight)
            val homeTabsTextInactiveColorDay =
                runCatching { jsonObject.getString("home_tabs_text_inactive_color_day").parseColor() }.getOrDefault(defaultValue.homeTabsTextInactiveColorDay)
            val homeTabsTextInactiveColorNight =
                runCatching { jsonObject.getString("home_tabs_text_inactive_color_night").parseColor() }.getOrDefault(defaultValue.homeTabsTextInactiveColorNight)

            // Bottom menu keys drop the _color segment and end directly in _day or _night, as in
            // bottom_menu_background_day.
            val bottomMenuBackgroundColorDay =
                runCatching { jsonObject.getString("bottom_menu_background_day").parseColor() }.getOrDefault(defaultValue.bottomMenuBackgroundColorDay)
            val bottomMenuBackgroundColorNight =
                runCatching { jsonObject.getString("bottom_menu_background_night").parseColor() }.getOrDefault(defaultValue.bottomMenuBackgroundColorNight)

            // The item state (active or normal) comes before the part (background, foreground,
            // text) in these keys, which is the reverse of the property name order for none of
            // them but easy to mistype.
            val bottomMenuItemActiveBackgroundColorDay =
                runCatching { jsonObject.getString("bottom_menu_item_active_background_day").parseColor() }.getOrDefault(defaultValue.bottomMenuItemActiveBackgroundColorDay)
            val bottomMenuItemActiveBackgroundColorNight =
                runCatching { jsonObject.getString("bottom_menu_item_active_background_night").parseColor() }.getOrDefault(defaultValue.bottomMenuItemActiveBackgroundColorNight)

            val bottomMenuItemActiveForegroundColorDay =
                runCatching { jsonObject.getString("bottom_menu_item_active_foreground_day").parseColor() }.getOrDefault(defaultValue.bottomMenuItemActiveForegroundColorDay)
            val bottomMenuItemActiveForegroundColorNight =
                runCatching { jsonObject.getString("bottom_menu_item_active_foreground_night").parseColor() }.getOrDefault(defaultValue.bottomMenuItemActiveForegroundColorNight)

            val bottomMenuItemActiveTextColorDay =
                runCatching { jsonObject.getString("bottom_menu_item_active_text_day").parseColor() }.getOrDefault(defaultValue.bottomMenuItemActiveTextColorDay)
            val bottomMenuItemActiveTextColorNight =
                runCatching { jsonObject.getString("bottom_menu_item_active_text_night").parseColor() }.getOrDefault(defaultValue.bottomMenuItemActiveTextColorNight)

            val bottomMenuItemNormalBackgroundColorDay =
                runCatching { jsonObject.getString("bottom_menu_item_normal_background_day").parseColor() }.getOrDefault(defaultValue.bottomMenuItemNormalBackgroundColorDay)
            val bottomMenuItemNormalBackgroundColorNight =
                runCatching { jsonObject.getString("bottom_menu_item_normal_background_night").parseColor() }.getOrDefault(defaultValue.bottomMenuItemNormalBackgroundColorNight)

            val bottomMenuItemNormalForegroundColorDay =
                runCatching { jsonObject.getString("bottom_menu_item_normal_foreground_day").parseColor() }.getOrDefault(defaultValue.bottomMenuItemNormalForegroundColorDay)
            val bottomMenuItemNormalForegroundColorNight =
                runCatching { jsonObject.getString("bottom_menu_item_normal_foreground_night").parseColor() }.getOrDefault(defaultValue.bottomMenuItemNormalForegroundColorNight)

            val bottomMenuItemNormalTextColorDay =
                runCatching { jsonObject.getString("bottom_menu_item_normal_text_day").parseColor() }.getOrDefault(defaultValue.bottomMenuItemNormalTextColorDay)
            val bottomMenuItemNormalTextColorNight =
                runCatching { jsonObject.getString("bottom_menu_item_normal_text_night").parseColor() }.getOrDefault(defaultValue.bottomMenuItemNormalTextColorNight)

            // Arguments are positional and must stay in the same order as the constructor
            // parameters. Returning a new instance leaves defaultValue untouched, so the same
            // fallback can be passed to many calls.
            return AbTestMainActivityColors(
                homeTabsBackgroundColorDay,
                homeTabsBackgroundColorNight,
                homeTabsIndicatorBackgroundColorDay,
                homeTabsIndicatorBackgroundColorNight,
                homeTabsTabBackgroundColorDay,
                homeTabsTabBackgroundColorNight,
                homeTabsTabStrokeActiveColorDay,
                homeTabsTabStrokeActiveColorNight,
                homeTabsTabStrokeInactiveColorDay,
                homeTabsTabStrokeInactiveColorNight,
                homeTabsTextActiveColorDay,
                homeTabsTextActiveColorNight,
                homeTabsTextInactiveColorDay,
                homeTabsTextInactiveColorNight,
                bottomMenuBackgroundColorDay,
                bottomMenuBackgroundColorNight,
                bottomMenuItemActiveBackgroundColorDay,
                bottomMenuItemActiveBackgroundColorNight,
                bottomMenuItemActiveForegroundColorDay,
                bottomMenuItemActiveForegroundColorNight,
                bottomMenuItemActiveTextColorDay,
                bottomMenuItemActiveTextColorNight,
                bottomMenuItemNormalBackgroundColorDay,
                bottomMenuItemNormalBackgroundColorNight,
                bottomMenuItemNormalForegroundColorDay,
                bottomMenuItemNormalForegroundColorNight,
                bottomMenuItemNormalTextColorDay,
                bottomMenuItemNormalTextColorNight
            )
        }
    }

    /**
     * Lists all 28 fields by name, and a null slot prints as null. A field added to the
     * constructor does not appear here until it is typed in by hand.
     */
    override fun toString(): String {
        return "AbTestMainActivityColors(homeTabsBackgroundColorDay=$homeTabsBackgroundColorDay, homeTabsBackgroundColorNight=$homeTabsBackgroundColorNight, homeTabsIndicatorBackgroundColorDay=$homeTabsIndicatorBackgroundColorDay, homeTabsIndicatorBackgroundColorNight=$homeTabsIndicatorBackgroundColorNight, homeTabsTabBackgroundColorDay=$homeTabsTabBackgroundColorDay, homeTabsTabBackgroundColorNight=$homeTabsTabBackgroundColorNight, homeTabsTabStrokeActiveColorDay=$homeTabsTabStrokeActiveColorDay, homeTabsTabStrokeActiveColorNight=$homeTabsTabStrokeActiveColorNight, homeTabsTabStrokeInactiveColorDay=$homeTabsTabStrokeInactiveColorDay, homeTabsTabStrokeInactiveColorNight=$homeTabsTabStrokeInactiveColorNight, homeTabsTextActiveColorDay=$homeTabsTextActiveColorDay, homeTabsTextActiveColorNight=$homeTabsTextActiveColorNight, homeTabsTextInactiveColorDay=$homeTabsTextInactiveColorDay, homeTabsTextInactiveColorNight=$homeTabsTextInactiveColorNight, bottomMenuBackgroundColorDay=$bottomMenuBackgroundColorDay, bottomMenuBackgroundColorNight=$bottomMenuBackgroundColorNight, bottomMenuItemActiveBackgroundColorDay=$bottomMenuItemActiveBackgroundColorDay, bottomMenuItemActiveBackgroundColorNight=$bottomMenuItemActiveBackgroundColorNight, bottomMenuItemActiveForegroundColorDay=$bottomMenuItemActiveForegroundColorDay, bottomMenuItemActiveForegroundColorNight=$bottomMenuItemActiveForegroundColorNight, bottomMenuItemActiveTextColorDay=$bottomMenuItemActiveTextColorDay, bottomMenuItemActiveTextColorNight=$bottomMenuItemActiveTextColorNight, bottomMenuItemNormalBackgroundColorDay=$bottomMenuItemNormalBackgroundColorDay, bottomMenuItemNormalBackgroundColorNight=$bottomMenuItemNormalBackgroundColorNight, bottomMenuItemNormalForegroundColorDay=$bottomMenuItemNormalForegroundColorDay, bottomMenuItemNormalForegroundColorNight=$bottomMenuItemNormalForegroundColorNight, bottomMenuItemNormalTextColorDay=$bottomMenuItemNormalTextColorDay, bottomMenuItemNormalTextColorNight=$bottomMenuItemNormalTextColorNight)"
    }

    /**
     * Structural equality over all 28 fields, with the same result a data class would give. Two
     * instances parsed from different JSON are equal when every resolved color matches.
     */
    override fun equals(o: Any?): Boolean {
        // Identity shortcut, so comparing DEFAULT with itself returns true without checking any
        // fields.
        if (this === o) return true
        // The smart cast after this check lets the following lines read o's fields. Any other
        // type, and null, returns false.
        if (o !is AbTestMainActivityColors) return false
        // Int? inequality compares by value and treats two nulls as equal, so an unset slot on
        // both sides does not fail the check.
        if (this.homeTabsBackgroundColorDay != o.homeTabsBackgroundColorDay) return false
        if (this.homeTabsBackgroundColorNight != o.homeTabsBackgroundColorNight) return false
        if (this.homeTabsIndicatorBackgroundColorDay != o.homeTabsIndicatorBackgroundColorDay) return false
        if (this.homeTabsIndicatorBackgroundColorNight != o.homeTabsIndicatorBackgroundColorNight) return false
        if (this.homeTabsTabBackgroundColorDay != o.homeTabsTabBackgroundColorDay) return false
        if (this.homeTabsTabBackgroundColorNight != o.homeTabsTabBackgroundColorNight) return false
        if (this.homeTabsTabStrokeActiveColorDay != o.homeTabsTabStrokeActiveColorDay) return false
        if (this.homeTabsTabStrokeActiveColorNight != o.homeTabsTabStrokeActiveColorNight) return false
        if (this.homeTabsTabStrokeInactiveColorDay != o.homeTabsTabStrokeInactiveColorDay) return false
        if (this.homeTabsTabStrokeInactiveColorNight != o.homeTabsTabStrokeInactiveColorNight) return false
        if (this.homeTabsTextActiveColorDay != o.homeTabsTextActiveColorDay) return false
        if (this.homeTabsTextActiveColorNight != o.homeTabsTextActiveColorNight) return false
        if (this.homeTabsTextInactiveColorDay != o.homeTabsTextInactiveColorDay) return false
        if (this.homeTabsTextInactiveColorNight != o.homeTabsTextInactiveColorNight) return false
        if (this.bottomMenuBackgroundColorDay != o.bottomMenuBackgroundColorDay) return false
        if (this.bottomMenuBackgroundColorNight != o.bottomMenuBackgroundColorNight) return false
        if (this.bottomMenuItemActiveBackgroundColorDay != o.bottomMenuItemActiveBackgroundColorDay) return false
        if (this.bottomMenuItemActiveBackgroundColorNight != o.bottomMenuItemActiveBackgroundColorNight) return false
        if (this.bottomMenuItemActiveForegroundColorDay != o.bottomMenuItemActiveForegroundColorDay) return false
        if (this.bottomMenuItemActiveForegroundColorNight != o.bottomMenuItemActiveForegroundColorNight) return false
        if (this.bottomMenuItemActiveTextColorDay != o.bottomMenuItemActiveTextColorDay) return false
        if (this.bottomMenuItemActiveTextColorNight != o.bottomMenuItemActiveTextColorNight) return false
        if (this.bottomMenuItemNormalBackgroundColorDay != o.bottomMenuItemNormalBackgroundColorDay) return false
        if (this.bottomMenuItemNormalBackgroundColorNight != o.bottomMenuItemNormalBackgroundColorNight) return false
        if (this.bottomMenuItemNormalForegroundColorDay != o.bottomMenuItemNormalForegroundColorDay) return false
        if (this.bottomMenuItemNormalForegroundColorNight != o.bottomMenuItemNormalForegroundColorNight) return false
        if (this.bottomMenuItemNormalTextColorDay != o.bottomMenuItemNormalTextColorDay) return false
        if (this.bottomMenuItemNormalTextColorNight != o.bottomMenuItemNormalTextColorNight) return false
        // Reached only when all 28 pairs match.
        return true
    }

    /**
     * Combines the same 28 fields as equals, in constructor order, which keeps equal instances at
     * equal hashes.
     */
    override fun hashCode(): Int {
        // A null field contributes 0, so the all-null DEFAULT hashes to 0.
        var result = this.homeTabsBackgroundColorDay?.hashCode() ?: 0
        // Each step multiplies by 31 and adds the next field's hash, and Int overflow wraps
        // silently. For example, if only bottomMenuItemNormalTextColorNight is set to 5, every
        // earlier step stays 0 and the result is 5.
        result = result * 31 + (this.homeTabsBackgroundColorNight?.hashCode() ?: 0)
        result = result * 31 + (this.homeTabsIndicatorBackgroundColorDay?.hashCode() ?: 0)
        result = result * 31 + (this.homeTabsIndicatorBackgroundColorNight?.hashCode() ?: 0)
        result = result * 31 + (this.homeTabsTabBackgroundColorDay?.hashCode() ?: 0)
        result = result * 31 + (this.homeTabsTabBackgroundColorNight?.hashCode() ?: 0)
        result = result * 31 + (this.homeTabsTabStrokeActiveColorDay?.hashCode() ?: 0)
        result = result * 31 + (this.homeTabsTabStrokeActiveColorNight?.hashCode() ?: 0)
        result = result * 31 + (this.homeTabsTabStrokeInactiveColorDay?.hashCode() ?: 0)
        result = result * 31 + (this.homeTabsTabStrokeInactiveColorNight?.hashCode() ?: 0)
        result = result * 31 + (this.homeTabsTextActiveColorDay?.hashCode() ?: 0)
        result = result * 31 + (this.homeTabsTextActiveColorNight?.hashCode() ?: 0)
        result = result * 31 + (this.homeTabsTextInactiveColorDay?.hashCode() ?: 0)
        result = result * 31 + (this.homeTabsTextInactiveColorNight?.hashCode() ?: 0)
        result = result * 31 + (this.bottomMenuBackgroundColorDay?.hashCode() ?: 0)
        result = result * 31 + (this.bottomMenuBackgroundColorNight?.hashCode() ?: 0)
        result = result * 31 + (this.bottomMenuItemActiveBackgroundColorDay?.hashCode() ?: 0)
        result = result * 31 + (this.bottomMenuItemActiveBackgroundColorNight?.hashCode() ?: 0)
        result = result * 31 + (this.bottomMenuItemActiveForegroundColorDay?.hashCode() ?: 0)
        result = result * 31 + (this.bottomMenuItemActiveForegroundColorNight?.hashCode() ?: 0)
        result = result * 31 + (this.bottomMenuItemActiveTextColorDay?.hashCode() ?: 0)
        result = result * 31 + (this.bottomMenuItemActiveTextColorNight?.hashCode() ?: 0)
        result = result * 31 + (this.bottomMenuItemNormalBackgroundColorDay?.hashCode() ?: 0)
        result = result * 31 + (this.bottomMenuItemNormalBackgroundColorNight?.hashCode() ?: 0)
        result = result * 31 + (this.bottomMenuItemNormalForegroundColorDay?.hashCode() ?: 0)
        result = result * 31 + (this.bottomMenuItemNormalForegroundColorNight?.hashCode() ?: 0)
        result = result * 31 + (this.bottomMenuItemNormalTextColorDay?.hashCode() ?: 0)
        result = result * 31 + (this.bottomMenuItemNormalTextColorNight?.hashCode() ?: 0)
        // Changing the field order here changes the hash values, but it keeps them consistent with
        // equals as long as the same fields stay listed.
        return result
    }
}
