/*
 * Backs the PHP KDiscord class. The PHP constructor makes the IPC client and starts one collector
 * per event type before anything can connect. The setters only stage fields, which updateActivity
 * folds into one Activity for READY or update to send. PHP callbacks wait in eventMap for the
 * handlers, which are given this, and isManuallyDisconnect, set by connect and disconnect, tells
 * an asked-for close from a dropped one; the call order is construct, then on and the setters,
 * then connect.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.KDiscordIPC
import dev.cbyrne.kdiscordipc.core.event.Event
import dev.cbyrne.kdiscordipc.core.event.impl.ActivityInviteEvent
import dev.cbyrne.kdiscordipc.core.event.impl.ActivityJoinEvent
import dev.cbyrne.kdiscordipc.core.event.impl.CurrentUserUpdateEvent
import dev.cbyrne.kdiscordipc.core.event.impl.DisconnectedEvent
import dev.cbyrne.kdiscordipc.core.event.impl.ErrorEvent
import dev.cbyrne.kdiscordipc.core.event.impl.ReadyEvent
import dev.cbyrne.kdiscordipc.data.Activity
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import org.talvodor.jphp.ext.kdiscordextension.KDiscordExtension
import php.runtime.annotation.Reflection
import php.runtime.env.Environment
import php.runtime.invoke.Invoker
import php.runtime.lang.BaseObject
import php.runtime.reflection.ClassEntity
import java.util.concurrent.ConcurrentHashMap

/**
 * Exposed to PHP as KDiscord: Discord rich presence over the local IPC, with PHP callbacks for its events.
 */
@Reflection.Name("KDiscord")
@Reflection.Namespace(KDiscordExtension.NS)
class KDiscordObject(env: Environment, clazz: ClassEntity) : BaseObject(env, clazz) {
    enum class Events { READY, DISCONNECTED, ERROR, CURRENT_USER_UPDATE, ACTIVITY_JOIN, ACTIVITY_INVITE }

    /** PHP callbacks, keyed by the lowercased Events name. */
    val eventMap = ConcurrentHashMap<String, Invoker>()
    /**
     * Set only by __construct, so update, connect or disconnect before it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ipc: KDiscordIPC
    var activity = Activity(null, null)

    /**
     * Volatile, so a write by connect or disconnect on the caller's thread is seen at once by code
     * running on the IPC scope's threads.
     */
    @Volatile
    var isManuallyDisconnect = false
    /**
     * Made with no class entity and kept for the life of this KDiscord, so getUser always returns
     * the same instance that the ready and user-update handlers were given.
     */
    private val user = UserObject(env, null)
    private var details: String? = null
    private var state: String? = null
    private var party: Activity.Party? = null
    private var joinSecret: String? = null

    @Reflection.Signature
    fun __construct(applicationId: String) {
        ipc = KDiscordIPC(applicationId)

        val ready = ReadyHandler(this, user)
        val readyHandler = ReadyEventHandler(ipc) { ready(it as ReadyEvent) }
        // The ready work runs through a wrapper on ipc.scope and is fed by a flow over ipc.events.
        // The casts throw ClassCastException if any other event type reaches them.
        collect { ReadyEventFlow(ipc.events).collect { readyHandler(it as Event) } }

        val disconnected = DisconnectedHandler(this)
        val disconnectedHandler = DisconnectedEventHandler(ipc) { disconnected(it as DisconnectedEvent) }
        collect { DisconnectedEventFlow(ipc.events).collect { disconnectedHandler(it as Event) } }

        val error = ErrorHandler(this)
        val errorHandler = ErrorEventHandler(ipc) { error(it as ErrorEvent) }
        collect { ErrorEventFlow(ipc.events).collect { errorHandler(it as Event) } }

        val userUpdate = CurrentUserUpdateHandler(this, user)
        val userUpdateHandler = CurrentUserUpdateEventHandler(ipc) { userUpdate(it as CurrentUserUpdateEvent) }
        collect { CurrentUserUpdateFlow(ipc.events).collect { userUpdateHandler(it as Event) } }

        val join = ActivityJoinHandler(this)
        collect { ipc.events.collect(ActivityJoinCollector { join(it as ActivityJoinEvent) }) }

        val invite = ActivityInviteHandler(this)
        // Every event reaches this collector, and only an ActivityInviteEvent goes on; invite runs
        // inside the collection, so the next event waits until it returns.
        collect { ipc.events.collect { if (it is ActivityInviteEvent) invite(it) } }
    }

    /** Starts a collection on the IPC scope; undispatched, so it is subscribed before this returns and no event is lost. */
    private fun collect(block: suspend () -> Unit) {
        // Each collection runs until ipc.scope is cancelled, because collecting a SharedFlow never
        // completes on its own.
        ipc.scope.launch(start = CoroutineStart.UNDISPATCHED) { block() }
    }

    @Reflection.Signature
    fun on(event: String, callback: Invoker) {
        // Lowercasing makes READY and ready the same key; a second on for the same event replaces
        // the first callback.
        eventMap[event.lowercase()] = callback
    }

    @Reflection.Signature
    fun setDetails(details: String) {
        this.details = details
    }

    @Reflection.Signature
    fun setState(state: String) {
        this.state = state
    }

    @Reflection.Signature
    fun setParty(id: String, size: Int, max: Int) {
        // Size and max are sent as one list: setParty("party-1", 2, 4) gives size [2,4], as the
        // test checks.
        party = Activity.Party(id, listOf(size, max))
    }

    @Reflection.Signature
    fun setJoinSecret(secret: String) {
        joinSecret = secret
    }

    fun updateActivity() {
        // Secrets is built only when a join secret was set; the other fields go in as staged,
        // nulls included.
        activity = Activity(details, state, party, joinSecret?.let { Activity.Secrets(it) })
    }

    /** Rebuilds the activity and, while connected, sends it at once; before that, READY sends it. */
    @Reflection.Signature
    fun update() {
        updateActivity()
        if (ipc.connected) {
            ipc.activityManager.setActivity(activity)
        }
    }

    @Reflection.Signature
    fun connect() {
        // Cleared before connecting, so a drop after a fresh connect counts as unplanned again.
        isManuallyDisconnect = false
        // Returns before the socket opens. A failure to connect is thrown inside the launched
        // coroutine, not to the PHP caller.
        ipc.scope.launch { ipc.connect() }
    }

    @Reflection.Signature
    fun disconnect() {
        // Set before closing, so the disconnect event that the close causes already sees it.
        isManuallyDisconnect = true
        ipc.disconnect()
    }

    @Reflection.Signature
    fun getUser() = user
}
