// Stand-in for Mapbox's MapView (a map renderer): a plain placeholder area where the map would be drawn.
package com.mapbox.mapboxsdk.maps

import android.content.Context
import android.graphics.Color
import android.view.View

class MapView(context: Context) : View(context) {
  init {
    setBackgroundColor(Color.rgb(170, 211, 223))
    contentDescription = "Map"
  }
}
