/*
 * Talks to the backend over HTTP with Fuel, and builds and reads JSON with Klaxon. Login and
 * refresh both POST to the auth host and build a Session from the JSON body plus the refresh
 * cookie in the Set-Cookie header, and the campaign fetch then sends that session's auth token.
 * Uploads take two steps: a GET to the proxy for a presigned URL, then a PUT of bytes or a file to
 * that URL. Every network call runs on Dispatchers.IO, and most calls turn FuelError into this
 * object's own exceptions, reading status -1 as no connection. API_KEY and ACCESS_TOKEN are
 * mutable header values read on each request.
 */
package com.torbenor.libcnsservers

import com.beust.klaxon.Converter
import com.beust.klaxon.JsonValue
import com.beust.klaxon.Klaxon
import com.torbenor.libutils.d
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.awaitResponse
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.httpPut
import java.io.File
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TorbenorServer {
    /**
     * Endpoints and buckets used to communicate with the backend.
     */
    /** The setting: a base URL (system property `torbenor.server.url`) standing in for all the hosts below. */
    private val SERVER_URL: String? get() = System.getProperty("torbenor.server.url")
    /**
     * Each host getter is recomputed on every access, so changing the system property at runtime
     * redirects later requests, and when it is set every endpoint shares that one base.
     */
    private val AUTH_ENDPOINT get() = SERVER_URL ?: "https://auth-backend2.example"
    private val AUTH_WITH_SESSION_ENDPOINT get() = "$AUTH_ENDPOINT/authenticate_with_session"
    private val REFRESH_ENDPOINT get() = "$AUTH_ENDPOINT/refresh"
    private val CAMPAIGNS_ENDPOINT get() = (SERVER_URL ?: "https://api.example") + "/v1/inspection_campaigns?with_metadata=true&v=2"
    private val LATEST_RELEASE_ENDPOINT get() = (SERVER_URL ?: "https://releases.example") + "/android/DISTRIBS/" +
            "latest_release_drone.json"
    private val PROXY_URL get() = SERVER_URL ?: "https://proxy-service.example"
    /**
     * getPresignedUploadLink appends the bucket and path after this prefix.
     */
    private val UPLOAD_JSON_ENDPOINT get() = "$PROXY_URL/upload_presigned_url/drone_app"

    const val RT_JSON_BUCKET = "example-drone-jsons"
    const val LOGS_BUCKET = "example-drone-logs"

    /**
     * The API key.
     */
    var API_KEY = "-"
    /**
     * The access token sent to the authentication server.
     */
    var ACCESS_TOKEN = "-"

    /**
     * Error raised when authentication information has been expired.
     */
    object AuthenticationExpired : Exception("Authentication expired")
    /**
     * Error raised when network is absent or bad.
     */
    object NoInternetConnexion : Exception("No internet connexion")
    /**
     * Error raised when email / password login pair do not match.
     */
    object WrongCredentials : Exception("Wrong email or password")
    /**
     * Error raised when we can't parse JSON.
     */
    class ParsingError(message: String): Exception(message)

    /**
     * This one shared Klaxon instance reads and writes all JSON here except the version
     * description, which needs its own Date converter.
     */
    private val parser = Klaxon()

    /**
     * Authenticate with the backend.
     *
     * @param email The email of the user to authenticate.
     * @param password The password of the user to authenticate.
     *
     * @return The authentication tokens.
     */
    @Throws(NoInternetConnexion::class, ParsingError::class, WrongCredentials::class, FuelError::class)
    suspend fun authenticate(email: String, password: String): Session {
        val body = UserAccount(email, password)
        try {
            // The access-token header carries whatever ACCESS_TOKEN holds at call time.
            val request = AUTH_WITH_SESSION_ENDPOINT.httpPost()
                .header("access-token", ACCESS_TOKEN)
                .header(Headers.CONTENT_TYPE, "application/json")
                .body(parser.toJsonString(body))

            // awaitResponse yields the request, the response and the body decoded as UTF-8 text; a
            // failed request surfaces as a FuelError, which the catch below handles.
            val (_, response, result) = withContext(Dispatchers.IO) {
                request.awaitResponse(StringDeserializer(Charsets.UTF_8))
            }

            return parseSessionFromResponse(response, result)
        } catch (error: FuelError) {
            // A 403 means the credentials were refused, status -1 means no response arrived (see
            // hasNoInternet), and any other FuelError propagates unchanged.
            when {
                error.response.statusCode == 403 -> throw WrongCredentials
                hasNoInternet(error) -> throw NoInternetConnexion
                else -> throw error
            }
        }
    }

    /**
     * Gets a new Session by sending the refresh token as a refresh cookie and the CSRF token in
     * the JSON body; here a 403 becomes AuthenticationExpired, because no password is involved.
     */
    suspend fun refreshSession(csrfToken: String, refreshToken: String): Session {
        try {
            val request = REFRESH_ENDPOINT.httpPost()
                    .header(Headers.CONTENT_TYPE, "application/json")
                    .header("Cookie", "refresh=$refreshToken; ")
                    .header("Access-Token", ACCESS_TOKEN)
                    .body(parser.toJsonString(CsrfSession(csrfToken)))

            val (_, response, result) = withContext(Dispatchers.IO) {
                request.awaitResponse(StringDeserializer(Charsets.UTF_8))
            }

            return parseSessionFromResponse(response, result)
        } catch (error: FuelError) {
            when {
                error.response.statusCode == 403 -> throw AuthenticationExpired
                hasNoInternet(error) -> throw NoInternetConnexion
                else -> throw error
            }
        }
    }

    /**
     * Logs in again from scratch; it only forwards to authenticate.
     */
    @Throws(NoInternetConnexion::class, ParsingError::class, WrongCredentials::class, FuelError::class)
    suspend fun refreshUser(email: String, password: String): Session = authenticate(email, password)

    /**
     * Takes the value of the first "refresh" cookie from a Set-Cookie header.
     */
    private fun extractRefreshToken(cookieHeader: String): String {
        // Example: "refresh=abc; Path=/; HttpOnly" splits into three parts, and only "refresh=abc"
        // contains refresh, which gives abc. Any part containing that text matches, and first()
        // throws NoSuchElementException when no part does.
        val cookies = cookieHeader.split("; ").filter { "refresh" in it }
        return cookies.map { it.substringAfter('=').trim() }.first()
    }

    private fun parseSessionFromResponse(response: Response, result: String): Session {
        // Only the first Set-Cookie header is read, and first() throws if there is none. The
        // refresh token comes from the cookie, while the auth and CSRF tokens come from the body
        // parsed as _Session.
        val refreshToken = extractRefreshToken(response.header("Set-Cookie").first())
        val repr = parser.parse<_Session>(StringReader(result)) ?: throw ParsingError("Couln't parse _Session")
        return Session(
            auth_token = repr.auth_token,
            csrf_token = repr.csrf_token,
            refresh_token = refreshToken
        )
    }

    /**
     * Fetch the complete list of campaigns.
     *
     * @param auth_token The complete hash for authentication.
     *
     * @return The parsed CampaignsRepr.
     */
    suspend fun getCampaigns(auth_token: String): CampaignsRepr {
        // Here a 401, rather than the 403 used by the auth calls, maps to AuthenticationExpired.
        return try {
            // The caller is identified twice: by the shared API_KEY and by the session auth token
            // under the Authentication header.
            val request = CAMPAIGNS_ENDPOINT.httpGet()
                .header("X-API-KEY", API_KEY)
                .header("Authentication", auth_token)
                .header(Headers.CONTENT_TYPE, "application/json")


            val (_, _, result) = withContext(Dispatchers.IO) {
                request.awaitResponse(StringDeserializer(Charsets.UTF_8))
            }
            // A null parse becomes a ParsingError carrying the raw body. It is not a FuelError, so
            // the catch below lets it propagate.
            val reprs = parser.parse<CampaignsRepr>(StringReader(result))
                ?: throw ParsingError("Couldn't parse CampaignsRepr: $result")

            return reprs
        } catch (e: FuelError) {
            if (e.response.statusCode == 401) {
                throw AuthenticationExpired
            } else if (hasNoInternet(e)) {
                throw NoInternetConnexion
            } else {
                throw e
            }
        }
    }

    private suspend fun getPresignedUploadLink(bucket: String, path: String, authToken: String): PresignedUrl {
        return try {
            // The bucket and path become URL segments and the token a query parameter, e.g. bucket
            // b and path x/y.json give .../drone_app/b/x/y.json?token=....
            val request = "$UPLOAD_JSON_ENDPOINT/$bucket/$path?token=$authToken".httpGet()
            val (_, _, response) = withContext(Dispatchers.IO) {
                request.awaitResponse(StringDeserializer(Charsets.UTF_8))
            }
            // Within this object only presigned_url is read from the result; http_method and exp
            // are parsed but not used.
            parser.parse<PresignedUrl>(StringReader(response))
                ?: throw ParsingError("Couldn't parse proxy response: $response")
        } catch (e: FuelError) {
            if (hasNoInternet(e)) {
                throw NoInternetConnexion
            } else {
                throw e
            }
        }
    }

    /**
     * The PUT sends no extra headers, its response body is discarded, and a FuelError propagates
     * without being mapped.
     */
    private suspend fun uploadFile(uploadUrl: String, content: ByteArray) {
        val request = uploadUrl.httpPut().body(content)
        withContext(Dispatchers.IO) {
            request.awaitResponse(StringDeserializer(Charsets.UTF_8))
        }
    }

    /**
     * Overload resolution sends the two-argument call below to the private String-URL version, not
     * back to this one.
     */
    suspend fun uploadFile(bucket: String, path: String, content: ByteArray, authToken: String) {
        val presignedURL = getPresignedUploadLink(bucket, path, authToken).presigned_url
        uploadFile(presignedURL, content)
    }

    /**
     * Works the same as the byte version, but Fuel takes the request body from the file.
     */
    private suspend fun uploadFile(uploadUrl: String, file: File) {
        val request = uploadUrl.httpPut().body(file)
        withContext(Dispatchers.IO) {
            request.awaitResponse(StringDeserializer(Charsets.UTF_8))
        }
    }

    suspend fun uploadFile(bucket: String, path: String, content: File, authToken: String) {
        val presignedURL = getPresignedUploadLink(bucket, path, authToken).presigned_url
        uploadFile(presignedURL, content)
    }

    /**
     * Target type for the release JSON; date is filled in by the converter built in
     * getLatestVersion.
     */
    data class VersionDescription(val version: String,
                             val author: String,
                             val date: Date,
                             val link: String,
                             val website: String)

    /**
     * Sends no auth headers, and a FuelError from this call is not mapped to the exceptions above.
     */
    suspend fun getLatestVersion(): VersionDescription {
        i(getLogger(this), "Getting version")
        val request = LATEST_RELEASE_ENDPOINT.httpGet()
        val (_, _, result) = withContext(Dispatchers.IO) {
            request.awaitResponse(StringDeserializer(Charsets.UTF_8))
        }

        i(getLogger(this), "Received JSON $result")

        /**
         * Klaxon needs this converter to build a Date: a JSON string in yyyy-MM-dd form is parsed
         * with SimpleDateFormat in the default time zone.
         */
        val converter = object : Converter {
            override fun canConvert(cls: Class<*>) = cls == Date::class.java

            override fun fromJson(jv: JsonValue) = SimpleDateFormat("yyyy-MM-dd").parse(jv.string)

            override fun toJson(value: Any): String = (value as Date).toString()
        }

        d(getLogger(this), "Got version $result")

        /**
         * A fresh Klaxon is built here, so the shared parser never gains the Date converter.
         */
        return Klaxon().converter(converter).parse<VersionDescription>(StringReader(result))
            ?: throw ParsingError("Couldn't parse version description $result")
    }
}

/**
 * Fuel leaves the status code at -1 when no HTTP response was received, and this code reads that
 * as lost connectivity.
 */
internal fun hasNoInternet(error: FuelError): Boolean = error.response.statusCode == -1
