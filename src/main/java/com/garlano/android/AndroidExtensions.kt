/*
 * Collects small Android helpers for inflating layouts, showing and hiding the soft keyboard,
 * posting toasts, offering an email support action and reading the current date. The toast
 * overloads all end in the four-argument form. That form skips null contexts and blank messages,
 * and posts to the main looper so callers may be on any thread.
 */
package com.garlano.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

fun Context.getInflater(): LayoutInflater {
    return LayoutInflater.from(this)
}

/**
 * The keyboard is requested only if the view accepts focus, and cancellation is checked before the
 * input method manager is called.
 */
suspend fun View.showKeyboard() {
    coroutineScope {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (requestFocus()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Throws CancellationException if the caller's coroutine was cancelled, so no
                // keyboard opens for a view whose work has ended.
                ensureActive()
                imm.showSoftInput(this@showKeyboard, InputMethodManager.SHOW_IMPLICIT)
            } else {
                // Older versions need a short delay before the keyboard can be toggled
                delay(100)
                ensureActive()
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }
        }
    }
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
    // Focus is dropped along with the keyboard, so the view no longer holds input focus
    // afterwards.
    clearFocus()
}

fun Activity.showToastOnMainThread(message: String, duration: Int = Toast.LENGTH_SHORT) {
    showToastOnMainThread(this, message, duration)
}

fun Fragment.showToastOnMainThread(message: String, duration: Int = Toast.LENGTH_SHORT) {
    // A fragment's context is null when it is not attached, and that null reaches the guard below,
    // which shows no toast.
    showToastOnMainThread(context, message, duration)
}

fun showToastOnMainThread(context: Context?, message: String) {
    showToastOnMainThread(context, message, Toast.LENGTH_SHORT)
}

fun showToastOnMainThread(context: Context?, message: String, duration: Int) {
    if (context != null && message.isNotBlank()) {
        // Posting defers the toast even when already on the main thread, so it appears after the
        // current message finishes.
        Handler(Looper.getMainLooper()).post {
            val toast = Toast.makeText(context, message, duration)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}

fun showEmailSupportSnackbar(
    view: View, message: String, action: String,
    appName: String, versionName: String, email: String
) {
    // LENGTH_INDEFINITE keeps the bar on screen until it is dismissed or its action is tapped.
    Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
        .setAction(action) {
            val context = view.context
            // Locale.US fixes the formatting locale, so the body does not depend on the device's
            // language settings.
            val deviceInfo = String.format(Locale.US,
                "Application: %s\nVersion: %s\nDevice: %s\nAndroid version: %s",
                appName,
                versionName,
                Build.MANUFACTURER + " " + Build.MODEL,
                Build.VERSION.RELEASE
            )
            val subject = appName + " Help"
            // ACTION_SENDTO with a mailto URI targets apps that handle email addresses, and the
            // subject doubles as the chooser title.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, deviceInfo)
            intent.data = Uri.parse("mailto:$email")
            context.startActivity(Intent.createChooser(intent, subject))
        }
        .show()
}

fun getCurrentDate(): Date {
    val currentTime = Date()
    // The calendar is set from a Date and read back as one, so the result holds the current
    // instant in milliseconds.
    val cal = GregorianCalendar(Locale.UK)
    cal.time = currentTime
    return cal.time
}
