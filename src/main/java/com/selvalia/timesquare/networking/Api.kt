/*
 * Declares the Retrofit endpoints the app calls on its backend: GETs for app status, festivals,
 * venues, artists, search, tips and delegates, and POSTs for orders, pushes, votes, favorites and
 * app-user registration. Each method only builds a Call, and nothing reaches the network until the
 * caller executes or enqueues it. Most GETs carry an If-Modified-Since header so the server can
 * skip data that has not changed. JSON endpoints use JSONObject for both request and response
 * bodies, and the relative paths are resolved against the base URL of the Retrofit instance.
 */
package com.selvalia.timesquare.networking

import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit generates the implementation. None of the paths here starts with a slash, so each is
 * appended to the base URL's path, which therefore has to end with a slash.
 */
interface Api {
    /**
     * If-Modified-Since makes this a conditional GET. A server that honours it can answer 304 with
     * no body, and Retrofit does not count that as successful, so callers cannot assume a
     * JSONObject came back. The version code and app key are sent as URL-encoded query parameters.
     */
    @GET("v1/appstatus")
    fun getAppStatus(@Header("If-Modified-Since") ifModifiedSince: String, @Query("buildVersionAndroid") versionCode: String, @Query("appKey") appKey: String): Call<JSONObject>

    @GET("v1/dashboard")
    fun getDashboard(@Header("If-Modified-Since") ifModifiedSince: String): Call<JSONObject>

    @GET("v1/terms")
    fun getTerms(@Query("appKey") appKey: String): Call<JSONObject>

    @GET("v1/festivallist")
    fun getFestivals(@Header("If-Modified-Since") ifModifiedSince: String): Call<JSONObject>

    /**
     * The festival id is a String on this route, while the other festival routes take a Long. In
     * both cases Retrofit calls toString on the value and URL-encodes the result into the path.
     */
    @GET("v1/festival/{festivalId}/dashboard")
    fun getFestivalDashboard(@Header("If-Modified-Since") ifModifiedSince: String, @Path("festivalId") festivalId: String): Call<JSONObject>

    @GET("v1/festival/{festivalId}/design")
    fun getFestivalDesign(@Header("If-Modified-Since") ifModifiedSince: String, @Path("festivalId") festivalId: Long): Call<JSONObject>

    @GET("v1/festival/{festivalId}/info")
    fun getFestivalInfo(@Header("If-Modified-Since") ifModifiedSince: String, @Path("festivalId") festivalId: Long): Call<JSONObject>

    @GET("v1/festival/{festivalId}/info/{festivalInfoId}")
    fun getFestivalInfoItem(@Header("If-Modified-Since") ifModifiedSince: String, @Path("festivalId") festivalId: Long, @Path("festivalInfoId") festivalInfoId: Long): Call<JSONObject>

    @GET("v1/festival/{festivalId}/home")
    fun getFestivalHome(@Header("If-Modified-Since") ifModifiedSince: String, @Path("festivalId") festivalId: Long): Call<JSONObject>

    @GET("v1/festival/{festivalId}/media")
    fun getFestivalMedia(@Header("If-Modified-Since") ifModifiedSince: String, @Path("festivalId") festivalId: Long): Call<JSONObject>

    /**
     * Media item ids are Strings in the festival, venue and artist media routes, unlike the
     * numeric ids in the other item routes.
     */
    @GET("v1/festival/{festivalId}/media/{festivalMediaId}")
    fun getFestivalMediaItem(@Header("If-Modified-Since") ifModifiedSince: String, @Path("festivalId") festivalId: Long, @Path("festivalMediaId") festivalMediaId: String): Call<JSONObject>

    @GET("v1/festival/{festivalId}/artist/{festivalArtistId}")
    fun getFestivalArtistItem(@Header("If-Modified-Since") ifModifiedSince: String, @Path("festivalId") festivalId: Long, @Path("festivalArtistId") festivalArtistId: Long): Call<JSONObject>

    @GET("v1/festival/{festivalId}/artistmember/{festivalArtistMemberId}")
    fun getFestivalArtistMemberItem(@Header("If-Modified-Since") ifModifiedSince: String, @Path("festivalId") festivalId: Long, @Path("festivalArtistMemberId") festivalArtistMemberId: Long): Call<JSONObject>

    /**
     * This call sends no If-Modified-Since header, so each call asks for the full list.
     */
    @GET("v1/festival/{festivalId}/push")
    fun getPushNotifications(@Path("festivalId") festivalId: Long): Call<JSONObject>

    @GET("v1/venuelist")
    fun getVenues(@Header("If-Modified-Since") ifModifiedSince: String): Call<JSONObject>

    @GET("v1/venue/{venueId}/dashboard")
    fun getVenueDashboard(@Header("If-Modified-Since") ifModifiedSince: String, @Path("venueId") venueId: Long): Call<JSONObject>

    @GET("v1/venue/{venueId}/info")
    fun getVenueInfo(@Header("If-Modified-Since") ifModifiedSince: String, @Path("venueId") venueId: Long): Call<JSONObject>

    @GET("v1/venue/{venueId}/info/{venueInfoId}")
    fun getVenueInfoItem(@Header("If-Modified-Since") ifModifiedSince: String, @Path("venueId") venueId: Long, @Path("venueInfoId") venueInfoId: Long): Call<JSONObject>

    @GET("v1/venue/{venueId}/media")
    fun getVenueMedia(@Header("If-Modified-Since") ifModifiedSince: String, @Path("venueId") venueId: Long): Call<JSONObject>

