/*
 * Runs the two-step rating prompt. onStart puts EnjoyFragment into the frame layout. A yes answer
 * swaps in RateFragment, and a no answer closes the activity. From RateFragment, a yes answer
 * opens the app store URL when some activity can handle it. The activity then finishes whatever
 * the answer. Usage tracking is resumed on a no to enjoyment or when the store page opens.
 */
package com.tordato.countryradios.screens.rater

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.garlano.ituner.AppApplication
import com.garlano.ituner.application.AppState
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.LinearContainerBinding

internal class RaterActivity : AppCompatActivity(), EnjoyFragment.EnjoyListener, RateFragment.RateListener {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, RaterActivity::class.java)
    }

    private lateinit var binding: LinearContainerBinding

    /**
     * For example, a yes answer keeps the activity open and replaces the fragment. A no answer
     * finishes the activity and resumes tracking.
     */
    override fun onEnjoyAnswer(enjoyed: Boolean) {
        if (enjoyed) {
            showRateFragment()
            return
        }
        finish()
        AppApplication.getInstance().appUsageTrackerModule.resumeTracking()
    }

    /**
     * If the user declines, or no app can open the store URL, the activity finishes without
     * resuming tracking.
     */
    override fun onRateAnswer(wantsToRate: Boolean) {
        if (wantsToRate) {
            val appStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse(AppState.appStoreUrl))
            // Checking resolveActivity first avoids the exception startActivity would throw when
            // nothing can handle the URL.
            if (appStoreIntent.resolveActivity(packageManager) != null) {
                startActivity(appStoreIntent)
                AppApplication.getInstance().appUsageTrackerModule.resumeTracking()
            }
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LinearContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * The prompt restarts at the enjoy question every time the activity becomes visible again, for
     * example after returning from the background.
     */
    public override fun onStart() {
        super.onStart()
        showEnjoyFragment()
    }

    fun showEnjoyFragment() {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit)
                .replace(binding.frameLayout.id, EnjoyFragment())
                .commit()
    }

    fun showRateFragment() {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit)
                .replace(binding.frameLayout.id, RateFragment())
                .commit()
    }
}
