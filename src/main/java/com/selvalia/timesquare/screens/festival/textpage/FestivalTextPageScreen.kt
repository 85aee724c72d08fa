/*
 * Binds a required festival to the general text page screen.
 */
package com.selvalia.timesquare.screens.festival.textpage

import com.selvalia.timesquare.models.realm.festival.Festival

abstract class FestivalTextPageScreen(val festival: Festival) : TextPageScreen(festival)
