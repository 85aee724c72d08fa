package nl.selvalia.selvalia_extensions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat

private var shouldLog = false

/** Turns logd on or off for the whole process; it starts off. */
fun setLogExtensionsShouldLog(log: Boolean) {
  shouldLog = log
}

/** Debug log, tagged with the caller's class name. */
fun Any.logd(message: Any?) {
  if (shouldLog) Log.d(this::class.java.simpleName, message.toString())
}

fun sdkMarshmallowOrNewer() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

fun sdk11OrNewer() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

/** The app's own plain preferences, one file named after the package. */
fun Context.sharedPreferences(): SharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)

fun Context.drawable(id: Int): Drawable? = ContextCompat.getDrawable(this, id)

@JvmName("drawableOf")
fun drawable(context: Context, id: Int): Drawable? = context.drawable(id)

fun Context.string(id: Int): String = getString(id)

fun webIntent(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

/** Starts the intent and returns true, or returns false when no app can handle it. */
fun Context.startActivityIfFound(intent: Intent): Boolean = try {
  startActivity(intent)
  true
} catch (e: ActivityNotFoundException) {
  false
}

/** Lays the content out behind a transparent status bar. */
@Suppress("DEPRECATION")
fun Window.statusbarTransparent() {
  statusBarColor = Color.TRANSPARENT
  decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}
