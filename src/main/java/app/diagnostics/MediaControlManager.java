/*
 * Mirrors playback reported over a platform channel into a system MediaSession and a media-style
 * notification. update creates or reuses the session for an owner id, pushes metadata and playback
 * state on every call, and reposts the notification only when a visible field changes. release
 * tears both down. Notification buttons fire package-scoped broadcasts to controlReceiver.
 * sendCommand sends commands back on the "zennetra/media-control" channel after checking them
 * against the current owner and playing flag.
 */
package app.diagnostics;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;
import com.zennetra.player.MainActivity;
import app.flutter.KeyEventChannelHandler;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import app.translation.EventReceiver;

import java.util.HashMap;

public final class MediaControlManager {
  public final EventReceiver controlReceiver;
  public final String controlAction;
  public final MainActivity activity;
  public final MethodChannel channel;
  public MediaSession mediaSession;
  public final NotificationManager notificationManager;
  /**
   * Stays -1 until the first update and is not reset by release; sendCommand drops any command
   * whose owner differs from this value.
   */
  public long owner = -1;
  /**
   * Values from the previous update call. The next call compares against them to decide whether
   * the metadata or the notification must be rebuilt, and release clears them.
   */
  public String title;
  public String state;
  public long duration;
  public boolean playing;

  public MediaControlManager(MainActivity activity, FlutterPluginBinding binding) {
    this.controlReceiver = new EventReceiver(2, this);
    this.activity = activity;
    // One action string, prefixed with the package name, that is shared by the receiver filter and
    // every broadcast built in createAction.
    controlAction = activity.getPackageName() + ".MEDIA_CONTROL";
    notificationManager = activity.getSystemService(NotificationManager.class);
    notificationManager.createNotificationChannel(
        new NotificationChannel("zennetra.playback", "映屿播放控制", NotificationManager.IMPORTANCE_LOW));
    // From API 33 a dynamic receiver must declare its export state, and RECEIVER_NOT_EXPORTED
    // limits it to this app. Older versions instead require senders to hold a package-specific
    // permission. The buttons' intents carry a zennetra-media URI, and a filter without that
    // scheme matches no intent that has data.
    IntentFilter controlFilter = new IntentFilter(controlAction);
    controlFilter.addDataScheme("zennetra-media");
    if (Build.VERSION.SDK_INT >= 33) {
      activity.registerReceiver(controlReceiver, controlFilter,
          Context.RECEIVER_NOT_EXPORTED);
    } else {
      String permission = activity.getPackageName() + ".INTERNAL_MEDIA_CONTROL";
      activity.registerReceiver(
          controlReceiver, controlFilter, permission, null);
    }
    channel = new MethodChannel(binding.engine.messenger, "zennetra/media-control");
    channel.setMethodCallHandler(new KeyEventChannelHandler(4, this));
  }

  public static void sendCommand(MediaControlManager manager, long owner, String command, long position) {
    // Commands are dropped when no session exists, when they name an earlier owner, or when
    // playing is false, except that "stop" is always let through. For example, owner 7 sending
    // "pause" after update moved to owner 8 is ignored.
    if (manager.mediaSession == null || manager.owner != owner
        || command == null || (!manager.playing && !"stop".equals(command))) return;
    HashMap<String, Object> event = new HashMap<>();
    event.put("owner", owner);
    event.put("command", command);
    event.put("position", position);
    manager.channel.invokeMethod("command", event, null);
  }

