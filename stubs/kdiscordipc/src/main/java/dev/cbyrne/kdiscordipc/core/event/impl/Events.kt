// Part of the working replacement for the KDiscordIPC library: the events, read from Discord's dispatches.
package dev.cbyrne.kdiscordipc.core.event.impl

import dev.cbyrne.kdiscordipc.core.event.Event
import dev.cbyrne.kdiscordipc.data.User

class ReadyEvent(val data: Data) : Event {
    /**
     * Only the user; the library's READY data also holds the version and config.
     */
    class Data(val user: User)
}

class CurrentUserUpdateEvent(val data: User) : Event

/** Any answer of Discord's with "evt":"ERROR". */
class ErrorEvent(val data: Data) : Event {
    class Data(val code: Int, val message: String)
}

/** The connection ended: end of stream, a close frame, or disconnect(). */
class DisconnectedEvent : Event

class ActivityJoinEvent(val data: Data) : Event {
    class Data(val secret: String)
}

class ActivityInviteEvent(val data: Data) : Event {
    class Data(val type: Int, val user: User, val activity: Activity, val channelId: String, val messageId: String)
    class Activity(val sessionId: String, val party: Party)
    class Party(val id: String)
}
