/*
 * Drives KDiscord end to end. Before each test, it registers the extension, creates a KDiscord,
 * sets every callback and all activity fields, connects to a DiscordStandIn, and waits for READY.
 * Callbacks each add one line, the event name and its arguments, to a blocking queue that the
 * tests poll in order, while received reads the commands that the DiscordStandIn got. After each
 * test, disconnecting and closing the DiscordStandIn leave the next test a fresh connection.
 */
package org.talvodor.jphp.ext.kdiscordextension

import dev.cbyrne.kdiscordipc.standin.DiscordStandIn
import org.json.JSONObject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import php.runtime.Memory
import php.runtime.env.CompileScope
import php.runtime.env.Environment
import php.runtime.invoke.Invoker
import php.runtime.lang.BaseObject
import php.runtime.memory.ArrayMemory
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

/** Runs KDiscord, as KDiscordExtension registers it, against the Discord stand-in in the build's own socket folder. */
class KDiscordExtensionTest {
    private val scope = CompileScope().also { KDiscordExtension().onRegister(it) }
    /**
     * The PHP name written out, as PHP code would use it, rather than built from
     * KDiscordExtension.NS.
     */
    private val kdiscord = scope.findClass("discord\\rpc\\KDiscord")
    private val callbacks = LinkedBlockingQueue<String>()
    /**
     * What every callback answers. It is volatile because the callbacks run on IPC threads while
     * the test thread changes it.
     */
    @Volatile private var inviteAnswer = Memory.TRUE
    private lateinit var standIn: DiscordStandIn
    private lateinit var discord: BaseObject
    private lateinit var readyActivity: JSONObject
    private lateinit var subscriptions: Set<String>

    @BeforeEach
    fun connect() {
        // The client looks in $XDG_RUNTIME_DIR first, so the folder must exist; if the variable is
        // unset, Path.of throws NullPointerException.
        Files.createDirectories(Path.of(System.getenv("XDG_RUNTIME_DIR")))
        standIn = DiscordStandIn("42", "alice")
        discord = kdiscord.newObject(Environment(), "123")
        for (event in listOf("ready", "current_user_update", "activity_join", "activity_invite", "error", "disconnected")) {
            // Records the event name and each argument's text, joined by spaces, as in
            // "activity_join s3cret", and answers inviteAnswer. An array argument prints as
            // {key=value, ...}.
            call("on", event, Invoker { args -> inviteAnswer.also { callbacks.add(listOf(event, *args).joinToString(" ")) } })
        }
        call("setDetails", "Playing")
        call("setState", "In a match")
        call("setParty", "party-1", 2, 4)
        call("setJoinSecret", "secret-1")
        // All staging happens before connect, so the first SET_ACTIVITY, which READY sends, must
        // already carry every field.
        call("connect")
        awaitReady()
    }

    /** The ready callback, then what READY sent: the activity and the five subscriptions. */
    private fun awaitReady() {
        // The ready callback's one argument is the user as an array, in the order that toArray
        // puts its keys.
        assertEquals("ready {id=42, username=alice, discriminator=0, avatar=}", nextCallback())
        // received skips other commands, so this is the first SET_ACTIVITY, however many frames
        // came before it.
        readyActivity = received("SET_ACTIVITY").getJSONObject("activity")
        // Exactly five SUBSCRIBE commands are read. A set makes their order irrelevant, and a
        // missing one makes received throw after five seconds.
        subscriptions = (1..5).map { received("SUBSCRIBE").getString("evt") }.toSet()
    }

    @AfterEach
    fun close() {
        // Disconnect comes first, so the client ends on purpose and no reconnect starts while the
        // DiscordStandIn shuts down.
        call("disconnect")
        standIn.close()
    }

    /**
     * Calls a KDiscord method on this test's object by name and argument count, as PHP would.
     */
    private fun call(method: String, vararg args: Any) = kdiscord.callMethod(discord, method, *args)

    /**
     * Gives null after five seconds without a callback, which fails the assertEquals that compares
     * it.
     */
    private fun nextCallback(): String? = callbacks.poll(5, SECONDS)

