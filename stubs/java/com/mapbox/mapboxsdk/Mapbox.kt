// Stand-in for the Mapbox SDK (a map renderer that needs native code and Mapbox's servers): keeps the
// access token the app starts it with.
package com.mapbox.mapboxsdk

import android.content.Context

class Mapbox private constructor(val accessToken: String) {
  companion object {
    private var instance: Mapbox? = null

    fun getInstance(context: Context, accessToken: String): Mapbox = instance ?: Mapbox(accessToken).also { instance = it }
  }
}