  public Notification.Action createAction(long owner, String control, String label, int icon) {
    // Each owner/control pair gets its own data URI. Intents that differ only in extras match the
    // same PendingIntent under request code 0 and overwrite each other, so the URI keeps the
    // buttons apart.
    Intent broadcastIntent = new Intent(controlAction)
        .setPackage(activity.getPackageName())
        .setData(Uri.parse("zennetra-media://" + owner + '/' + control))
        .putExtra("owner", owner)
        .putExtra("control", control);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0,
        broadcastIntent, PendingIntent.FLAG_IMMUTABLE);
    return new Notification.Action.Builder(Icon.createWithResource(activity, icon), label,
        pendingIntent).build();
  }

  /**
   * owner is left as is; with mediaSession null, sendCommand refuses every command until update
   * builds a new session.
   */
  public void release() {
    if (mediaSession != null) {
      mediaSession.release();
      mediaSession = null;
    }
    // Uses the same id 5710 that update posts under, so this removes that notification.
    notificationManager.cancel(5710);
    title = null;
    state = null;
    duration = 0;
    playing = false;
  }

  /**
   * title and state must be non-null because equals and the switch dereference them, and the three
   * Number arguments are unboxed without checks.
   */
  public void update(long owner, String title, String state, Number positionValue,
      Number durationValue, Number speedValue, boolean playing) {
    // A new owner first releases the old session and notification, so only one session exists at a
    // time and its SessionCallback is bound to the new owner. The main-looper Handler delivers its
    // callbacks on the UI thread.
    if (mediaSession == null || this.owner != owner) {
      release();
      this.owner = owner;
      mediaSession = new MediaSession(activity, "Zennetra");
      mediaSession.setCallback(new SessionCallback(this, owner),
          new Handler(Looper.getMainLooper()));
    }
    // A negative duration is clamped to 0, and 0 disables seeking. For example, durationValue -1
    // gives mediaDuration 0 and canSeek false, so ACTION_SEEK_TO is left out.
    long mediaDuration = Math.max(0, durationValue.longValue());
    boolean canSeek = mediaDuration > 0;
    // Computed before the fields are overwritten below. duration > 0 is the previous seekability,
    // so a length change alone does not repost the notification, but a flip between seekable and
    // not seekable does.
    boolean notificationChanged = !title.equals(this.title)
        || !state.equals(this.state) || this.playing != playing
        || canSeek != duration > 0;
    if (!title.equals(this.title) || mediaDuration != duration) {
      mediaSession.setMetadata(new MediaMetadata.Builder()
          .putString(MediaMetadata.METADATA_KEY_TITLE, title)
          .putLong(MediaMetadata.METADATA_KEY_DURATION, mediaDuration)
          .build());
    }
    this.title = title;
    this.state = state;
    duration = mediaDuration;
    this.playing = playing;
    // Only "playing" and "buffering" keep their own states; any other string maps to STATE_PAUSED.
    int backendState = switch (state) {
      case "playing" -> PlaybackState.STATE_PLAYING;
      case "buffering" -> PlaybackState.STATE_BUFFERING;
      default -> PlaybackState.STATE_PAUSED;
    };
    // When playing is false the session advertises only stop, which matches sendCommand letting
    // only "stop" through in that case.
    long actions = playing
        ? PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
            | PlaybackState.ACTION_STOP | (canSeek ? PlaybackState.ACTION_SEEK_TO : 0)
        : PlaybackState.ACTION_STOP;
    // Speed is reported as 0 unless the state is PLAYING, so a paused or buffering position does
    // not appear to advance.
    long position = Math.max(0, positionValue.longValue());
    mediaSession.setPlaybackState(new PlaybackState.Builder()
        .setActions(actions)
        .setState(backendState, position,
            backendState == PlaybackState.STATE_PLAYING ? speedValue.floatValue() : 0)
        .build());
    if (!mediaSession.isActive()) mediaSession.setActive(true);
    // Everything below reposts the notification, so calls that change only position, speed or
    // duration stop here.
    if (!notificationChanged) return;
    // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity forward instead of
    // stacking a new one.
    PendingIntent contentIntent = PendingIntent.getActivity(activity, 0,
        new Intent(activity, MainActivity.class).addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
        PendingIntent.FLAG_IMMUTABLE);
    mediaSession.setSessionActivity(contentIntent);
    Notification.Builder builder = new Notification.Builder(activity, "zennetra.playback")
        .setContentTitle(title)
        .setSmallIcon(android.R.drawable.ic_media_play)
        .setContentIntent(contentIntent)
        .setOnlyAlertOnce(true)
        .setVisibility(Notification.VISIBILITY_PRIVATE);
    Notification.MediaStyle style = new Notification.MediaStyle()
        .setMediaSession(mediaSession.getSessionToken());
    if (playing) {
      // Buffering counts as not paused, so the button offers pause; only STATE_PAUSED offers play.
      boolean pause = backendState != PlaybackState.STATE_PAUSED;
      builder.addAction(createAction(owner, pause ? "pause"
          : "play", pause ? "暂停" : "播放",
          pause ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play));
    }
    builder.addAction(createAction(owner, "stop", "停止",
        android.R.drawable.ic_menu_close_clear_cancel));
    // The indices follow addAction order. When playing, index 0 is play/pause and index 1 is stop;
    // otherwise stop is the only action, at index 0.
    style.setShowActionsInCompactView(playing ? new int[] {0, 1} : new int[] {0});
    notificationManager.notify(5710, builder.setStyle(style).build());
  }
}
