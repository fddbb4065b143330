/*
 * Plays one of several roles chosen by kind, with delegate holding the collaborator for that role.
 * Depending on the role, it writes length prefixes into a ByteWriter, forwards messaging calls to
 * a Sink, queues timing records as log tasks, builds stores and clients in get(), purges or
 * reschedules stored events in runTask(), and logs profile installer results. Methods cast
 * delegate without checking kind, so calling one on an instance built for another role fails with
 * a ClassCastException.
 */
package app.runtime;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.profileinstaller.ProfileInstallReceiver;

import app.buffer.ByteWriter;
import app.compat.TranslatorClient;
import app.context.ContextProvider;
import app.diagnostics.ResetHandler;
import app.engine.Sink;
import app.engine.StatsRecord;
import app.exec.LogTask;
import app.host.Host;
import app.image.DecodeOptions;
import app.image.HeaderListener;
import app.messaging.BufferSender;
import app.messaging.MessageHandler;
import app.messaging.QueueOptions;
import app.messaging.ReplyCallback;
import app.platform.Preferences;
import app.platform.SharedExecutor;
import app.provider.InstanceHolder;
import app.provider.MessageSender;
import app.scheduling.UploadScheduler;
import app.store.CursorReader;
import app.store.SchemaHelper;
import app.store.SqlEventStore;
import app.store.StoreConfig;
import app.support.Ticker;
import app.support.Token;
import app.tasks.CompletionEntry;
import app.tasks.PendingTask;
import app.tasks.ResultCallback;
import app.translation.DiscBridgeHolder;
import app.transport.BackendContext;
import app.work.TaskRunner;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObjectHolder implements MessageSender, TaskRunner, ResultCallback, ResetHandler, BufferSender {
    // Selects which role this instance plays.
    public final int kind;
    /**
     * Typed as Object and cast by each method to what its role needs; being public and not final,
     * it can be replaced after construction.
     */
    public Object delegate;

    /**
     * An IOException is logged and becomes a null return, so callers must check for null; the
     * HeaderListener is bound to this holder.
     */
    public Bitmap decodeImage(ByteBuffer byteBuffer, DecodeOptions options) {
        android.graphics.ImageDecoder.Source source = android.graphics.ImageDecoder.createSource(byteBuffer);
        try {
            return android.graphics.ImageDecoder.decodeBitmap(source, new HeaderListener(this));
        } catch (IOException e) {
            android.util.Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", e);
            return null;
        }
    }

    /**
     * Kind 1: scheduleTask casts delegate to DownloadService, which is built here with preferences
     * and a composite contributor that share one installation-id name.
     */
    public ObjectHolder(Context context) {
        this.kind = 1;
        this.delegate = new DownloadService(
            context,
            new Preferences(context),
            new CompositeContributor(context, ContributorOptions.builder("shared-installation-id").build()),
            "shared-installation-id"
        );
    }

    // Counts the chunks of chunkSize that the given number of items spans.
    public static int countChunks(int total, int chunkSize) {
        // cur counts items in the open chunk and drops back to 0 whenever it reaches chunkSize,
        // while chunkIndex counts chunks closed so far; for total 6 and chunkSize 3, a chunk
        // closes at the third and the sixth item, giving 2. A partly filled last chunk counts too,
        // so 4 items in chunks of 3 give 2.
        int cur = 0;
        int chunkIndex = 0;
        for (int i = 0; i < total; i++) {
            cur++;
            if (cur == chunkSize) {
                chunkIndex++;
                cur = 0;
            } else if (cur > chunkSize) {
                chunkIndex++;
                cur = 1;
            }
        }
        return cur > 0 ? chunkIndex + 1 : chunkIndex;
    }

    public ObjectHolder(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    // Writes the value into the prefix, continuing in 7-bit groups when it does not fit.
    public void writeLengthPrefix(int value, int prefixMask) {
        ByteWriter writer = (ByteWriter) this.delegate;
        // A value below prefixMask fits in one byte. Otherwise that byte is prefixMask itself, and
        // the excess follows low 7 bits first, with bit 128 set on every byte but the last; value
        // 300 with mask 31 writes 31, then 141 (13 with bit 128) and 2, since 300 - 31 = 269 = 2 *
        // 128 + 13.
        if (value < prefixMask) {
            writer.writeByte(value);
            return;
        }
        writer.writeByte(prefixMask);
        int remaining = value - prefixMask;
        while (remaining >= 128) {
            writer.writeByte((remaining & 127) | 128);
            remaining >>>= 7;
        }
        writer.writeByte(remaining);
    }

    /**
     * Each Async variant calls the same Sink method as its sibling, passing null for the reply
     * callback or queue token.
     */
    @Override
    public void sendBuffer(String channel, ByteBuffer byteBuffer, ReplyCallback reply) {
        ((Sink) this.delegate).sendBuffer(channel, byteBuffer, reply);
    }

    @Override
    public void sendBufferAsync(String channel, ByteBuffer byteBuffer) {
        ((Sink) this.delegate).sendBuffer(channel, byteBuffer, null);
    }

    @Override
    public void sendMessage(String channel, MessageHandler handler, Token queue) {
        ((Sink) this.delegate).sendMessage(channel, handler, queue);
    }

    @Override
    public void sendMessageAsync(String channel, MessageHandler handler) {
        ((Sink) this.delegate).sendMessage(channel, handler, null);
    }

    @Override
    public Token createResponse(QueueOptions options) {
        return ((Sink) this.delegate).createResponse(options);
    }

    /**
     * A zero startTime or endTime throws IllegalStateException before anything is built; the
     * finished StatsRecord goes into a LogEventBuilder's metrics and is queued on SharedExecutor
     * as a LogTask.
     */
    public void scheduleTask(ApiEvent event, TimedRecord record) {
        LogEventBuilder builder = new LogEventBuilder();
        long start = record.startTime;
        if (start == 0) throw new IllegalStateException();
        long end = record.endTime;
        if (end == 0) throw new IllegalStateException();
        StatsRecord stats = new StatsRecord(2);
        // Masking with Long.MAX_VALUE clears the sign bit, so an end earlier than start gives a
        // large positive duration instead of a negative one: end 5 and start 7 give 2^63 - 2.
        stats.duration = (end - start) & Long.MAX_VALUE;
        ValueList firstValues = record.firstValues;
        firstValues.frozen = true;
        stats.firstValues = ListUtil.fromArray(firstValues.size, firstValues.items);
        ValueList secondValues = record.secondValues;
        secondValues.frozen = true;
        stats.secondValues = ListUtil.fromArray(secondValues.size, secondValues.items);
        ValueList thirdValues = record.thirdValues;
        thirdValues.frozen = true;
        stats.thirdValues = ListUtil.fromArray(thirdValues.size, thirdValues.items);
        int code = record.code;
        // A code of 0 counts as unset and leaves the record's default code in place.
        if (code != 0) {
            stats.code = code;
        }
        builder.metrics = new MetricsPayload(stats);
        DiscBridgeHolder holder = new DiscBridgeHolder(builder);
        DownloadService service = (DownloadService) this.delegate;
        LogTask task = new LogTask(service, holder, event, "o:a:mlkit:1.0.0", 5, false);
        SharedExecutor.INSTANCE.execute(task);
    }

    /**
     * Leaves delegate null; it must be assigned through the public field before any method that
     * casts it is called.
     */
    public ObjectHolder(int kind, boolean unused) {
        this.kind = kind;
    }

    /**
     * Picks a default delegate by kind: 11 gets a SparseIntArray, 15 a PendingTask, 13 a nested
     * kind-15 holder, and any other kind a LinkedHashSet. The kind-13 nesting is what resetState
     * expects, since it reads delegate.delegate as a PendingTask.
     */
    public ObjectHolder(int kind) {
        this.kind = kind;
        if(kind == 11) {
            this.delegate = new SparseIntArray();
            return;
        }
        if(kind == 15) {
            this.delegate = new PendingTask();
            return;
        }
        if(kind == 13) {
            this.delegate = new ObjectHolder(15);
            return;
        }
        this.delegate = new LinkedHashSet();
    }

    /**
     * Builds a new object on each call. Kind 21 gets an SqlEventStore over the SchemaHelper from a
     * nested holder's get(), kind 5 a TranslatorClient, and any other kind a SchemaHelper at
     * version 4 for a ContextProvider's context.
     */
    @Override
    public Object get() {
        switch (this.kind) {
            case 21: {
                return new SqlEventStore(new Token(), new Ticker(), StoreConfig.DEFAULT, (SchemaHelper)((ObjectHolder)this.delegate).get());
            }

            case 5:
            {
                return new TranslatorClient((Context) ((InstanceHolder) this.delegate).instance, new Token(), new Ticker(), 23);
            }

            default:
            {
                Context context = (Context)((ContextProvider)this.delegate).get();
                List migrations = SchemaHelper.MIGRATIONS;
                return new SchemaHelper(4, context, "com.google.android.datatransport.events");
            }
        }
    }

    public ObjectHolder(Host host) {
        this.kind = 24;
        this.delegate = new CopyOnWriteArrayList();
        new HashMap();
    }

    @Override
    public Object runTask() {
        switch (this.kind) {
            case 17: {
                SqlEventStore store = (SqlEventStore)this.delegate;
                // The cutoff is now minus the retention window: with now at 10,000 ms and
                // retentionMs at 3,000, rows with timestamp_ms below 7,000 are deleted.
                long cutoff = store.clock.now() - store.config.retentionMs;
                SQLiteDatabase database = store.getDatabase();
                // If the delete throws, endTransaction in finally runs without the success mark,
                // so nothing is deleted and the exception propagates.
                database.beginTransaction();
                int deleted;
                try {
                    deleted = database.delete("events", "timestamp_ms < ?", new String[]{String.valueOf(cutoff)});
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }

                return deleted;
            }

            default: {
                EventRescheduler rescheduler = (EventRescheduler)this.delegate;
                SQLiteDatabase database = ((SqlEventStore)rescheduler.store).getDatabase();
                database.beginTransaction();
                List contexts;
                try {
                    // Joining with events keeps only contexts that still have stored events, and
                    // distinct returns each such context once, however many events it has.
                    String sql = "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id";
                    contexts = (List) SqlEventStore.readCursor(database.rawQuery(sql, new String[0]), CursorReader.CONTEXT_LIST);
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }

                // Scheduling runs after the transaction has ended; each context is passed with the
                // arguments 1 and false.
                Iterator iterator = contexts.iterator();
                while(iterator.hasNext()) {
                    Object item = iterator.next();
                    ((UploadScheduler)rescheduler.scheduler).schedule(((BackendContext)item), 1, false);
                }

                return null;
            }
        }
    }

    /**
     * Expects the kind-13 shape, a holder whose own delegate is a PendingTask, and sets that
     * task's result to null.
     */
    public void resetState() {
        ((PendingTask)((ObjectHolder)this.delegate).delegate).setResult(null);
    }

    @Override
    public void onCleared(Object result) {
        ((CompletionEntry)((ObjectHolder)this.delegate).delegate).listener.onComplete();
    }

    @Override
    public void onResultCode(int code, Object data) {
        // Codes with no case, such as 0 or 9, keep this empty string and are logged with an empty
        // message.
        String str = "";
        switch(code) {
            case 1: {
                str = "RESULT_INSTALL_SUCCESS";
                break;
            }
            case 2: {
                str = "RESULT_ALREADY_INSTALLED";
                break;
            }
            case 3: {
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            }
            case 4: {
                str = "RESULT_NOT_WRITABLE";
                break;
            }
            case 5: {
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            }
            case 6: {
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            }
            case 7: {
                str = "RESULT_IO_EXCEPTION";
                break;
            }
            case 8: {
                str = "RESULT_PARSE_EXCEPTION";
                break;
            }
            case 10: {
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            }
            case 11: {
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            }
        }

        // Codes 6, 7 and 8 are logged as errors with data cast to Throwable, so for them data must
        // be a Throwable or null; for every other code, data is not read.
        if(code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", str);
        }
        else {
            Log.e("ProfileInstaller", str, (Throwable) data);
        }

        ((ProfileInstallReceiver)this.delegate).setResultCode(code);
    }

    @Override
    public void onDiagnosticCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }
}
