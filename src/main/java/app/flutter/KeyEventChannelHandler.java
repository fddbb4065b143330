/*
 * Serves several platform channels from one class, with channelType choosing the target of
 * onMethodCall. That target is a disc player bridge, a media-control owner check, a network and
 * battery sampler feeding a speed estimator, or an offline translator managing a language pack.
 * onMethodCall answers through the ReplyHandler: success, error for a coded error and
 * notImplemented for an unknown method. The run method matches a view against an array of
 * classes. reply reads a handled flag from a JSON reply and passes it to the ThreadRecord behind
 * another instance.
 */
package app.flutter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.util.Log;
import android.view.View;

import app.compat.ThreadRecord;
import app.compat.LanguagePackSource;

import com.zennetra.player.DiscBridge;

import java.util.HashMap;
import java.util.Map;

import app.diagnostics.MediaControlManager;
import app.diagnostics.PackStateMapper;
import app.diagnostics.PackException;
import app.diagnostics.LanguagePackManager;
import app.diagnostics.SpeedEstimator;
import app.diagnostics.TranslateFunction;
import app.diagnostics.FailureHandler;
import app.diagnostics.OfflineTranslator;

import org.json.JSONException;
import org.json.JSONObject;

import status.PlayerStatusBridge;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.util.ViewUtils;

/**
 * How payload is cast depends on the method called: run expects a Class array, onMethodCall one
 * of the bridge types picked by channelType, and reply another KeyEventChannelHandler.
 */
