package com.obvivo.sddlgjj.signature

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the request envelope and decrypts the reply one (AES, Base64 text), and hashes the
 * password and the signing certificate (SHA-256, lowercase hex). The server holds the same key.
 */
object Hashing {

    private const val KEY = "obvivo-sddlgjj16"
    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    @JvmStatic
    fun encrypt(content: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"))
        return Base64.encodeToString(cipher.doFinal(content.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(content: String?): String? {
        content ?: return null
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"))
        return String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), Charsets.UTF_8)
    }

    @JvmStatic
    fun hash(password: String?): String = hashText(password ?: "")

    @JvmStatic
    fun hashText(text: String): String = hashBytes(text.toByteArray(Charsets.UTF_8))

    @JvmStatic
    fun hashBytes(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
