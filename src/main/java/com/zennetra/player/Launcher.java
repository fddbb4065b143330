/*
 * The start: builds MainActivity on Robolectric's Android (create, start, resume), so that the
 * engine stand-in is created and configureFlutterEngine runs, then plays the Dart side. main
 * takes method calls as triples of channel, method and JSON arguments, sends each through the
 * engine's messenger and prints its reply. Tests use start, send and listen the same way.
 */
package com.zennetra.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Launcher {
  private static final String CALLS = "zennetra.launcher.calls";

  /** One reply: a value, an error's code and message, or not implemented. */
  public static final class Reply {
    public boolean implemented;
    public boolean success;
    public Object value;
    public String code;
    public String message;

    @Override
    public String toString() {
      if (!implemented) return "not implemented";
      return success ? "success " + value : "error " + code + ": " + message;
    }
  }

  public static void main(String[] args) {
    if (args.length == 0 || args.length % 3 != 0) {
      System.err.println("usage: Launcher CHANNEL METHOD JSON [CHANNEL METHOD JSON ...]");
      System.exit(2);
    }
    System.setProperty(CALLS, String.join("\u0000", args));
    Result result = JUnitCore.runClasses(Launcher.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws JSONException {
    String[] args = System.getProperty(CALLS, "").split("\u0000");
    if (args.length < 3) return;
    MainActivity activity = start();
    for (int i = 0; i + 2 < args.length; i += 3) {
      Object arguments = fromJson(new JSONTokener(args[i + 2]).nextValue());
      System.out.println(args[i] + " " + args[i + 1] + " -> "
          + send(activity, args[i], args[i + 1], arguments));
    }
  }

  /** Builds MainActivity as Android would start it. */
  public static MainActivity start() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /** Sends one call from the Dart side and waits for its reply. */
  public static Reply send(MainActivity activity, String channel, String method, Object arguments) {
    ByteBuffer message = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments));
    ByteBuffer[] answer = new ByteBuffer[1];
    boolean[] answered = new boolean[1];
    activity.engine.messenger.handleMessageFromDart(channel, message, reply -> {
      answer[0] = reply;
      answered[0] = true;
    });
    for (int i = 0; i < 500 && !answered[0]; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (!answered[0]) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
    Reply reply = new Reply();
    if (answer[0] == null) return reply;
    reply.implemented = true;
    List<Object> envelope = StandardMethodCodec.INSTANCE.decodeEnvelope(answer[0]);
    reply.success = Integer.valueOf(0).equals(envelope.get(0));
    if (reply.success) {
      reply.value = envelope.get(1);
    } else {
      reply.code = (String) envelope.get(1);
      reply.message = (String) envelope.get(2);
    }
    return reply;
  }

  /** Records the calls that the app sends to the Dart side on channel, answering each with null. */
  public static List<MethodCall> listen(MainActivity activity, String channel) {
    List<MethodCall> calls = Collections.synchronizedList(new ArrayList<>());
    activity.engine.messenger.setDartHandler(channel, (message, reply) -> {
      calls.add(StandardMethodCodec.INSTANCE.decodeMethodCall(message));
      reply.reply(StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(null));
    });
    return calls;
  }

  private static Object fromJson(Object json) throws JSONException {
    if (json instanceof JSONObject) {
      JSONObject object = (JSONObject) json;
      Map<String, Object> map = new TreeMap<>();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, fromJson(object.get(key)));
      }
      return map;
    }
    if (json instanceof JSONArray) {
      JSONArray array = (JSONArray) json;
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        list.add(fromJson(array.get(i)));
      }
      return list;
    }
    return json == JSONObject.NULL ? null : json;
  }
}
