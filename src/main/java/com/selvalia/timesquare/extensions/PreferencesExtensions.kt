package com.selvalia.timesquare.extensions

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.selvalia.timesquare.TSApplication
import com.selvalia.timesquare.models.realm.festival.Festival
import java.util.UUID

private const val encryptedPreferencesName = "encrypted_preferences"
private const val termsAcceptedKey = "terms_accepted"
private const val separateAppFestivalIdKey = "separate_app_festival_id"
private const val appUserKey = "app_user"
private const val appUserRegisteredKey = "app_user_registered"

val Context.tsApplication: TSApplication
    get() = applicationContext as TSApplication

/** Encrypted with a master key kept in the Android keystore; throws when that key can't open the file. */
fun Context.encryptedSharedPreferences(): SharedPreferences = EncryptedSharedPreferences.create(
    this,
    encryptedPreferencesName,
    MasterKey.Builder(this).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
)

fun Context.deleteEncryptedSharedPreferences() {
    deleteSharedPreferences(encryptedPreferencesName)
}

fun hasAcceptedTerms(preferences: SharedPreferences) = preferences.getBoolean(termsAcceptedKey, false)

fun SharedPreferences.setTermsAccepted(accepted: Boolean) = edit().putBoolean(termsAcceptedKey, accepted).apply()

/** The festival a separate festival app opens; -1 when none is set. */
fun getSeparateAppFestivalId(preferences: SharedPreferences) = preferences.getLong(separateAppFestivalIdKey, -1L)

/** The id this install is known by on the server, made on first use. */
fun SharedPreferences.getAppUser(): String = getString(appUserKey, null)
    ?: UUID.randomUUID().toString().also { edit().putString(appUserKey, it).apply() }

fun SharedPreferences.isAppUserRegistered() = getBoolean(appUserRegisteredKey, false)

fun SharedPreferences.setAppUserIsRegistered(registered: Boolean) = edit().putBoolean(appUserRegisteredKey, registered).apply()

/** The delegates access token of the festival, kept in the encrypted preferences; null before activation. */
fun SharedPreferences.getDelegatesAccessToken(festival: Festival): String? = getString("delegates_access_token_${festival.id}", null)

fun SharedPreferences.setDelegatesAccessToken(festival: Festival, token: String) = edit().putString("delegates_access_token_${festival.id}", token).apply()
