/*
 * Synchronises a logged-in user's local data with the upstream server through one fixed sequence
 * of network and database steps. It refreshes the session tokens, uploads pending missions as JSON
 * files, mirrors the server's campaign list into the local database, uploads telemetry as one CSV
 * per day, and checks for a newer app release. Each step after the refresh uses the user re-read
 * from the database, so it has the new tokens. The last-synchronisation date is stored only after
 * every step has returned, and it sets where the next telemetry upload starts.
 */
package com.torbenor.core

import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.UserDao
import com.torbenor.core.database.UserEntity
import com.torbenor.core.models.Campaign
import com.torbenor.core.models.Mission
import com.torbenor.core.models.Turbine
import com.torbenor.core.models.refreshSession
import com.torbenor.core.models.shouldUpload
import com.torbenor.libcnsservers.CampaignRepr
import com.torbenor.libcnsservers.TorbenorServer
import com.torbenor.libutils.addDays
import com.torbenor.libutils.daysBetween
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import com.torbenor.libutils.sha256
import com.torbenor.libutils.telemetry.logEvent
import com.github.doyaaaaaken.kotlincsv.dsl.csvWriter
import com.github.kittinunf.fuel.core.FuelError
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject

/**
 * This object takes care of synchronising data with the upstream server.
 *
 * The `synchronize(...)` method must be used to initiate synchronisation (for an already logged
 * user.)
 */
object SynchronisationManager {

    /**
     * Result of a synchronisation when the server's latest release is newer than the installed
     * one: the server's version description, plus the current version string and installed date.
     */
    data class UpdateMessage(
        val newVersion: TorbenorServer.VersionDescription,
        val currentVersion: Pair<String, Date>
    )

    /**
     * Entry point to perform a full synchronisation with the upstream server.
     *
     * In a nutshell, this happens:
     *
     *  1. The user's session is refreshed
     *  2. If needed, missions are uploaded to the upstream bucket:
     *      - Their image list/positions are written as a json file and uploaded
     *  3. The campaign ans associated turbines are downloaded and inserted in the local db
     *  4. Telemetry data are uploaded
     *  5. we're done :)
     *
     *  @throws RuntimeException
     *
     */
    suspend fun synchronize(user: UserEntity, db: AppDatabase, telemetryDb: TelemetryDatabase, settings: GlobalSettings): UpdateMessage? {
        logEvent("Synchronizing")

        refreshSession(user, db)
        /**
         * The user passed in still holds the old tokens; refreshSession stored new ones in the
         * database, so the user is re-read before any authenticated call.
         */
        val refreshedUser = db.userDao().findById(user.uid) ?: throw RuntimeException("No user")
        uploadMissions(refreshedUser, db, settings)
        downloadCampaigns(refreshedUser, db)
        /**
         * Read before it is overwritten below, so telemetry covers the days from the previous
         * successful run up to now.
         */
        val lastSynchronization: Date = settings.getLastSynchronisation()
        uploadTelemetry(telemetryDb, lastSynchronization, refreshedUser)
        val updateMessage = checkLatestRelease(settings.appVersion, settings.appInstalledDate)
        /**
         * Reached only if nothing above threw; after a failure the old date is kept and the next
         * run uploads telemetry for the same days again.
         */
        settings.setLastSynchronisation(Date())
        return updateMessage
    }


    /**
     * Sign in to the server, with provided user and password, and update corresponding tokens
     * in the db.
     *
     * @throws RuntimeException
     */
    @Throws(
        TorbenorServer.NoInternetConnexion::class,
        TorbenorServer.ParsingError::class,
        TorbenorServer.WrongCredentials::class,
        FuelError::class
    )
    /**
     * Unlike the token-based refresh, this signs in again with email and password; checkNotNull
     * throws IllegalStateException when no user has this id.
     */
    suspend fun refreshUserSession(userId: Int, password: String, userDao: UserDao) {
        logEvent("Refreshing user session")
        val userEntity = checkNotNull(userDao.findById(userId))
        val session = TorbenorServer.refreshUser(userEntity.email, password)
        refreshSession(userDao, userEntity.uid, session)
    }



    /**
     * Refresh user session in db
     */
    private suspend fun refreshSession(user: UserEntity, db: AppDatabase) {
        // Send to server
        val session = TorbenorServer.refreshSession(user.csrfToken, user.refreshToken)

        // Store in db
        refreshSession(db.userDao(), user.uid, session)
        logEvent("Successfully refreshed session")
    }

    /**
     * Upload available missions.
     */
    private suspend fun uploadMissions(user: UserEntity, db: AppDatabase, settings: GlobalSettings) = coroutineScope {
        val missionsToUpload = db.missionDao().getAll().filter(::shouldUpload)

        // Each mission is uploaded in its own coroutine and coroutineScope waits for all of them;
        // if one throws, the others are cancelled and the exception leaves synchronize.
        missionsToUpload.map { mission ->
            async {
                uploadMission(mission, user, db, settings)
            }
        }.awaitAll()

        logEvent(if(missionsToUpload.isEmpty()) "No mission to upload" else "Missions successfully uploaded")
    }


