/*
 * Working replacement for the KDiscordIPC library, which no registry here serves: a client of the Discord desktop
 * client's local IPC, spoken for real over its Unix socket.
 */
package dev.cbyrne.kdiscordipc

import dev.cbyrne.kdiscordipc.core.event.DiscordEvent
import dev.cbyrne.kdiscordipc.core.event.Event
import dev.cbyrne.kdiscordipc.core.event.impl.ActivityInviteEvent
import dev.cbyrne.kdiscordipc.core.event.impl.ActivityJoinEvent
import dev.cbyrne.kdiscordipc.core.event.impl.CurrentUserUpdateEvent
import dev.cbyrne.kdiscordipc.core.event.impl.DisconnectedEvent
import dev.cbyrne.kdiscordipc.core.event.impl.ErrorEvent
import dev.cbyrne.kdiscordipc.core.event.impl.ReadyEvent
import dev.cbyrne.kdiscordipc.data.Activity
import dev.cbyrne.kdiscordipc.data.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.EOFException
import java.io.IOException
import java.net.UnixDomainSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.SocketChannel
import java.util.UUID

internal const val HANDSHAKE = 0
internal const val FRAME = 1
internal const val CLOSE = 2
internal const val PING = 3
internal const val PONG = 4

class KDiscordIPC(private val clientId: String) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val eventFlow = MutableSharedFlow<Event>(extraBufferCapacity = 64)
    val events: SharedFlow<Event> = eventFlow
    val activityManager = ActivityManager(this)

    @Volatile
    private var channel: SocketChannel? = null

    val connected: Boolean
        get() = channel?.isOpen == true

    /** Opens the first socket that accepts and shakes hands; what comes back is read on scope. */
    fun connect() {
        val socket = (0..9).firstNotNullOfOrNull { runCatching { SocketChannel.open(socketAddress(it)) }.getOrNull() }
            ?: throw IOException("No Discord IPC socket accepts in ${socketFolder()}")
        channel = socket
        socket.writeFrame(HANDSHAKE, JSONObject().put("v", 1).put("client_id", clientId))
        scope.launch { read(socket) }
    }

    fun disconnect() {
        channel?.close()
    }

    fun subscribe(event: DiscordEvent) = send("SUBSCRIBE", JSONObject(), event.eventName)

    internal fun send(command: String, args: JSONObject, event: String? = null) {
        val socket = channel ?: throw IOException("Not connected to Discord")
        socket.writeFrame(FRAME, JSONObject().put("cmd", command).put("args", args).putOpt("evt", event)
            .put("nonce", UUID.randomUUID().toString()))
    }

    private suspend fun read(socket: SocketChannel) {
        try {
            while (true) {
                val (opcode, json) = socket.readFrame()
                when (opcode) {
                    FRAME -> toEvent(json)?.let { eventFlow.emit(it) }
                    CLOSE -> break
                    PING -> socket.writeFrame(PONG, json)
                }
            }
        } catch (ignored: IOException) {
            // End of stream, or the socket closed by disconnect().
        }
        socket.close()
        eventFlow.emit(DisconnectedEvent())
    }

    private fun toEvent(json: JSONObject): Event? {
        val data = json.optJSONObject("data") ?: JSONObject()
        if (json.optString("evt") == "ERROR") {
            return ErrorEvent(ErrorEvent.Data(data.getInt("code"), data.getString("message")))
        }
        if (json.optString("cmd") != "DISPATCH") {
            return null
        }
        return when (json.optString("evt")) {
            "READY" -> ReadyEvent(ReadyEvent.Data(User(data.getJSONObject("user"))))
            "CURRENT_USER_UPDATE" -> CurrentUserUpdateEvent(User(data))
            "ACTIVITY_JOIN" -> ActivityJoinEvent(ActivityJoinEvent.Data(data.getString("secret")))
            "ACTIVITY_INVITE" -> {
                val activity = data.getJSONObject("activity")
                ActivityInviteEvent(ActivityInviteEvent.Data(
                    data.getInt("type"), User(data.getJSONObject("user")),
                    ActivityInviteEvent.Activity(activity.getString("session_id"),
                        ActivityInviteEvent.Party(activity.getJSONObject("party").getString("id"))),
                    data.getString("channel_id"), data.getString("message_id")
                ))
            }
            else -> null
        }
    }
}

class ActivityManager internal constructor(private val ipc: KDiscordIPC) {
    fun setActivity(activity: Activity) =
        ipc.send("SET_ACTIVITY", JSONObject().put("pid", ProcessHandle.current().pid()).put("activity", activity.toJson()))

    fun acceptInvite(data: ActivityInviteEvent.Data) = ipc.send("ACCEPT_ACTIVITY_INVITE", JSONObject()
        .put("type", data.type).put("user_id", data.user.id).put("session_id", data.activity.sessionId)
        .put("channel_id", data.channelId).put("message_id", data.messageId))
}

/** Where Discord puts its sockets: $XDG_RUNTIME_DIR, else $TMPDIR, $TMP, $TEMP, else /tmp. */
internal fun socketFolder(): String =
    listOf("XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP").firstNotNullOfOrNull(System::getenv) ?: "/tmp"

/**
 * Only Unix socket files are tried here; the KDiscordIPC library also reaches Discord on Windows
 * through named pipes.
 */
internal fun socketAddress(n: Int): UnixDomainSocketAddress = UnixDomainSocketAddress.of("${socketFolder()}/discord-ipc-$n")

/** A frame: opcode and length as little-endian int32, then the JSON in UTF-8. */
internal fun SocketChannel.writeFrame(opcode: Int, json: JSONObject) {
    val body = json.toString().toByteArray()
    val frame = ByteBuffer.allocate(8 + body.size).order(ByteOrder.LITTLE_ENDIAN).putInt(opcode).putInt(body.size).put(body).flip()
    synchronized(this) {
        while (frame.hasRemaining()) {
            write(frame)
        }
    }
}

internal fun SocketChannel.readFrame(): Pair<Int, JSONObject> {
    val header = readFully(8).order(ByteOrder.LITTLE_ENDIAN)
    val opcode = header.int
    return opcode to JSONObject(String(readFully(header.int).array()))
}

private fun SocketChannel.readFully(size: Int): ByteBuffer {
    val buffer = ByteBuffer.allocate(size)
    while (buffer.hasRemaining()) {
        if (read(buffer) < 0) throw EOFException()
    }
    return buffer.flip()
}
