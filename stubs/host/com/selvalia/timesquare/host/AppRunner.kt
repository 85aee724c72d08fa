// The host side of the stand-ins: runs a test class under Robolectric (the host standing in for the
// phone) with the device keystore stand-in installed and the REST stand-in answering before the
// app's Application starts.
package com.selvalia.timesquare.host

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    /** A configuration of its own gives each test a sandbox of its own: a fresh process, as each app start on the phone. */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass("process.for.${method.declaringClass.name}.${method.name}")
            .build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        SoftwareKeyStore.install()
        runningServer?.close()
        runningServer = sandbox.bootstrappedClass<Any>(AppHost::class.java).getMethod("beforeAppStart").invoke(null) as AutoCloseable
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    companion object {
        /** The REST stand-in of the test before, stopped when the next one starts its own. */
        private var runningServer: AutoCloseable? = null
    }
}
