/*
 * Wraps one untyped payload behind an integer kind and lets each method cast that payload to the
 * type it needs, so only the methods matching the kind picked at construction can be called. The
 * secondary constructors choose both kind and payload. For example, 5 holds an AtomicBoolean, 23
 * holds a RefreshRateController built around a kind-22 wrapper of a Window, and 27 holds a flat
 * array of alternating names and values. The methods a, j and toString branch on kind; the others
 * just cast payload and throw ClassCastException on the wrong kind. Interface methods mostly
 * forward to the payload, while the named helpers send gzip JSON over HTTP, read header pairs,
 * handle refresh-rate requests and build model download entries.
 */
package app.dispatch

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.view.Display
import android.view.Window
import android.widget.TextView

import com.zennetra.player.release.R

import io.flutter.plugin.common.MethodChannel

import f0.r_2

import g.p_2
import g.u_2

import h.d0_2

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.nio.file.attribute.FileAttribute
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Scanner
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import m2.g9
import m2.ja
import m2.x9

import app.diagnostics.DisplayModeInfo
import app.diagnostics.InFlightCall
import app.diagnostics.PackException
import app.diagnostics.RefreshRateController

import app.runtime.bc
import app.runtime.g0
import app.runtime.lf
import app.runtime.o_2
import app.runtime.q_2

/**
 * Each interface implementation below assumes one payload type, so callers must pair a method with
 * a wrapper of the matching kind.
 */
class MultiTypeWrapper(kind: Int, payload: Any?) : p_2, d0_2, f0.g_2, Flow<Any?>, n3.c_2, p2.p_2 {
    /**
     * Fixed at construction; the kind-switched methods branch on this value.
     */
    @JvmField
    val kind: Int = kind

    /**
     * Mutable because the Int-only constructor replaces the initial null after delegation.
     */
    @JvmField
    var payload: Any? = payload

    /**
     * The flag is not used; payload starts as null.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    /**
     * Payload is chosen by kind: 25 gives a LinkedHashMap, and any kind other than 25 or 26 gives
     * a HashSet. For 26 the block's value is its last expression, so the third ArrayDeque becomes
     * the payload.
     */
    constructor(kind: Int) : this(kind, null) {
        payload = when (kind) {
            25 -> {
                LinkedHashMap<Any?, Any?>()
            }
            26 -> {
                ArrayDeque<Any?>()
                ArrayDeque<Any?>()
                ArrayDeque<Any?>()
            }
            else -> {
                HashSet<Any?>()
            }
        }
    }

    /**
     * Nests two wrappers: the outer kind 23 holds the controller, which receives a kind-22 wrapper
     * of the window.
     */
    constructor(window: Window) : this(23, RefreshRateController(MultiTypeWrapper(22, window)))

    constructor(flag: Boolean) : this(5, AtomicBoolean(flag))

    /**
     * Copies the holder's entries into a String array laid out as name, value, name, value, which
     * keyAt, valueAt, size and toString index by pairs.
     */
    constructor(holder: n0.k_2) : this(27, holder.a.toArray(arrayOfNulls<String>(holder.a.size)))

    /**
     * Kind 10 wraps the view directly; any other kind wraps a kind-10 wrapper, which is the
     * nesting setEnabled walks through.
     */
    constructor(view: h.m_2, kind: Int) : this(kind, if (kind == 10) a2.b_2(view) else MultiTypeWrapper(view, 10))

    constructor(view: TextView) : this(11, l0.g_2(view))

    constructor(source: (Any?, Any?) -> Any?) : this(7, source as r4.f_2)

    /**
     * Kind 28 returns the payload as the attribute. Any other kind throws, using the payload as
     * the IOException cause, so it must be null or an IOException.
     */
    @Throws(IOException::class)
    override fun a(): FileAttribute<*> =
        when (kind) {
            28 -> {
                q_2.b
                payload as o_2
            }
            else -> {
                throw IOException("Could not find user", payload as IOException?)
            }
        }

