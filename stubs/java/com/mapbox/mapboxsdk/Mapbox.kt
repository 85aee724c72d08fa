// Stand-in for the Mapbox SDK (a map renderer that needs native code and Mapbox's servers): the one
// instance the app starts; the access token has no server to go to.
package com.mapbox.mapboxsdk

import android.content.Context

class Mapbox private constructor() {
  companion object {
    private var instance: Mapbox? = null

    fun getInstance(context: Context, accessToken: String): Mapbox = instance ?: Mapbox().also { instance = it }
  }
}