    /*** Upload given mission to upstream */
    private suspend fun uploadMission(mission: MissionEntity, user: UserEntity, db: AppDatabase, settings: GlobalSettings) {
        // Write json file
        val missionDict = Mission.getMissionDict(mission.uid, db, settings.appVersion).toMap()
        val jsonContent = JSONObject(missionDict).toString(4)

        // The folder date is the day of upload, not of the mission, so the same mission uploaded
        // on different days lands in different folders.
        val dateString = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Date())
        val turbine = db.turbineDao().findById(mission.turbineId)
        val campaign = db.campaignDao().findById(turbine.campaignId)
        // The version and the date-farm-campaign segment are URL-encoded, so a slash or space in a
        // farm name cannot create extra path levels; turbine name and mission uid in the file name
        // are not encoded.
        val filePath = "android/dronoblade-data/${URLEncoder.encode(settings.appVersion, "UTF8")}/${URLEncoder.encode("$dateString-${turbine.farmName}-${campaign.remoteUid}", "UTF8")}/mission_${turbine.name}_id_${mission.uid}_scan_photo_items.json"

        logEvent("Uploading mission ${mission.uid} to $filePath")
        TorbenorServer.uploadFile("torbenor-drone-jsons", filePath, jsonContent.toByteArray(), user.authToken)

        // Update db
        mission.uploaded = true
        // The uploaded flag is saved only after uploadFile returns, so a mission whose upload
        // throws keeps its previous flag.
        db.missionDao().update(mission)
    }


    private suspend fun downloadCampaigns(user: UserEntity, db: AppDatabase) {
        val campaignsRepr = TorbenorServer.getCampaigns(user.authToken)
        getLogger().i("Downloaded campaigns: $campaignsRepr")
        synchronizeCampaigns(user, campaignsRepr.inspection_campaigns, db)
    }


    /**
     * The campaign and its turbines are written in one transaction, so a failed turbine insert
     * leaves no campaign without turbines; turbines need the row id returned by the campaign
     * insert.
     */
    private fun addCampaign(campaignRepr: CampaignRepr, user: UserEntity, db: AppDatabase) = db.runInTransaction<Unit> {
        val newCampaign = Campaign.fromRepr(campaignRepr, user)
        val campaignRowId: Long = db.campaignDao().insert(newCampaignEntity = newCampaign)
        val turbines = campaignRepr.wind_turbines.map { Turbine.fromRepr(it, campaignRowId.toInt()) }
        db.turbineDao().insertAll(turbines)
    }


    private suspend fun synchronizeCampaigns(user: UserEntity, campaigns: List<CampaignRepr>, db: AppDatabase) {
        // This list is read before any insert, so campaigns added below are never considered by
        // the archive passes in this run.
        val dbCampaigns = db.userDao().getCampaigns(user.uid)
        val dbCampaignRemoteIds = dbCampaigns.map { it.remoteUid }
        val campaignRemoteIds = campaigns.map { it.id }
        // Insert campaigns not existing in db
        campaigns.forEach { campaignRepr ->
            if (campaignRepr.id !in dbCampaignRemoteIds) {
                // Campaigns are matched only by remote id: one already stored is not updated, even
                // if its name or turbines changed on the server.
                getLogger().i("Adding campaign ${campaignRepr.name}")
                addCampaign(campaignRepr, user, db)
            }
        }

        // Archive deleted db campaigns
        dbCampaigns.filter { !it.archived }.forEach { dbCampaign ->
            if (dbCampaign.remoteUid !in campaignRemoteIds) {
                getLogger().i("Archiving campaign $dbCampaign")
                // Campaigns missing from the server list are archived rather than deleted, so
                // their missions and turbines stay in the database.
                dbCampaign.archived = true
                db.campaignDao().update(dbCampaign)
            }
        }
        // Un-archive re-added db campaigns
        dbCampaigns.filter { it.archived }.forEach { dbCampaign ->
            if (dbCampaign.remoteUid in campaignRemoteIds) {
                getLogger().i("Unarchiving campaign $dbCampaign")
                // A campaign the server lists again is restored instead of being inserted a second
                // time.
                dbCampaign.archived = false
                db.campaignDao().update(dbCampaign)
            }
        }
    }

    private suspend fun checkLatestRelease(currentVersion: String, lastUpdate: Date): UpdateMessage? {
        val versionDescription = TorbenorServer.getLatestVersion()
        // Only dates are compared, against the install date: any release dated after installation
        // counts as an update, whatever the version strings say.
        if (versionDescription.date > lastUpdate) {
            getLogger().i("Update available: $versionDescription")
            return UpdateMessage(versionDescription, Pair(currentVersion, lastUpdate))
        }
        return null
    }



    private suspend fun uploadTelemetry(telemetryDb: TelemetryDatabase, lastUpload: Date, user: UserEntity) {
        // The first eight characters of the email's SHA-256 tag the uploaded files, so the email
        // itself never appears in a file path.
        val userHash = sha256(user.email).subSequence(0, 8)
        val daysSinceLastUpload = daysBetween(lastUpload, Date())
        // No locale is given, so the default locale formats the file-name timestamp.
        val dateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss")

        daysSinceLastUpload.forEach { day ->
            val events = telemetryDb.eventsDao().getAll(day.time, day.addDays(1).time)
            if(events.isEmpty()) {
                // Days without events produce no file; the labelled return moves on to the next
                // day.
                return@forEach
            }

            // A header row followed by one row per event, in the same column order.
            val eventsDictionary = listOf(listOf("uid", "time", "tags", "description")).plus(events.map { event -> listOf(event.uid, event.time, event.tags, event.description) })
            val content = csvWriter().writeAllAsString(eventsDictionary)

            val contentBytes = content.toByteArray()
            val dayFormat = dateFormat.format(day)
            getLogger().i("Will upload ${events.size} events, total size: ${contentBytes.size} bytes")
            TorbenorServer.uploadFile("torbenor-drone-logs", "android/events/events-$dayFormat-$userHash.csv", contentBytes, user.authToken)
        }
    }




}
