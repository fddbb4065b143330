/*
 * Combines three roles behind untyped Object fields, and the constructor used decides which
 * methods can work. The activity constructor registers an offline-translation event channel and
 * keeps the application Context that putNetworkState reads. The no-argument constructor builds a
 * serial executor: enqueue, promoteNext and runOn share the deque and the executed flag under the
 * client lock. The NetClient constructor builds a one-shot HTTP call that execute runs through
 * getResponseWithInterceptorChain. Static helpers lazily create a LanguagePackManager singleton,
 * adapt a PendingTask to a CompletableFuture, and turn an exception's root cause into a channel
 * error reply.
 */
package app.diagnostics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import app.common.PayloadHolder;
import app.compat.LanguagePackSource;
import app.concurrent.DirectExecutor;
import app.core.QueuedTask;
import app.dispatch.MultiTypeWrapper;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import app.flutter.KeyEventChannelHandler;
import app.net.ContentType;
import app.net.NetClient;
import app.net.NetRequest;
import app.net.NetRequestBuilder;
import app.net.NetResponse;
import app.net.NetUrl;
import app.net.NetUrlBuilder;
import app.net.RouteInfo;
import app.net.engine.RequestEngine;
import app.net.engine.RouteFailure;
import app.net.engine.StreamLease;
import app.net.pool.PooledConnection;
import app.services.ServiceHub;
import app.support.RunnableAdapter;
import app.tasks.CancelListenerEntry;
import app.tasks.PendingTask;
import app.tasks.TaskDefaults;
import app.util.RequestMethods;

import com.zennetra.player.MainActivity;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import io.flutter.plugin.common.MethodChannel;

public final class OfflineTranslator implements InFlightCall {
    public OfflineTranslator(MainActivity activity, FlutterPluginBinding binding) {
        // In the channel role the shared handler field holds a main-looper Handler, and client
        // holds the application Context rather than the activity.
        handler = new Handler(Looper.getMainLooper());
        client = activity.getApplicationContext();
        MethodChannel eventChannel = new MethodChannel(binding.engine.messenger, "zennetra/offline_translation");
        pendingQueue = eventChannel;
        // Incoming channel calls are routed to this instance through KeyEventChannelHandler.
        eventChannel.setMethodCallHandler(new KeyEventChannelHandler(6, this));
    }

    /**
     * Created once by getInstance and shared process-wide after that.
     */
    public static LanguagePackManager instance;
    /**
     * Holds the MethodChannel, the ArrayDeque of QueuedTask items, or the NetRequest, depending on
     * the constructor; each method casts it to the type its role needs.
     */
    public final Object pendingQueue;
    /**
     * Holds a main-thread Handler, an AtomicReference, or the current RequestEngine;
     * getResponseWithInterceptorChain replaces the engine on every retry and follow-up.
     */
    public Object handler;

    /**
     * For an HTTP call it is set once, so a second execute fails; for the serial executor it is
     * true while a task is running or being handed off.
     */
    public boolean executed;
    /**
     * Holds the application Context, the serial executor's monitor, or the NetClient; enqueue and
     * promoteNext synchronize on it.
     */
    public final Object client;

    /**
     * Serial-executor form: the plain Object serves only as a lock, and executed starts false, so
     * the first enqueue runs at once.
     */
    public OfflineTranslator() {
        this.client = new Object();
        this.pendingQueue = new ArrayDeque();
        this.handler = new AtomicReference();
    }

    /**
     * HTTP-call form: handler stays null until getResponseWithInterceptorChain creates the first
     * RequestEngine.
     */
    public OfflineTranslator(NetClient netClient, NetRequest request) {
        this.client = netClient;
        this.pendingQueue = request;
    }

    /**
     * The manager is built once under the class lock; later calls ignore their Context argument
     * and return the same instance.
     */
    public static synchronized LanguagePackManager getInstance(Context context) {
        if (instance == null) {
            ServiceHub.start(context.getApplicationContext());
            SharedPreferences preferences = context.getSharedPreferences("zennetra.offline_translation", Context.MODE_PRIVATE);
            LanguagePackSource modelSource = new LanguagePackSource(23);
            MultiTypeWrapper preferenceStore = new MultiTypeWrapper(24, preferences);
            instance = new LanguagePackManager(modelSource, preferenceStore);
        }
        return instance;
    }

