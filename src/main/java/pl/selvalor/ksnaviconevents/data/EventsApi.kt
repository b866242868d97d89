/*
 * Reads the event list from the bundled events.json asset on a background thread after a fixed
 * two-second pause. It then parses the list and hands it to the callback on the UI thread.
 */
package pl.selvalor.ksnaviconevents.data

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import pl.selvalor.ksnaviconevents.data.model.ApiEvent
import java.io.InputStreamReader

class EventsApi(private val context: Context) {

    /**
     * The anonymous TypeToken keeps the List<ApiEvent> element type, so Gson builds ApiEvent
     * items.
     */
    private val responseType = object : TypeToken<List<ApiEvent>>() {}.type

    fun fetchEvents(onSuccess: (List<ApiEvent>) -> Unit) {
        // The context must be an Activity, because the cast before runOnUiThread fails for any
        // other context.
        AsyncTask.execute {
            Thread.sleep(2_000)

            val inputStream = context.assets.open("events.json")
            val json = InputStreamReader(inputStream, Charsets.UTF_8).use { it.readText() }

            (this.context as Activity).runOnUiThread {
                onSuccess(Gson().fromJson(json, responseType))
            }
        }
    }

}
