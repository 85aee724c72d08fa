package com.selvalia.timesquare

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.getAppUser
import com.selvalia.timesquare.host.AppHost
import com.selvalia.timesquare.host.AppRunner
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.GlobalContext
import nl.selvalia.selvalia_extensions.sharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class AppStartTest {

    private val app = RuntimeEnvironment.getApplication() as TSApplication

    @Test
    fun applicationRunsEveryInitialiser() {
        assertEquals(app, GlobalContext.context)
        defaultRealm().close()
        assertNotNull(DesignManager.shared.getFestivalDesignManager(0L))
        assertNotNull(RequestManager.instance.api)
        AppHost.waitUntil { app.sharedPreferences().getAppUser() in AppHost.server.appUsers }
    }
}
