package com.selvalia.timesquare.models.realm

import io.realm.DynamicRealm
import io.realm.RealmMigration

/**
 * Moves a stored Realm from an older schemaVersion to the current one. Schema 21 is the first this
 * app's model knows, so there is no step yet.
 */
class Migration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
    }
}
