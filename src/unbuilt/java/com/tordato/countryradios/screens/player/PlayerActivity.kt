/*
 * Shows the player as a full-screen activity that acts as the sliding panel's listener and closes
 * itself with an exit animation when the panel asks to close or back is pressed. Key events go to
 * the cast volume helper before normal dispatch. On creation it sets the layout, picks an
 * orientation by device type, and registers a lifecycle observer that forwards create, start, stop
 * and destroy to AdManager.
 */
package com.tordato.countryradios.screens.player

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.FullLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.garlano.coreprovider.cast.GoogleCastVolumeHelper
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.tordato.radios.gb.R

class PlayerActivity : AppCompatActivity(), SlidingPlayerFragment.SlidingPanelActionListener {

	companion object {
	}
	
	override fun closePanel() {
		finish()
		// Called after finish so the exit animation applies to this closing; 0 means no animation
		// for the screen underneath.
		overridePendingTransition(0, R.anim.activity_out)
	}
	
	override fun dispatchKeyEvent(event: KeyEvent): Boolean {
		// When the helper consumes the event, default dispatch is skipped.
		return GoogleCastVolumeHelper.processVolumeEvents(event) || super.dispatchKeyEvent(event)
	}
	
	override fun onBackPressed() {
		super.onBackPressed()
		overridePendingTransition(0, R.anim.activity_out)
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		setContentView(R.layout.v_best_activity_player)
		
		// Only devices that are neither tablet nor Android TV are locked to portrait; the rest
		// rotate with the sensor.
		requestedOrientation = if (!(MyApplication.getInstance().isTablet) && !MyApplication.getInstance().isAndroidTV) {
			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		} else {
			ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
		}
		
		overridePendingTransition(R.anim.activity_in, 0)
		
		lifecycle.addObserver(object : FullLifecycleObserver {
			override fun onCreate(owner: LifecycleOwner) {
				AdManager.onCreate(this@PlayerActivity)
			}
			
			override fun onStart(owner: LifecycleOwner) {
				AdManager.onStart(this@PlayerActivity, null)
			}
			
			override fun onResume(owner: LifecycleOwner) {
			
			}
			
			override fun onPause(owner: LifecycleOwner) {
			
			}
			
			override fun onStop(owner: LifecycleOwner) {
				AdManager.onStop()
			}
			
			override fun onDestroy(owner: LifecycleOwner) {
				AdManager.onDestroy()
			}
		})
	}
  
}
