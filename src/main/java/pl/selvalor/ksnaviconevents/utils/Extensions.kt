/*
 * Extension helpers: lazily found views, LocalDate to Calendar, a lambda LiveData observer and a
 * short toast.
 */
package pl.selvalor.ksnaviconevents.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import java.util.Calendar

fun <T : View> Activity.lazyView(viewId: Int) = lazy {
    findViewById<T>(viewId)
}

/**
 * Searches the host activity's views, not the fragment's own; requireActivity throws if the
 * fragment is detached on first access.
 */
fun <T : View> Fragment.lazyView(viewId: Int) = lazy {
    requireActivity().findViewById<T>(viewId)
}

/**
 * The Calendar is set to midnight at the start of that date in the device's default zone.
 */
fun LocalDate.toCalendar(): Calendar {
    return Calendar.getInstance().apply {
        time = DateTimeUtils.toDate(atStartOfDay().atZone(ZoneId.systemDefault()).toInstant())
    }
}

fun <T> LiveData<T>.observe(owner: LifecycleOwner, observe: (T) -> Unit) {
    this.observe(owner, Observer { observe(it) })
}

fun Context.showToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