    /** The next command of that name that the stand-in received, skipping others. */
    private fun received(command: String): JSONObject {
        while (true) {
            // The five seconds apply to each poll, not to the whole search. Skipped commands are
            // removed from the queue for good.
            val json = standIn.received.poll(5, SECONDS) ?: throw AssertionError("stand-in received no $command")
            // Returns the args object with the frame's evt copied in, so a SUBSCRIBE can be
            // checked by its event name.
            if (json.getString("cmd") == command) return json.getJSONObject("args").put("evt", json.opt("evt"))
        }
    }

    @Test
    fun readySendsTheActivityAndSubscribes() {
        assertEquals("Playing", readyActivity.getString("details"))
        assertEquals("In a match", readyActivity.getString("state"))
        // similar compares JSON by content, so key order in the sent party does not matter.
        assertTrue(JSONObject("""{"id":"party-1","size":[2,4]}""").similar(readyActivity.getJSONObject("party")))
        assertEquals("secret-1", readyActivity.getJSONObject("secrets").getString("join"))
        assertEquals(
            setOf("CURRENT_USER_UPDATE", "ACTIVITY_JOIN_REQUEST", "ACTIVITY_JOIN", "ACTIVITY_INVITE", "ACTIVITY_SPECTATE"),
            subscriptions
        )
    }

    @Test
    fun updateSendsAtOnceAndDiscordsErrorReachesTheErrorCallback() {
        call("setDetails", "x")
        // The client is connected now, so update sends SET_ACTIVITY at once instead of waiting for
        // READY.
        call("update")
        assertEquals("x", received("SET_ACTIVITY").getJSONObject("activity").getString("details"))
        // The reply to this SET_ACTIVITY arrives at the error callback; only the start of its text
        // is checked.
        assertTrue(nextCallback()!!.startsWith("error ERROR IPC communication error (4000): "))
    }

    @Test
    fun joinAndRenameReachTheirCallbacksAndTheUser() {
        standIn.command("join s3cret")
        // The join callback gets the secret as its one argument.
        assertEquals("activity_join s3cret", nextCallback())
        standIn.command("rename carol")
        // The user that ready filled has been renamed; toArray below shows that getUser sees the
        // change.
        assertEquals("current_user_update {id=42, username=carol, discriminator=0, avatar=}", nextCallback())
        val user = call("getUser") as BaseObject
        // User is found by its PHP name, and toArray is called on the object that getUser
        // returned.
        assertEquals("carol", (scope.findClass("discord\\rpc\\User").callMethod(user, "toArray") as ArrayMemory)
            .valueOfIndex("username").toString())
    }

    @Test
    fun inviteIsAcceptedOnlyWhenTheCallbackAnswersTruthy() {
        // Set before the invite arrives, because the callback reads inviteAnswer when it runs.
        inviteAnswer = Memory.FALSE
        standIn.command("invite bob party-9")
        // The callback runs either way; only its answer differs.
        assertEquals("activity_invite party-9", nextCallback())
        inviteAnswer = Memory.TRUE
        standIn.command("invite bob party-9")
        assertEquals("activity_invite party-9", nextCallback())
        // Its fields come from the second invite's data, passed on by acceptInvite.
        val accept = received("ACCEPT_ACTIVITY_INVITE")
        assertEquals("2 session-1 3 4", listOf("user_id", "session_id", "channel_id", "message_id").joinToString(" ") { accept.getString(it) })
        // Had the first invite been accepted too, its ACCEPT would still be queued after the one
        // read above, so an empty poll proves that only one was sent.
        assertNull(standIn.received.poll(500, MILLISECONDS), "the first invite was not accepted")
    }

    @Test
    fun droppedConnectionReconnectsButDisconnectDoesNot() {
        // Closed from the DiscordStandIn's side, so isManuallyDisconnect stays false and the
        // client reconnects.
        standIn.command("close")
        assertEquals("disconnected", nextCallback())
        // A full second READY, with the callback, SET_ACTIVITY and five SUBSCRIBE commands, shows
        // that the reconnect sends everything again.
        awaitReady()
        // This time the disconnect is asked for: disconnected fires again, but with
        // isManuallyDisconnect true nothing follows.
        call("disconnect")
        assertEquals("disconnected", nextCallback())
        // Two seconds of silence count as no reconnect; a ready line here would fail the test.
        assertNull(callbacks.poll(2, SECONDS), "no reconnect after disconnect()")
    }
}
