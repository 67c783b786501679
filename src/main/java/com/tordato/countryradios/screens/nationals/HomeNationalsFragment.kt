/*
 * Configures the shared home screen base with the fixed code "Nationals" and regional mode on.
 */
package com.tordato.countryradios.screens.nationals

import com.tordato.countryradios.screens.home.BaseHomeFragment

class HomeNationalsFragment : BaseHomeFragment() {

	override val countryCode: String = "Nationals"

	override val isRegionalAppMode: Boolean = true
}
