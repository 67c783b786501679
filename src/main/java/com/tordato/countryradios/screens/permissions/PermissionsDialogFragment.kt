package com.tordato.countryradios.screens.permissions

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.garlano.ituner.utils.AlarmNotificationHelper
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.DialogActionBinding
import java.util.Arrays

/**
 * Asks for notification, exact-alarm and full-screen-intent permissions one at a time. Each step
 * returns, and the chain resumes from the permission result or from onResume.
 */
class PermissionsDialogFragment : DialogFragment() {

    private var binding: DialogActionBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.c)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val newBinding = DialogActionBinding.inflate(layoutInflater, container, false)
        binding = newBinding
        return newBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The binding is non-null only between onCreateView and onDestroyView, so it is
        // dereferenced only inside that window.
        binding!!.actionButton.setOnClickListener(View.OnClickListener { onConfirmClicked(it) })
    }

    override fun onDestroyView() {
        // Cleared so the destroyed view hierarchy is not kept alive by the fragment.
        binding = null
        super.onDestroyView()
    }

    // Button click listener for request permissions button
    private fun onConfirmClicked(view: View) {
        requestRequiredPermissions()
    }

    // Request required permissions, in order, starting by notifications (on Android 13 and up)
    fun requestRequiredPermissions() {
        val activity = requireActivity()

        // For Android 13 and up, first check POST_NOTIFICATIONS
        if (Build.VERSION.SDK_INT >= 33
            && !AlarmNotificationHelper.areNotificationsEnabled(activity)) {

            // The fragment's own requestPermissions routes the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(
                arrayOf<String?>(Manifest.permission.POST_NOTIFICATIONS),
                POST_NOTIFICATIONS_REQUEST_CODE
            )
            return
        }

        // Check exact alarm scheduling permission
        if (!AlarmNotificationHelper.canScheduleExactAlarms(activity)) {
            // Exact-alarm access comes from a settings screen, not a runtime prompt, so the chain
            // resumes in onResume.
            AlarmNotificationHelper.openExactAlarmSettings(
                requireActivity(),
                "com.tordato.radios.gb"
            )
            return
        }

        // Check full screen intents permission
        if (!AlarmNotificationHelper.supportsFullScreenIntentScheduling(activity)) {
            AlarmNotificationHelper.openFullScreenIntentSettings(
                requireActivity(),
                "com.tordato.radios.gb"
            )
            return
        }

        // All permissions granted
        onPermissionsGranted()
    }

    // Listener for permission request results
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // If Notification permission result was denied, send the user to the system settings page of the app
        if (Build.VERSION.SDK_INT >= 33) {
            // Results are parallel to the permissions array. A cancelled request gives empty
            // arrays, so the index is -1 and nothing happens.
            val index =
                Arrays.asList<String?>(*permissions).indexOf(Manifest.permission.POST_NOTIFICATIONS)
            if (index != -1) {
                // If permission was granted, go next into the permission chain
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    // Notifications are now allowed, so the chain moves on to the exact-alarm
                    // check.
                    requestRequiredPermissions()
                } else {
                    // Otherwise, open the system settings.
                    // We will also check if we get the permissions back in onResume().
                    openAppSettings()
                }
                return
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // If permissions were granted on some other way, proceed with the success callback
        if (AlarmNotificationHelper.canFullyScheduleAlarms(requireContext())) {
            onPermissionsGranted()
        }
    }

    fun openAppSettings() {
        // The "package" URI opens this app's own details page.
        val uri = Uri.fromParts("package", requireContext().packageName, null)
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
    }

    // All permissions were granted, send broadcast and dismiss
    fun onPermissionsGranted() {
        // The broadcast goes out before dismiss, while requireContext still has an attached
        // fragment.
        BroadcastHelper.sendBroadcastSafely(
            requireContext(),
            "com.garlano.ui.events.ALARM_PERMISSIONS_SUCCESS"
        )
        dismiss()
    }

    companion object {
        /**
         * Results are matched by permission name, not by this code.
         */
        private const val POST_NOTIFICATIONS_REQUEST_CODE = 291
    }
}
