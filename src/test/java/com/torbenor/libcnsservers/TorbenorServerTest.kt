package com.torbenor.libcnsservers

import java.io.File
import java.net.ServerSocket
import java.text.SimpleDateFormat
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric, as everywhere here: coroutines look up android.os.Build, which fails outside it.
@RunWith(RobolectricTestRunner::class)
class TorbenorServerTest {
    @get:Rule val server = StandInServer()

    private fun signIn() = runBlocking { TorbenorServer.authenticate("pilot@torbenor.example", "pilot-password") }

    @Test
    fun signInGivesSessionTokensThatRefresh() = runBlocking {
        val session = signIn()
        assertTrue(session.auth_token.isNotBlank() && session.csrf_token.isNotBlank() && session.refresh_token.isNotBlank())

        // Refreshing needs both the CSRF token and the refresh token, and must hand out an auth
        // token different from the old one.
        val refreshed = TorbenorServer.refreshSession(session.csrf_token, session.refresh_token)
        assertNotEquals(session.auth_token, refreshed.auth_token)
        // The replaced tokens are no longer accepted.
        assertThrows(TorbenorServer.AuthenticationExpired::class.java) {
            // The old auth token is refused on a campaign download with AuthenticationExpired, not
            // WrongCredentials.
            runBlocking { TorbenorServer.getCampaigns(session.auth_token) }
        }
        assertThrows(TorbenorServer.AuthenticationExpired::class.java) {
            // Presenting the same refresh pair a second time also gives AuthenticationExpired, so
            // each pair works once.
            runBlocking { TorbenorServer.refreshSession(session.csrf_token, session.refresh_token) }
        }
        // Ending the lambda on Unit makes the test method return Unit; ending on assertThrows
        // would return the Throwable, and JUnit 4 only runs void test methods.
        Unit
    }

    @Test
    fun wrongPasswordIsWrongCredentials() {
        assertThrows(TorbenorServer.WrongCredentials::class.java) {
            runBlocking { TorbenorServer.authenticate("pilot@torbenor.example", "not-the-password") }
        }
    }

    @Test
    fun noInternetWhenNothingAnswers() {
        // Port 0 asks for a free port and use closes the socket at once, so nothing listens on
        // closedPort and the connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("torbenor.server.url", "http://localhost:$closedPort")
        try {
            assertThrows(TorbenorServer.NoInternetConnexion::class.java) {
                runBlocking { TorbenorServer.authenticate("pilot@torbenor.example", "pilot-password") }
            }
        } finally {
            System.setProperty("torbenor.server.url", server.url)
        }
    }

    @Test
    fun campaignsDownload() = runBlocking {
        val campaigns = TorbenorServer.getCampaigns(signIn().auth_token).inspection_campaigns

        assertEquals(listOf("101", "102"), campaigns.map { it.id })
        val turbine = campaigns[0].wind_turbines[0]
        assertEquals("Serra", turbine.farm_name)
        // latitude and longitude are nullable, hence the !!; a missing value fails the test with a
        // NullPointerException.
        assertEquals(41.0, turbine.latitude!!, 0.01)
        assertEquals(0.0, turbine.longitude!!, 0.01)
        assertEquals(3, turbine.blade_names.size)
    }

    @Test
    fun uploadStoresTheFile() = runBlocking {
        val token = signIn().auth_token
        val bytes = "uid,time\n1,2\n".toByteArray()
        // The bucket name becomes the first folder under dataDir and the key the rest of the path,
        // as the reads below expect; one upload passes bytes, the other a File.
        TorbenorServer.uploadFile("torbenor-drone-logs", "android/events/events-1.csv", bytes, token)
        val file = File.createTempFile("log", ".log").apply { writeText("a log line\n") }
        TorbenorServer.uploadFile("torbenor-drone-logs", "android/uploads/batch/app.log", file, token)

        assertArrayEquals(bytes, File(server.dataDir, "torbenor-drone-logs/android/events/events-1.csv").readBytes())
        assertEquals("a log line\n", File(server.dataDir, "torbenor-drone-logs/android/uploads/batch/app.log").readText())
        file.delete()
        Unit
    }

    @Test
    fun latestReleaseIsRead() = runBlocking {
        // Called without any token, so reading the latest release needs no sign-in.
        val release = TorbenorServer.getLatestVersion()

        assertEquals("v1.0.0", release.version)
        // SimpleDateFormat parses the expected day as midnight in the JVM's default time zone, so
        // release.date must be that same instant.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").parse("2026-01-15"), release.date)
    }
}