    /**
     * Success, failure and cancellation each get a FutureCallback on the same future and run on
     * TaskDefaults.executor; the cancel entry is pushed straight onto listenerQueue, and
     * flushIfComplete is called only after all three are registered.
     */
    public static CompletableFuture toCompletableFuture(PendingTask result) {
        CompletableFuture future = new CompletableFuture();
        FutureCallback successCallback = new FutureCallback(future);
        // Throws NullPointerException for a null task before any listener is attached.
        result.getClass();
        DirectExecutor executor = TaskDefaults.executor;
        result.addSuccessListener(executor, successCallback);
        FutureCallback failureCallback = new FutureCallback(future);
        result.addFailureListener(executor, failureCallback);
        FutureCallback cancelCallback = new FutureCallback(future);
        CancelListenerEntry cancelListener = new CancelListenerEntry((Executor) executor, cancelCallback);
        result.listenerQueue.enqueue(cancelListener);
        result.flushIfComplete();
        return future;
    }
    
    /**
     * Follows the cause chain to its deepest throwable, so a wrapped PackException still supplies
     * its own code and message; for example, a CompletionException wrapping PackException("busy",
     * msg) replies error("busy", msg, null), while any other root cause gets the code translation.
     */
    public static void reportError(Throwable throwable, MethodChannel.Result result) {
        Throwable cause = throwable;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }

