/*
 * Reads the first certificate the app's own package was signed with and parses it as X.509. Its
 * encoded bytes go through Hashing.hashBytes and then Hashing.hashText to produce the returned
 * string. Any exception along the way is printed, and the method returns null.
 */
package com.obvivo.sddlgjj.signature

import android.content.pm.PackageManager
import com.obvivo.sddlgjj.base.BaseApp
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class SignatureHelper {

    companion object {

        // Hash of the certificate this app's package was signed with
        @JvmStatic
        fun getAppSignature(): String? {
            val manager = BaseApp.context.packageManager
            val name = BaseApp.context.packageName
            try {
                val pInfo = manager.getPackageInfo(name, PackageManager.GET_SIGNATURES)
                // Only the first signature is used. A null or empty array throws here, the general
                // catch below handles it, and the method returns null.
                val signature = pInfo.signatures!![0]

                val inputStream: InputStream = ByteArrayInputStream(signature.toByteArray())
                //create a certificateFactory here
                val certificateFactory = CertificateFactory.getInstance("X509")
                //use the certificate factory to create the X509 certificate
                val cert = certificateFactory.generateCertificate(inputStream) as X509Certificate

                // The certificate's encoded form is what gets hashed, not the raw signature bytes
                // read from the package.
                val encoded = cert.encoded
                val hash = Hashing.hashBytes(encoded)
                return Hashing.hashText(hash)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
