// Stand-in for Realm Java's @PrimaryKey (Realm needs native code and a bytecode transformer that
// don't run on the JVM): marks the field the in-memory store keys its objects by.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
