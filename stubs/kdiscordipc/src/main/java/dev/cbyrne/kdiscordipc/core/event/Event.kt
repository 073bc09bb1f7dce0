// Part of the working replacement for the KDiscordIPC library: what the events have in common.
package dev.cbyrne.kdiscordipc.core.event

/** Anything that the connection hands to the collectors of KDiscordIPC.events. */
interface Event

/** The events that Discord sends only after a SUBSCRIBE, by their names on the wire. */
enum class DiscordEvent(val eventName: String) {
    CurrentUserUpdate("CURRENT_USER_UPDATE"),
    ActivityJoinRequest("ACTIVITY_JOIN_REQUEST"),
    ActivityJoin("ACTIVITY_JOIN"),
    ActivityInvite("ACTIVITY_INVITE"),
    ActivitySpectate("ACTIVITY_SPECTATE")
}