    /**
     * The outer call is null-safe, so when the payload queue has no next handler the call ends
     * after the optional u_2 step.
     */
    override fun b(state: g.j_2?, closeAll: Boolean) {
        if (state is u_2) {
            state.v.j().c(false)
        }
        (payload as h.i_2).j?.b(state, closeAll)
    }

    override fun c(result: Any?) {
        (payload as MethodChannel.Result).success(result)
    }

    /**
     * Always reports the fixed error code "sqlite_error", passing message and details through.
     */
    override fun d(details: Any?, message: String?) {
        (payload as MethodChannel.Result).error("sqlite_error", message, details)
    }

    override fun e(value: Int) {}

    /**
     * The transform is wrapped before delegation, so the payload never receives the raw block.
     */
    override suspend fun f(transform: (Any?, Any?) -> Any?): Any? =
        (payload as f0.g_2).f(i0.c_2(transform, null, 0))

    /**
     * Returns false for the payload's own h state, and also when no next handler exists.
     */
    override fun g(state: g.j_2?): Boolean {
        val queue = payload as h.i_2
        return when {
            state === queue.h -> false
            else -> queue.j?.g(state) ?: false
        }
    }

    override fun h(value: Int) {}

    override fun i(): Flow<Any?> =
        (payload as f0.g_2).i()

