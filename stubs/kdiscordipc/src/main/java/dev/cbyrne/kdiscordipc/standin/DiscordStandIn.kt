/*
 * Plain stand-in for the Discord desktop client: listens on the IPC socket that KDiscordIPC looks for, answers the
 * handshake with READY for the user it is given, answers and prints every command, and sends events on typed
 * commands.
 */
package dev.cbyrne.kdiscordipc.standin

import dev.cbyrne.kdiscordipc.CLOSE
import dev.cbyrne.kdiscordipc.FRAME
import dev.cbyrne.kdiscordipc.HANDSHAKE
import dev.cbyrne.kdiscordipc.PING
import dev.cbyrne.kdiscordipc.PONG
import dev.cbyrne.kdiscordipc.readFrame
import dev.cbyrne.kdiscordipc.socketAddress
import dev.cbyrne.kdiscordipc.writeFrame
import org.json.JSONObject
import java.io.Closeable
import java.io.IOException
import java.net.StandardProtocolFamily
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

const val USAGE = "commands: join <secret> | invite <username> <partyId> | rename <username> | close"

class DiscordStandIn(private val userId: String, @Volatile private var username: String) : Closeable {
    /** Every command received, in order. */
    val received = LinkedBlockingQueue<JSONObject>()
    val address = (0..9).map(::socketAddress).first { !Files.exists(it.path) }
    private val server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(address)

    @Volatile
    private var client: SocketChannel? = null

    init {
        thread(isDaemon = true) {
            // Serves one client at a time on this thread, so a second client waits in the accept
            // queue until the first ends, unlike Discord, which keeps several clients connected at
            // once.
            while (server.isOpen) {
                runCatching { serve(server.accept()) }
            }
        }
    }

    private fun serve(socket: SocketChannel) {
        client = socket
        try {
            while (true) {
                val (opcode, json) = socket.readFrame()
                when (opcode) {
                    // Answers every handshake with READY without checking the version or client
                    // id, unlike Discord, which closes the connection for an unknown client id.
                    HANDSHAKE -> dispatch("READY", JSONObject().put("v", 1).put("user", user()))
                    FRAME -> answer(socket, json)
                    CLOSE -> break
                    PING -> socket.writeFrame(PONG, json)
                }
            }
        } catch (ignored: IOException) {
            // The client went away, or close was typed.
        }
        socket.close()
    }

    /** Echoes the arguments back, or, as Discord does, an error for details or state outside 2 to 128 characters. */
    private fun answer(socket: SocketChannel, command: JSONObject) {
        val args = command.getJSONObject("args")
        println("${command.getString("cmd")} ${command.opt("evt") ?: args}")
        received.add(command)
        val activity = args.optJSONObject("activity")
        val invalid = listOf("details", "state").firstOrNull { activity?.has(it) == true && activity.getString(it).length !in 2..128 }
        val reply = JSONObject().put("cmd", command.getString("cmd")).put("nonce", command.getString("nonce"))
        socket.writeFrame(FRAME, if (invalid == null) reply.put("data", args) else reply.put("evt", "ERROR").put("data",
            JSONObject().put("code", 4000).put("message", "child \"activity\" fails because child \"$invalid\" length must be 2 to 128")))
    }

    fun command(line: String) {
        val words = line.trim().split(Regex("\\s+"))
        when (words[0]) {
            "join" -> dispatch("ACTIVITY_JOIN", JSONObject().put("secret", words[1]))
            "invite" -> dispatch("ACTIVITY_INVITE", JSONObject().put("type", 1)
                .put("user", JSONObject().put("id", "2").put("username", words[1]))
                .put("activity", JSONObject().put("session_id", "session-1").put("party", JSONObject().put("id", words[2])))
                .put("channel_id", "3").put("message_id", "4"))
            "rename" -> {
                username = words[1]
                dispatch("CURRENT_USER_UPDATE", user())
            }
            "close" -> client?.close()
            else -> println(USAGE)
        }
    }

    private fun user() = JSONObject().put("id", userId).put("username", username).put("discriminator", "0").put("avatar", JSONObject.NULL)

    private fun dispatch(event: String, data: JSONObject) {
        client?.writeFrame(FRAME, JSONObject().put("cmd", "DISPATCH").put("evt", event).put("data", data).put("nonce", JSONObject.NULL))
    }

    override fun close() {
        server.close()
        client?.close()
        Files.deleteIfExists(address.path)
    }
}

/** Arguments: the username and the user id that READY gives; then commands, one a line, on standard input. */
fun main(args: Array<String>) {
    DiscordStandIn(args.getOrElse(1) { "1" }, args.getOrElse(0) { "user" }).use { standIn ->
        Runtime.getRuntime().addShutdownHook(thread(start = false) { standIn.close() })
        println("Discord stand-in listening on ${standIn.address.path}; $USAGE")
        generateSequence(::readlnOrNull).forEach { line -> runCatching { standIn.command(line) }.onFailure { println(USAGE) } }
    }
}
