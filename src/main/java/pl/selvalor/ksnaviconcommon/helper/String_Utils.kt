package pl.selvalor.ksnaviconcommon.helper

import java.security.MessageDigest

/**
 * SHA-1 extension, as a lowercase hex string
 */
val String.sha1: String
    get() {
        val md = MessageDigest.getInstance("SHA-1")
        // Kotlin encodes the string as UTF-8 before hashing.
        val bytes = this.toByteArray()
        val digest = md.digest(bytes)

        // Each of the 20 digest bytes becomes two hex digits, giving 40 characters.
        return digest.joinToString("") { String.format("%02x", it) }
    }
