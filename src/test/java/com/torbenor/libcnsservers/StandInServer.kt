package com.torbenor.libcnsservers

import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import org.junit.rules.ExternalResource

/**
 * Starts the server stand-in (stubs/server) on a free port with a copy of its data folder, and
 * points TorbenorServer at it through the `torbenor.server.url` setting.
 */
class StandInServer : ExternalResource() {
    lateinit var dataDir: File
    lateinit var url: String
    private lateinit var process: Process

    override fun before() {
        dataDir = Files.createTempDirectory("stand-in").toFile()
        File("stubs/server/data").copyRecursively(dataDir, overwrite = true)
        val port = ServerSocket(0).use { it.localPort }
        val java = File(System.getProperty("java.home"), "bin/java").path
        process = ProcessBuilder(java, "stubs/server/Server.java", "$port", dataDir.path).redirectErrorStream(true).start()
        val line = process.inputStream.bufferedReader().readLine()
        check(line?.startsWith("Listening") == true) { "The stand-in did not start: $line" }
        url = "http://localhost:$port"
        System.setProperty("torbenor.server.url", url)
    }

    override fun after() {
        System.clearProperty("torbenor.server.url")
        process.destroy()
        dataDir.deleteRecursively()
    }
}
