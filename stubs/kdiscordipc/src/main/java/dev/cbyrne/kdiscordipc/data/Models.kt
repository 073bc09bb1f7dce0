// Part of the working replacement for the KDiscordIPC library: the user and activity models.
package dev.cbyrne.kdiscordipc.data

import org.json.JSONObject

class User(val id: String, val username: String, val discriminator: String, val avatar: String?) {
    internal constructor(json: JSONObject) : this(
        json.getString("id"), json.getString("username"), json.optString("discriminator", "0"), json.optString("avatar", null)
    )
}

/** Rich presence; null fields are left out. */
class Activity(val details: String?, val state: String?, val party: Party? = null, val secrets: Secrets? = null) {
    /** size is [current, max]. */
    class Party(val id: String, val size: List<Int>)
    class Secrets(val join: String)

    internal fun toJson(): JSONObject = JSONObject().putOpt("details", details).putOpt("state", state)
        .putOpt("party", party?.let { JSONObject().put("id", it.id).put("size", it.size) })
        .putOpt("secrets", secrets?.let { JSONObject().put("join", it.join) })
}
