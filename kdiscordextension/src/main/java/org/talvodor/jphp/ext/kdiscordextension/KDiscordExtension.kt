/*
 * Registers a jphp extension, marked stable under the package name discord, that exposes
 * KDiscordObject and UserObject to PHP code when the runtime registers it.
 */
package org.talvodor.jphp.ext.kdiscordextension

import org.talvodor.jphp.ext.kdiscordextension.classes.KDiscordObject
import org.talvodor.jphp.ext.kdiscordextension.classes.UserObject
import php.runtime.env.CompileScope
import php.runtime.ext.support.Extension

class KDiscordExtension : Extension() {
    companion object {
        /**
         * The doubled backslash is a Kotlin escape, so the value holds one backslash, the PHP
         * namespace separator.
         */
        const val NS = "discord\\rpc"
    }

    override fun getStatus(): Status {
        return Status.STABLE
    }

    override fun getPackageNames(): Array<String> {
        return arrayOf("discord")
    }

    override fun onRegister(scope: CompileScope?) {
        registerClass(scope, KDiscordObject::class.java)
        registerClass(scope, UserObject::class.java)
    }

}