        if (cause instanceof PackException) {
            PackException packError = (PackException) cause;
            result.error(packError.code, packError.getMessage(), null);
        } else {
            result.error("translation", "离线翻译操作失败，请检查语言包后重试", null);
        }
    }    

    /**
     * The call is marked executed under its own lock before the dispatcher is touched, so a second
     * call throws even while the first is still running; the finally block removes the call from
     * the dispatcher whether the chain returns or throws.
     */
    public NetResponse execute() throws IOException {
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Already Executed");
            }

            executed = true;
        }

        try {
            MultiTypeWrapper eventSubscription = ((NetClient) client).dispatcher;
            // The dispatcher's payload deque is shared with other calls, so additions are made
            // under the dispatcher's lock.
            synchronized (eventSubscription) {
                ((ArrayDeque) eventSubscription.payload).add(this);
            }

            return getResponseWithInterceptorChain();
        } finally {
            ((NetClient) client).dispatcher.removeInFlight(this);
        }
    }

    /**
     * Sends the request, retrying recoverable failures and following redirects up to 20 times.
     */
    public NetResponse getResponseWithInterceptorChain() throws IOException {
        NetRequest pendingRequest = (NetRequest) pendingQueue;
        NetClient deduplicatingClient = (NetClient) client;
        if (deduplicatingClient.interceptors.size() > 0) {
            // Registered interceptors are not supported: the cast to the interceptor type always fails.
            deduplicatingClient.interceptors.get(0).getClass();
            throw new ClassCastException();
        }

        // When a body exists, its framing headers are recomputed from it: a known length replaces
        // Transfer-Encoding, and a length of -1 means unknown and switches to chunked; a 12-byte
        // body, for example, gets Content-Length: 12.
        PayloadHolder body = pendingRequest.body;
        if (body != null) {
            NetRequestBuilder builder = pendingRequest.newBuilder();

            ContentType contentType = (ContentType) body.contentType;
            if (contentType != null) {
                builder.header("Content-Type", contentType.text);
            }

            long contentLength = body.contentLength;
            if (contentLength != -1L) {
                builder.header("Content-Length", Long.toString(contentLength));
                builder.removeHeader("Transfer-Encoding");
            } else {
                builder.header("Transfer-Encoding", "chunked");
                builder.removeHeader("Content-Length");
            }

            pendingRequest = builder.build();
        }

        // The first engine starts with no reused stream lease and no prior response.
        handler = new RequestEngine((NetClient) client, pendingRequest, null, null);
        int i = 0;
        while (true) {
            // Stays true only when send or read throws and no recovery engine is found, so the
            // finally block releases the stream only when the exception propagates.
            boolean releaseConnection = true;
            try {
                ((RequestEngine) handler).send();
                ((RequestEngine) handler).read();
                releaseConnection = false;
            } catch (RouteFailure e) {
                // A route failure is retried through retryAfter with its last recorded error; if
                // no recovery engine is possible, that error is thrown instead of the wrapper.
                RequestEngine intercept = ((RequestEngine) handler).retryAfter(e.lastError);
                if (intercept == null) {
                    throw e.lastError;
                }

                releaseConnection = false;
                handler = intercept;
                continue;
            } catch (IOException e) {
                // Other I/O errors are handled the same way; a recovery engine replaces handler
                // and the loop sends again without counting toward the follow-up limit.
                RequestEngine intercept = ((RequestEngine) handler).retryAfter(e);
                if (intercept == null) {
                    throw e;
                }

                releaseConnection = false;
                handler = intercept;
                continue;
            } finally {
                if (releaseConnection) {
                    ((RequestEngine) handler).close().release(false, true, false);
                }
            }

            // Read has completed by this point, so a missing userResponse is treated as an illegal
            // state.
            RequestEngine responseHandler = (RequestEngine) handler;
            NetResponse response = responseHandler.userResponse;
            if (response == null) {
                throw new IllegalStateException();
            }

            NetClient client2 = responseHandler.client;
            NetRequest userRequest = responseHandler.userRequest;
            StreamLease fallbackSession = responseHandler.streamLease;
            PooledConnection nextRequest;
            // The connection reference is read under the lease's lock; its route supplies the
            // proxy that is checked for a 407.
            synchronized (fallbackSession) {
                nextRequest = fallbackSession.connection;
            }

            RouteInfo userTypedValue = null;
            if (nextRequest != null) {
                userTypedValue = nextRequest.route;
            }

            int code = responseHandler.userResponse.code;
            String method = userRequest.method;
            NetUrl url = userRequest.url;
            NetRequest followUpRequest = null;
            // Breaking out of this block leaves followUpRequest null, which ends the loop with the
            // current response.
            label102:
            {
                // 307 and 308 are followed only for GET and HEAD; 401 and 407 produce no follow-up
                // beyond a null check on the authenticator; 300 to 303 fall through to redirect
                // handling; any other code returns the response.
                if (code != 307 && code != 308) {
                    if (code == 401) {
                        client2.authenticator.getClass();
                        break label102;
                    }

                    if (code == 407) {
                        Proxy resolvedRequest;
                        if (userTypedValue != null) {
                            resolvedRequest = userTypedValue.proxy;
                        } else {
                            client2.getClass();
                            resolvedRequest = null;
                        }

                        // A 407 is accepted only when the route used an HTTP proxy; any other
                        // proxy type is reported as a protocol error.
                        if (resolvedRequest.type() != Proxy.Type.HTTP) {
                            throw new ProtocolException("Received HTTP_PROXY_AUTH (407) code while not using proxy");
                        }

                        client2.authenticator.getClass();
                        break label102;
                    }

                    switch (code) {
                        case 300:
                        case 301:
                        case 302:
                        case 303:
                            break;

                        default:
                            break label102;
                    }
                } else if (!method.equals("GET") && !method.equals("HEAD")) {
                    break label102;
                }

                // A redirect is built only when following is enabled, a Location header exists and
                // it resolves against the current URL; a parse result other than 1 discards it.
                if (client2.followRedirects) {
                    String location = responseHandler.userResponse.header("Location");
                    if (location != null) {
                        url.getClass();
                        NetUrlBuilder urlBuilder = new NetUrlBuilder();
                        if (urlBuilder.parse(url, location) != 1) {
                            urlBuilder = null;
                        }

                        NetUrl redirectUrl;
                        if (urlBuilder != null) {
                            redirectUrl = urlBuilder.build();
                        } else {
                            redirectUrl = null;
                        }

                        // A scheme change, for example http to https, is followed only when
                        // followSslRedirects is set.
                        if (redirectUrl != null && (redirectUrl.scheme.equals(url.scheme) || client2.followSslRedirects)) {
                            NetRequestBuilder usage = userRequest.newBuilder();
                            // For methods that may carry a body, PROPFIND keeps its method and
                            // others become GET, as a POST does after a 302; either way the body
                            // and its three framing headers are dropped.
                            if (RequestMethods.mayHaveBody(method)) {
                                if (method.equals("PROPFIND")) {
                                    usage.method(method, null);
                                } else {
                                    usage.method("GET", null);
                                }

                                usage.removeHeader("Transfer-Encoding");
                                usage.removeHeader("Content-Length");
                                usage.removeHeader("Content-Type");
                            }

                            // Authorization is removed when the redirect target would not reuse
                            // the current connection.
                            if (!responseHandler.reusesConnection(redirectUrl)) {
                                usage.removeHeader("Authorization");
                            }

                            usage.url = redirectUrl;
                            followUpRequest = usage.build();
                        }
                    }
                }
            }

            // With no follow-up, the stream lease is released and the response goes back to
            // execute.
            if (followUpRequest == null) {
                ((RequestEngine) handler).streamLease.release(false, true, false);
                return response;
            }

            // The finished engine is closed and the counter goes up; because i starts at 0, the
            // 21st follow-up exceeds 20, releases the lease and fails with "Too many follow-up
            // requests: 21".
            StreamLease closedLease = ((RequestEngine) handler).close();
            i++;
            if (i > 20) {
                closedLease.release(false, true, false);
                throw new ProtocolException("Too many follow-up requests: ".concat(String.valueOf(i)));
            }

            // The closed lease is handed on only when the follow-up URL can reuse the same
            // connection; otherwise it is released and the next engine starts fresh.
            boolean isSameConnection = ((RequestEngine) handler).reusesConnection(followUpRequest.url);
            StreamLease nextLease = closedLease;
            if (!isSameConnection) {
                closedLease.release(false, true, false);
                nextLease = null;
            }

            // The new engine also receives the previous response along with the follow-up request.
            handler = new RequestEngine((NetClient) client, followUpRequest, nextLease, response);
        }
    }

    /**
     * Writes a network label into the status map and, during a download, moves phase to a waiting
     * state when the network can't be used. Capability 16 is NET_CAPABILITY_VALIDATED and
     * transport 1 is TRANSPORT_WIFI. For example, phase downloading with wifiOnly true on
     * validated mobile data becomes waiting_wifi, and an unvalidated network becomes
     * waiting_network whatever wifiOnly holds.
     */
    public void putNetworkState(Map writeTextResponse) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ((Context) client).getSystemService("connectivity");
        NetworkCapabilities networkCapabilities;
        // A missing ConnectivityManager leaves capabilities null, which counts as unvalidated and
        // not on Wi-Fi.
        if (connectivityManager == null) {
            networkCapabilities = null;
        } else {
            networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        }

        boolean onWifi = false;
        boolean validated = networkCapabilities != null && networkCapabilities.hasCapability(16);
        if (networkCapabilities != null && networkCapabilities.hasTransport(1)) {
            onWifi = true;
        }

        String string;
        if (!validated) {
            string = "当前网络未确认可联网";
        } else if (onWifi) {
            string = "当前使用 Wi-Fi";
        } else {
            string = "当前使用其他网络";
        }

        writeTextResponse.put("network", string);
        // Phases other than downloading stay as they are; a missing or non-Boolean wifiOnly entry
        // counts as false.
        if ("downloading".equals(writeTextResponse.get("phase"))) {
            if (!validated) {
                writeTextResponse.put("phase", "waiting_network");
            } else if (Boolean.TRUE.equals(writeTextResponse.get("wifiOnly")) && !onWifi) {
                writeTextResponse.put("phase", "waiting_wifi");
            }
        }
    }

    /**
     * Runs tasks one at a time: while a task is active, new ones wait in the deque; otherwise
     * executed is set and the task starts at once, outside the lock.
     */
    public void enqueue(Executor executor, Runnable runnable) {
        synchronized (client) {
            if (executed) {
                ((ArrayDeque) pendingQueue).add(new QueuedTask(executor, runnable));
                return;
            }

            executed = true;
        }

        runOn(executor, runnable);
    }

    /**
     * Starts the next queued task, or clears executed when the deque is empty so the next enqueue
     * runs directly; the dequeued task starts outside the lock.
     */
    public void promoteNext() {
        QueuedTask nextRunnable;
        synchronized (client) {
            if (((ArrayDeque) pendingQueue).isEmpty()) {
                executed = false;
                return;
            }

            nextRunnable = (QueuedTask) ((ArrayDeque) pendingQueue).remove();
        }

        runOn(nextRunnable.executor, nextRunnable.runnable);
    }

    public void runOn(Executor executor, Runnable runnable) {
        // The task is wrapped in a RunnableAdapter that also holds this instance.
        Runnable loggedRunnable = new RunnableAdapter(this, runnable, 4, false);

        try {
            executor.execute(loggedRunnable);
        } catch (RejectedExecutionException exception) {
            promoteNext();
        }
    }    
}
