// Stand-in for Anko's support-v4 _DrawerLayout (Anko is not served): the drawer layout Anko's DSL makes.
package org.jetbrains.anko.support.v4

import android.content.Context
import androidx.drawerlayout.widget.DrawerLayout

open class _DrawerLayout(ctx: Context) : DrawerLayout(ctx)
