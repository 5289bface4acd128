/*
 * Stand-in for the content publisher's tooling: makes the app's encrypted data file from its readable
 * source (stubs/content/data/<Key>.json, one file per top-level key). Every primitive of an object
 * becomes "STR:"/"NUM:"/"BOOL:" + Base64 of its Blowfish ciphertext, keyed by the UTF-8 bytes of the
 * app's key hash (Base64 of the SHA-1 of its signing certificate, stubs/content/signing-cert.hex);
 * arrays are entered for their object items only, as HomeActivity.decryptJsonObject reads them.
 * Run: mvn -q compile exec:java -Dexec.mainClass=contentserver.DataEncoder
 */
package contentserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object DataEncoder {
    val certificate: ByteArray
        get() = File("stubs/content/signing-cert.hex").readText().trim().chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    /** The key hash the app computes from its signing certificate (FileUtils.printHashKey). */
    fun keyHash(): String =
        Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate))

    fun readableData(): JsonObject {
        val all = JsonObject()
        File("stubs/content/data").listFiles { f -> f.name.endsWith(".json") }!!.sortedBy { it.name }.forEach {
            all.add(it.name.removeSuffix(".json"), JsonParser.parseString(it.readText()))
        }
        return all
    }

    fun encrypt(obj: JsonObject, cipher: Cipher) {
        for (key in obj.keySet()) {
            val value = obj[key]
            if (value.isJsonObject) {
                encrypt(value.asJsonObject, cipher)
            } else if (value.isJsonArray) {
                value.asJsonArray.filter { it.isJsonObject }.forEach { encrypt(it.asJsonObject, cipher) }
            } else if (value.isJsonPrimitive) {
                val p = value.asJsonPrimitive
                val prefix = if (p.isNumber) "NUM" else if (p.isBoolean) "BOOL" else "STR"
                val sealed = Base64.getEncoder().encodeToString(cipher.doFinal(p.asString.toByteArray(Charsets.UTF_8)))
                obj.add(key, JsonPrimitive("$prefix:$sealed"))
            }
        }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val cipher = Cipher.getInstance("Blowfish")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyHash().toByteArray(Charsets.UTF_8), "Blowfish"))
        val data = readableData()
        encrypt(data, cipher)
        File("src/main/assets/app_data_en.json").writeText(data.toString())
    }
}