public final class KeyEventChannelHandler implements
        ViewUtils.ViewVisitor,
        BasicMessageChannel.Reply<Object>,
        MethodChannel.MethodCallHandler {

    // Selects which of the merged behaviours this instance performs
    public final int channelType;
    // Type-specific target of the selected behaviour
    public final Object payload;

    public KeyEventChannelHandler(int channelType, Object payload) {
        this.channelType = channelType;
        this.payload     = payload;
    }

    // Tells whether the view is an instance of one of the classes held in the payload
    @Override
    public boolean run(View view) {
        Class[] types = (Class[]) payload;
        boolean found = false;
        for (Class clazz : types) {
            if (clazz.isInstance(view)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Value 3 hands the call and reply straight to DiscBridge, and 4 and 5 switch on the method
     * name. Every other value, 0 included, is treated as the translator channel.
     */
    @Override
    public void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        switch (channelType) {
            case 3: {
                DiscBridge.dispatchRequest((DiscBridge) payload, call, result);
                break;
            }
            case 4: {
                MediaControlManager mc = (MediaControlManager) payload;
                Object ownerArg = call.argument("owner");
                String method = call.method;
                Number ownerId = (Number) ownerArg;
                // A missing owner fails the call with code "owner" before the method name is
                // checked, so even an unknown method gets this error rather than notImplemented().
                if (ownerId == null) {
                    result.error("owner", "\u7f3a\u5c11\u64ad\u653e\u63a7\u5236\u6807\u8bc6", null);
                } else if ("clear".equals(method)) {
                    // Owner ids only move forward, and a clear from an id below mc.owner is
                    // ignored but still answered with success. With mc.owner at 5, owner 4 changes
                    // nothing, while owner 5 or 6 stores the id and releases the controls.
                    if (ownerId.longValue() >= mc.owner) {
                        mc.owner = ownerId.longValue();
                        mc.release();
                    }
                    result.success(null);
                } else if ("state".equals(method)) {
                    try {
                        // State from a stale owner is dropped without an error, and this branch
                        // does not itself store the new id into mc.owner.
                        if (ownerId.longValue() >= mc.owner) {
                            // A missing or non-true interactive argument counts as false, since
                            // only Boolean.TRUE matches.
                            mc.update(
                                ownerId.longValue(),
                                (String) call.argument("title"),
                                (String) call.argument("mode"),
                                (Number) call.argument("position"),
                                (Number) call.argument("duration"),
                                (Number) call.argument("speed"),
                                Boolean.TRUE.equals(call.argument("interactive")));
                        }
                        result.success(null);
                    } catch (RuntimeException e) {
                        // Any runtime failure in the update, including a wrong argument type in
                        // the casts above, releases the controls before the media-control error is
                        // sent.
                        mc.release();
                        result.error("media-control", "\u65e0\u6cd5\u663e\u793a\u7cfb\u7edf\u5a92\u4f53\u63a7\u5236", null);
                    }
                } else {
                    result.notImplemented();
                }
                break;
            }
            case 5: {
                PlayerStatusBridge bridge = (PlayerStatusBridge) payload;
                SpeedEstimator estimator = (SpeedEstimator) bridge.speedEstimator;
                String method = call.method;
                // Reset clears the estimator's previous range and samples and forgets the last
                // network type, so the next sample cannot count as a network change.
                if (method.equals("reset")) {
                    estimator.previousStart = -1;
                    estimator.previousEnd = -1;
                    estimator.samples.clear();
                    bridge.lastReport = null;
                    result.success(null);
                } else if (method.equals("sample")) {
                    Context ctx = (Context) bridge.context;
                    // The snapshot is taken before the network check, so on a network change its
                    // rxBytesPerSecond is overwritten with null below.
                    Map<String, Object> sample = bridge.snapshot();
                    String network = "unknown";
                    try {
                        // No active network gives "disconnected" and missing capabilities leave
                        // "unknown". VPN is tested first, so a VPN over Wi-Fi reports "vpn", and
                        // unlisted transports give "connected".
                        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService("connectivity");
                        if (connectivity != null) {
                            Network activeNetwork = connectivity.getActiveNetwork();
                            NetworkCapabilities capabilities = activeNetwork == null
                                    ? null : connectivity.getNetworkCapabilities(activeNetwork);
                            if (activeNetwork == null) {
                                network = "disconnected";
                            } else if (capabilities != null) {
                                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                                    network = "vpn";
                                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    network = "wifi";
                                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                    network = "cellular";
                                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                    network = "ethernet";
                                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                                    network = "bluetooth";
                                } else {
                                    network = "connected";
                                }
                            }
                        }
                    } catch (RuntimeException e) {
                        // the network type stays "unknown"
                    }
                    String prev = (String) bridge.lastReport;
                    boolean changed = false;
                    // A change counts only when an earlier type is known and differs. Going from
                    // "wifi" to "cellular" resets the estimator and nulls this sample's rate, but
                    // the first sample after a reset, with lastReport null, never does.
                    if (prev != null && !prev.equals(network)) {
                        changed = true;
                    }
                    if (changed) {
                        estimator.previousStart = -1;
                        estimator.previousEnd = -1;
                        estimator.samples.clear();
                        sample.put("rxBytesPerSecond", null);
                    }
                    bridge.lastReport = network;
                    sample.put("network", network);
                    Integer battery = null;
                    Boolean charging = null;
                    try {
                        // Registering a null receiver for the sticky battery broadcast returns the
                        // last battery intent without keeping a registration.
                        Intent intent = ctx.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                        if (intent != null) {
                            int level = intent.getIntExtra("level", -1);
                            int scale = intent.getIntExtra("scale", -1);
                            // The percent is rounded from level over scale, so level 45 of scale
                            // 50 gives 90. A missing extra (-1), a zero scale or a level above the
                            // scale leaves it null.
                            battery = level >= 0 && scale > 0 && level <= scale
                                    ? Integer.valueOf((int) Math.round(level * 100.0 / scale)) : null;
                            try {
                                // Any status other than the four listed below, including the -1
                                // default, leaves charging null.
                                int status = intent.getIntExtra("status", -1);
                                charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                                        || status == BatteryManager.BATTERY_STATUS_FULL
                                        ? Boolean.TRUE : status == BatteryManager.BATTERY_STATUS_DISCHARGING
                                        || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING ? Boolean.FALSE : null;
                            } catch (RuntimeException e) {
                                // the charging state stays unknown
                            }
                        }
                    } catch (RuntimeException e) {
                        // the battery level stays unknown
                    }
                    // Both keys are always put, with null for unknown values, so the reply map
                    // keeps the same keys.
                    sample.put("batteryPercent", battery);
                    sample.put("charging", charging);
                    result.success(sample);
                } else if (method.equals("rate")) {
                    result.success(bridge.snapshot());
                } else {
                    result.notImplemented();
                }
                break;
            }
            default: {
                OfflineTranslator translator = (OfflineTranslator) payload;
                try {
                    // Synchronous errors here and in the cases below go to reportError, including
                    // the consent PackException and a null argument map. Failures inside the async
                    // chains reach FailureHandler instead.
                    LanguagePackManager manager = OfflineTranslator.getInstance((Context) translator.client);
                    switch (call.method) {
                        case "status": {
                            int generation;
                            // The generation is read under the manager's lock and handed to
                            // PackStateMapper, so the status chain carries the generation current
                            // when the request arrived.
                            synchronized (manager) {
                                generation = manager.generation;
                            }
                            LanguagePackSource.fetchStatus()
                                .thenApply(new PackStateMapper(manager, generation))
                                .thenApply(new TranslateFunction(0, translator))
                                .whenComplete(new FailureHandler(translator, result));
                            break;
                        }
                        case "download": {
                            Map<?, ?> args = (Map<?, ?>) call.arguments;
                            // userInitiated must be exactly true, while wifiOnly defaults to true
                            // and only an explicit false turns it off. A call with no wifiOnly key
                            // passes true to download.
                            boolean userInitiated = Boolean.TRUE.equals(args.get("userInitiated"));
                            boolean wifiOnly = !Boolean.FALSE.equals(args.get("wifiOnly"));
                            Map<String, Object> dl = null;
                            synchronized (manager) {
                                if (!userInitiated) {
                                    throw new PackException("consent", "\u8bf7\u70b9\u51fb\u4e0b\u8f7d\u8bed\u8a00\u5305");
                                }
                                // Here busyOrReady is true when any of downloading, deleting or
                                // ready is set, so download runs only when all three are false and
                                // a repeated request starts nothing new. status() is read under the
                                // same lock, so it reflects that choice.
                                boolean busyOrReady = manager.downloading || manager.deleting || manager.ready;
                                if (!busyOrReady) {
                                    manager.download(wifiOnly);
                                }
                                dl = manager.status();
                            }
                            translator.putNetworkState(dl);
                            result.success(dl);
                            break;
                        }
                        case "delete":
                            manager.prepare()
                                .thenApply(new TranslateFunction(0, translator))
                                .whenComplete(new FailureHandler(translator, result));
                            break;
                        case "translate":
                            Map<?, ?> args = (Map<?, ?>) call.arguments;
                            manager.translate((String) args.get("text"))
                                .whenComplete(new FailureHandler(translator, result));
                            break;
                        default:
                            result.notImplemented();
                    }
                } catch (Exception e) {
                    OfflineTranslator.reportError(e, result);
                }
                break;
            }
        }
    }

    /**
     * A null message, or JSON with no readable boolean "handled", leaves handled false, and
     * respond is still called after a JSON error.
     */
    @Override
    public void reply(Object message) {
        KeyEventChannelHandler owner = (KeyEventChannelHandler) payload;
        boolean handled = false;
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((ThreadRecord) owner.payload).respond(handled);
    }
}