    /**
     * Kind 7 runs the stored block itself; every other kind wraps the collector with r_2 and
     * delegates.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            7 -> {
                // Runs the stored block against a collector bound to the current context.
                val safeCollector = j5.k_2(collector, coroutineContext)
                try {
                    suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                        (payload as (Any?, Any?) -> Any?)(safeCollector, continuation)
                    }
                } finally {
                    // Runs in finally, so the bound collector is released even when the block
                    // throws.
                    safeCollector.o()
                }
            }
            else -> {
                (payload as Flow<Any?>).collect(r_2(collector, 1))
            }
        }
    }

    /**
     * Posts the gzip-compressed JSON encoding of the request body and turns the outcome into a
     * status result. Connection and encoding failures become 500 or 400 instead of exceptions, but
     * failures while reading the response still propagate.
     */
    @Throws(IOException::class)
    fun performRequest(request: c2.b_2): n1.b_2 {
        val backend = payload as n1.c_2
        val url = request.h as URL
        x9.a("CctTransportBackend", "Making request to: %s", url)
        val connection = url.openConnection() as HttpURLConnection
        // Connect timeout is a fixed 30 000 ms; the read timeout comes from the backend.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.g
        connection.doOutput = true
        // Redirects are not followed here, so 301, 302 and 307 reach the caller with their
        // Location.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/2.3.3 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        // The API key header is sent only when the request carries a key.
        val apiKey = request.g as String?
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The gzip stream is closed before the connection stream, which finishes the
            // compressed data before the response is read.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val encoderSource = backend.a
                    val body = request.i as o1.i_2
                    val writer = BufferedWriter(OutputStreamWriter(stream))
                    val config = encoderSource.g as y2.d
                    val encoder = y2.e_2(writer, config.f, config.g, config.h, config.i)
                    encoder.e(body)
                    encoder.g()
                    // Flushes the buffered writer before the gzip stream closes; otherwise
                    // buffered text would never be compressed.
                    encoder.b.flush()
                }
            }
        } catch (e: ConnectException) {
            // ConnectException and UnknownHostException are caught before the general IOException
            // because both are subclasses of it; reversing the order would turn them into 400.
            android.util.Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return n1.b_2(500, null, 0L)
        } catch (e: UnknownHostException) {
            android.util.Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return n1.b_2(500, null, 0L)
        } catch (e: w2.b_2) {
            android.util.Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return n1.b_2(400, null, 0L)
        } catch (e: IOException) {
            android.util.Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return n1.b_2(400, null, 0L)
        }
        // Read outside the try, so an IOException here propagates to the caller as declared.
        val responseCode = connection.responseCode
        android.util.Log.i("TransportRuntime." + "CctTransportBackend", androidx.datastore.preferences.protobuf.f_2.j("Status Code: ", responseCode))
        android.util.Log.i("TransportRuntime." + "CctTransportBackend", "Content-Type: " + connection.getHeaderField("Content-Type"))
        android.util.Log.i("TransportRuntime." + "CctTransportBackend", "Content-Encoding: " + connection.getHeaderField("Content-Encoding"))
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            // The new URL is taken from Location; a missing header makes the URL constructor
            // throw.
            return n1.b_2(responseCode, URL(connection.getHeaderField("Location")), 0L)
        }
        if (responseCode != 200) {
            // Non-200 statuses carry no URL and a zero third value; the body is not read.
            return n1.b_2(responseCode, null, 0L)
        }
        val responseStream = connection.inputStream
        val entity = responseStream.use { input ->
            val inputStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) GZIPInputStream(input) else input
            inputStream.use { body ->
                o1.n_2.a(BufferedReader(InputStreamReader(body)))
            }
        }
        return n1.b_2(responseCode, null, entity.a)
    }

    /**
     * Synchronized so concurrent removals see a consistent deque; removing a call that is not
     * present is treated as a broken invariant.
     */
    @Synchronized
    fun removeInFlight(call: InFlightCall) {
        if (!(payload as ArrayDeque<Any?>).remove(call)) {
            throw AssertionError("Call wasn't in-flight!")
        }
    }

    fun findValueIgnoreCase(name: String): String? {
        val data = payload as Array<String>
        // Scans pairs from the last one backward, so with a duplicate name the later value wins:
        // for ["A","1","a","2"] and "A", index 2 matches and "2" is returned.
        for (i in data.size - 2 downTo 0 step 2) {
            if (name.equals(data[i], ignoreCase = true)) {
                return data[i + 1]
            }
        }
        return null
    }

    fun wrapKeyListener(listener: KeyListener?): KeyListener? {
        // NumberKeyListener and l0.e_2 instances pass through unchanged, null stays null, and any
        // other listener is wrapped in l0.e_2.
        return if (listener is NumberKeyListener) {
            listener
        } else if (listener is l0.e_2) {
            listener
        } else {
            listener?.let { if (it is NumberKeyListener) it else l0.e_2(it) }
        }
    }

    fun keyAt(i: Int): String? {
        // Pair index i maps to element 2i, and valueAt uses 2i+1; for i = 1 these are elements 2
        // and 3.
        return (payload as Array<String>)[i * 2]
    }

    fun newBuilder(): n0.k_2 {
        val builder = n0.k_2(1)
        // Copies the flat array in order, so the result keeps the name/value alternation.
        Collections.addAll(builder.a, *(payload as Array<String>))
        return builder
    }

    fun savePendingSettings(pending: Boolean, wifiOnly: Boolean) {
        // commit writes synchronously and returns false on failure, which is turned into a
        // PackException tagged "storage".
        if (!(payload as SharedPreferences).edit()
                .putBoolean("pending", pending)
                .putBoolean("wifiOnly", wifiOnly)
                .commit()) {
            throw PackException("storage", "语言包下载选择保存失败")
        }
    }

    fun setEnabled(enabled: Boolean) {
        (((payload as MultiTypeWrapper).payload as a2.b_2).h as l0.h_2).apply {
            if (this.h == enabled) return
            val callback = g
            if (callback != null) {
                val emojiCompat = j0.j_2.a()
                ja.a(callback, "initCallback cannot be null")
                val lock = emojiCompat.a
                // The removal is done under the write lock of the shared object's lock, and the
                // finally releases it even if remove throws.
                lock.writeLock().lock()
                try {
                    emojiCompat.b.remove(callback)
                } finally {
                    lock.writeLock().unlock()
                }
            }
            h = enabled
            if (enabled) l0.h_2.a(f, j0.j_2.a().b())
        }
    }

    override fun toString(): String {
        // Only kind 27 prints its pairs, one "name: value" line each; other kinds use the default
        // text.
        if (kind != 27) return super.toString()
        val builder = StringBuilder()
        val count = size()
        for (i in 0 until count) {
            builder.append(keyAt(i)).append(": ").append(valueAt(i)).append("\n")
        }
        return builder.toString()
    }

    /**
     * Integer division drops a trailing unpaired element; an array of 5 entries gives 2.
     */
    fun size(): Int = (payload as Array<String>).size / 2

    /**
     * Always returns a map with "status" and "requestedHz", and pushes the effective rate to
     * k1.e_2.f even after a failure.
     */
    fun buildRefreshStatus(requestId: Long, frameRate: Double, scale: Double, active: Boolean, retire: Boolean): HashMap<String, Any> {
        val controller = payload as RefreshRateController
        val map = HashMap<String, Any>()
        try {
            if (retire) {
                // A retire request acknowledges with success and skips every staleness check.
                controller.onRequestAcknowledged(requestId, true)
                map["status"] = "retired"
            } else {
                // Ids that are not positive, not above latestRequestId, or below pendingRequestId
                // are stale. With latest 5 and pending 8, id 7 is stale, id 8 continues, and id 9
                // resets first.
                val s = if (requestId <= 0L || requestId <= controller.latestRequestId) {
                    "stale"
                } else if (requestId < controller.pendingRequestId) {
                    "stale"
                } else {
                    // A newer id restores the preferred mode and clears the rate before the new
                    // values are checked.
                    if (requestId != controller.pendingRequestId) {
                        controller.restorePreferredMode()
                        controller.pendingRequestId = requestId
                        controller.requestedRate = 0.0
                    }
                    // Frame rate must be finite and within 1 to 240 and scale within 1 to 3;
                    // otherwise the rate is cleared and the mode restored.
                    if (!active || !frameRate.isFinite() || frameRate < 1.0 || frameRate > 240.0 || !scale.isFinite() || scale < 1.0 || scale > 3.0) {
                        controller.requestedRate = 0.0
                        controller.restorePreferredMode()
                        "restored"
                    } else {
                        // The requested rate is the product, for example 60 × 2 = 120, and the
                        // status is whatever applyBestRefreshRate returns.
                        controller.requestedRate = frameRate * scale
                        controller.applyBestRefreshRate()
                    }
                }
                map["status"] = s
            }
        } catch (e: RuntimeException) {
            // A RuntimeException anywhere above acknowledges failure, ignores any error from that
            // acknowledgement, and reports "unavailable".
            try {
                controller.onRequestAcknowledged(requestId, false)
            } catch (ignored: RuntimeException) {
            }
            map["status"] = "unavailable"
        }
        // Reports the applied rate only while the controller is overridden, otherwise 0.0.
        map["requestedHz"] = (if (controller.overridden) controller.appliedRefreshRate.toDouble() else 0.0)
        // 0.0 is pushed unless the controller is both overridden and enabled.
        k1.e_2.f((if (controller.overridden && controller.enabled) controller.requestedRate else 0.0).toFloat())
        return map
    }

    fun valueAt(i: Int): String? {
        return (payload as Array<String>)[i * 2 + 1]
    }

    @Throws(b3.a_2::class)
    fun buildModelDownloads(context: Context, model: k3.b_2): ArrayList<f3.j_2> {
        val client = payload as c2.b_2
        val modelName = l3.d.b(model.c)
        val metadataJson = try {
            // The "\A" delimiter makes the whole resource a single token, so next() returns the
            // full text.
            context.resources.openRawResource(R.raw.translate_models_metadata).use { stream ->
                Scanner(stream).useDelimiter("\\A").next()
            }
        } catch (e: Resources.NotFoundException) {
            client.Q(lf.METADATA_FILE_UNAVAILABLE, bc.ON_DEVICE_TRANSLATOR_DOWNLOAD)
            throw b3.a_2("Translate metadata could not be located.", 13, e)
        } catch (e: IOException) {
            client.Q(lf.METADATA_FILE_UNAVAILABLE, bc.ON_DEVICE_TRANSLATOR_DOWNLOAD)
            throw b3.a_2("Translate metadata could not be located.", 13, e)
        }
        val metadata = try {
            g9.b(metadataJson).a()
        } catch (e: p2.i0_2) {
            client.Q(lf.METADATA_JSON_INVALID, bc.ON_DEVICE_TRANSLATOR_DOWNLOAD)
            throw b3.a_2("Translate metadata could not be parsed.", 13, e)
        }
        val packages = metadata.f
        val highPackages = packages.get("PKG_HIGH") as g0
        val lowPackages = packages.get("PKG_LOW") as g0
        // The model must appear under PKG_HIGH or PKG_LOW.
        if (!highPackages.f.containsKey(modelName) && !lowPackages.f.containsKey(modelName)) {
            client.Q(lf.METADATA_ENTRY_NOT_FOUND, bc.ON_DEVICE_TRANSLATOR_DOWNLOAD)
            throw b3.a_2("Could not locate the model metadata.", 13)
        }
        // PKG_HIGH wins when both contain the model. A missing or mistyped HASH surfaces as one of
        // the three caught exceptions, and all three are reported alike.
        val hash = try {
            ((if (highPackages.f.containsKey(modelName)) highPackages.f.get(modelName) else lowPackages.f.get(modelName)) as p2.d0_2).a().b("HASH").d()
        } catch (e: IllegalStateException) {
            client.Q(lf.METADATA_HASH_NOT_FOUND, bc.ON_DEVICE_TRANSLATOR_DOWNLOAD)
            throw b3.a_2("Could not locate model's hash.", 13, e)
        } catch (e: NullPointerException) {
            client.Q(lf.METADATA_HASH_NOT_FOUND, bc.ON_DEVICE_TRANSLATOR_DOWNLOAD)
            throw b3.a_2("Could not locate model's hash.", 13, e)
        } catch (e: ClassCastException) {
            client.Q(lf.METADATA_HASH_NOT_FOUND, bc.ON_DEVICE_TRANSLATOR_DOWNLOAD)
            throw b3.a_2("Could not locate model's hash.", 13, e)
        }
        // Holds exactly two entries: a primary and a fallback location for the same archive.
        val arrayList = ArrayList<f3.j_2>(2)
        k3.b_2.d_2
        val uri = Uri.parse("https://redirector.gvt1.com/edgedl/translate/offline/v5/high/r29/$modelName.zip")
        // Both entries share the same id and hash, so either download can be checked against one
        // value.
        arrayList.add(f3.j_2("COM.GOOGLE.BASE_TRANSLATE:" + modelName, uri, hash))
        val fallbackUri = Uri.parse("https://dl.google.com/translate/offline/v5/high/r29/$modelName.zip")
        arrayList.add(f3.j_2("COM.GOOGLE.BASE_TRANSLATE:" + modelName, fallbackUri, hash))
        return arrayList
    }

    companion object {
        @JvmStatic
        fun toDisplayModeInfo(mode: Display.Mode): DisplayModeInfo {
            return DisplayModeInfo(mode.modeId, mode.physicalWidth, mode.physicalHeight, mode.refreshRate)
        }

        @JvmStatic
        fun isDialChar(c: Int): Boolean {
            // Accepts ASCII digits '0' to '9' plus '#' and '*'.
            return c in 48..57 || c == '#'.code || c == '*'.code
        }
    }
}
