// Stand-in for the Appodeal SDK's consent request body builder: the request fields as a JSON body.
package com.appodeal.consent.networking

import org.json.JSONObject

internal class ConsentRequestExecutor(private val fields: Map<String, Any?>) {

    class Body(val bytes: ByteArray)

    fun build(): Body = Body(JSONObject(fields).toString().toByteArray(Charsets.UTF_8))
}
