/*
 * Callback contract letting a host forward a back press to a fragment.
 */
package com.tordato.countryradios.common.listeners;

public interface FragmentBackClickListener {
    void onBackPressed();
}
