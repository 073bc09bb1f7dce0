/*
 * Holds the last Discord user passed to init and shows it to PHP as an array of four keys. Before
 * init, or for any null field, a key maps to NULL rather than being left out, so a caller always
 * sees all four keys. toArray builds a new array on each call, so later changes to the user never
 * alter an array already returned.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.data.User
import org.talvodor.jphp.ext.kdiscordextension.KDiscordExtension
import php.runtime.Memory
import php.runtime.annotation.Reflection
import php.runtime.env.Environment
import php.runtime.lang.BaseObject
import php.runtime.memory.ArrayMemory
import php.runtime.reflection.ClassEntity

/**
 * Exposed to PHP as User; the Discord user that the READY and CURRENT_USER_UPDATE handlers fill.
 */
@Reflection.Name("User")
@Reflection.Namespace(KDiscordExtension.NS)
class UserObject(env: Environment, clazz: ClassEntity?) : BaseObject(env, clazz) {
    private var user: User? = null

    fun init(user: User) {
        this.user = user
    }

    @Reflection.Signature
    fun toArray() = ArrayMemory().apply {
        put("id", Memory.wrap(user?.id))
        put("username", Memory.wrap(user?.username))
        put("discriminator", Memory.wrap(user?.discriminator))
        put("avatar", Memory.wrap(user?.avatar))
    }
}