    @GET("v1/venue/{venueId}/media/{venueMediaId}")
    fun getVenueMediaItem(@Header("If-Modified-Since") ifModifiedSince: String, @Path("venueId") venueId: Long, @Path("venueMediaId") venueMediaId: String): Call<JSONObject>

    @GET("v1/venue/{venueId}/event/{venueEventId}")
    fun getVenueEventItem(@Header("If-Modified-Since") ifModifiedSince: String, @Path("venueId") venueId: Long, @Path("venueEventId") venueEventId: Long): Call<JSONObject>

    @GET("v1/artistlist")
    fun getArtists(@Header("If-Modified-Since") ifModifiedSince: String): Call<JSONObject>

    @GET("v1/artist/{artistId}/dashboard")
    fun getArtistDashboard(@Header("If-Modified-Since") ifModifiedSince: String, @Path("artistId") artistId: Long): Call<JSONObject>

    @GET("v1/artist/{artistId}/info")
    fun getArtistInfo(@Header("If-Modified-Since") ifModifiedSince: String, @Path("artistId") artistId: Long): Call<JSONObject>

    @GET("v1/artist/{artistId}/info/{artistInfoId}")
    fun getArtistInfoItem(@Header("If-Modified-Since") ifModifiedSince: String, @Path("artistId") artistId: Long, @Path("artistInfoId") artistInfoId: Long): Call<JSONObject>

    @GET("v1/artist/{artistId}/media")
    fun getArtistMedia(@Header("If-Modified-Since") ifModifiedSince: String, @Path("artistId") artistId: Long): Call<JSONObject>

    @GET("v1/artist/{artistId}/media/{artistMediaId}")
    fun getArtistMediaItem(@Header("If-Modified-Since") ifModifiedSince: String, @Path("artistId") artistId: Long, @Path("artistMediaId") artistMediaId: String): Call<JSONObject>

    @GET("v1/artist/{artistId}/music")
    fun getArtistMusic(@Header("If-Modified-Since") ifModifiedSince: String, @Path("artistId") artistId: Long): Call<JSONObject>

    @GET("v1/artist/{artistId}/shop/{artistShopItemId}")
    fun getArtistShopItem(@Header("If-Modified-Since") ifModifiedSince: String, @Path("artistId") artistId: Long, @Path("artistShopItemId") artistShopItemId: Long): Call<JSONObject>

    /**
     * The search text is sent as the q parameter and Retrofit URL-encodes it, so callers pass it
     * raw.
     */
    @GET("v1/search")
    fun getSearchItems(@Query("q") query: String): Call<JSONObject>

    @GET("v1/tips")
    fun getTips(): Call<JSONObject>

    @GET
    fun getFont(@Url url: String): Call<ResponseBody>

    /**
     * POST bodies are JSONObjects, so the Retrofit instance needs a converter that can serialize
     * JSONObject as well as parse it.
     */
    @POST("v1/artist/{artistId}/shop")
    fun postArtistShopOrder(@Path("artistId") artistId: Long, @Body body: JSONObject): Call<JSONObject>

    @POST("v1/artist/{artistId}/push")
    fun postArtistPush(@Path("artistId") artistId: Long, @Body body: JSONObject): Call<JSONObject>

    /**
     * Like the push list, vote results are fetched without a conditional header, so each call
     * returns the current state.
     */
    @GET("v1/festival/{festivalId}/vote")
    fun getVoteResults(@Path("festivalId") festivalId: Long): Call<JSONObject>

    @POST("v1/venue/{venueId}/push")
    fun postVenuePush(@Path("venueId") venueId: Long, @Body body: JSONObject): Call<JSONObject>

    @POST("v1/festival/{festivalId}/push")
    fun postFestivalPush(@Path("festivalId") festivalId: Long, @Body body: JSONObject): Call<JSONObject>

    @POST("v1/festival/{festivalId}/vote")
    fun postFestivalVote(@Path("festivalId") festivalId: Long, @Body body: JSONObject): Call<JSONObject>

    @POST("v1/favorite")
    fun updateFavorites(@Body body: JSONObject): Call<JSONObject>

    @POST("v1/appuser/add")
    fun registerAppUser(@Body body: JSONObject): Call<JSONObject>

    @POST("v1/appuser/addtrial")
    fun addTrial(@Body body: JSONObject): Call<JSONObject>

    /**
     * The response is typed as Void, so any body is discarded and callers can only check the
     * status code.
     */
    @POST("v1/appuser/pushtoken")
    fun registerPushToken(@Body body: JSONObject): Call<Void>

    /**
     * The delegates endpoints take the full Authorization header value from the caller. These
     * three are the only routes here that send that header.
     */
    @GET("v1/festival/{festivalId}/delegates")
    fun getDelegates(@Header("Authorization") authenticationHeader: String, @Path("festivalId") festivalId: Long): Call<JSONObject>

    @GET("v1/festival/{festivalId}/delegates/categories")
    fun getDelegatesCategories(@Header("Authorization") authenticationHeader: String, @Path("festivalId") festivalId: Long): Call<JSONObject>

    @GET("v1/festival/{festivalId}/delegates/{userId}")
    fun getDelegatesUser(@Header("Authorization") authenticationHeader: String, @Path("festivalId") festivalId: Long, @Path("userId") userId: String): Call<JSONObject>

    /**
     * These two routes are sent without the Authorization header, unlike the delegate data routes
     * above.
     */
    @GET("v1/festival/{festivalId}/delegatesauth/terms")
    fun getDelegatesLoginTerms(@Path("festivalId") festivalId: Long): Call<JSONObject>

    @GET("v1/festival/{festivalId}/delegatesauth/loginhelp")
    fun getDelegatesLoginHelp(@Path("festivalId") festivalId: Long): Call<JSONObject>
}
