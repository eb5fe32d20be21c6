/*
 * Bundles several unrelated callbacks into one class. The kind byte chooses the behaviour, and
 * owner and payload are cast to whatever each branch expects. call() deletes stored events by id
 * or records dropped-event counts. apply() loads a batch of stored events across priorities and
 * attaches their metadata. bindCompleter() starts asynchronous work and ties its result to the
 * given FutureCompleter: sandbox script evaluation, service binding, guarded executor work or a
 * package signature check. A task built with an owner or payload that does not match the method
 * invoked fails with a ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BackgroundTask implements FutureResolver, DatabaseFunction, GuardedWork, TaskCompleteListener {

    /**
     * Selects the branch in call() and bindCompleter(), while apply(), create() and onComplete()
     * ignore it. In bindCompleter any value other than 0, 1, 2, 3 and 8 runs the signature-check
     * branch.
     */
    public final byte kind;
    /**
     * Per-branch argument, depending on the method and kind: an id list, a count map, an
     * EventContext, a script, an Intent, work details or a signature config.
     */
    public final Object payload;
    /**
     * The object each branch acts on, cast at every use: an EventUploader, EventDatabase,
     * SandboxIsolate, Context, Executor, ComponentFactory or TaskTracker.
     */
    public final Object owner;

    public BackgroundTask(Object owner, Object payload, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * For kind 6, payload is an Iterable of event row ids, and rows are deleted from the
     * uploader's eventStore. For every other kind, payload is a HashMap from key to Integer count.
     * Returns null in both cases.
     */
    @Override
    public final Object call() {
        byte kind = this.kind;
        Object payload = this.payload;
        EventUploader uploader = (EventUploader) this.owner;
        switch (kind) {
            case 6:
                {
                    Iterable ids = (Iterable) payload;
                    EventDatabase store = (EventDatabase) uploader.eventStore;
                    // An empty id collection skips the statement entirely, so no DELETE is
                    // compiled or run.
                    if (ids.iterator().hasNext()) {
                        String sql = "DELETE FROM events WHERE _id in ".concat(EventDatabase.joinIds(ids));
                        store.getDatabase().compileStatement(sql).execute();
                    }
                    return null;
                }
            default:
                // Each map entry becomes one dropped-event record under its key with reason
                // INVALID_PAYLOD. An empty map records nothing.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) payload).entrySet()) {
                    EventDatabase counter = (EventDatabase) uploader.metricsCounter;
                    // The Integer count is widened to long for recordDropped, so every value must
                    // be a non-null Integer.
                    long count = ((Integer) entry.getValue()).intValue();
                    String key = (String) entry.getKey();
                    counter.recordDropped(count, DropReason.INVALID_PAYLOD, key);
                }
                return null;
        }
    }

    /**
     * Receives the open SQLiteDatabase as input, with owner as the EventDatabase and payload as
     * the requested EventContext. Returns up to config.batchSize StoredEvents, first those of the
     * requested priority and then other priorities, each enriched with its event_metadata rows.
     */
    @Override
    public final Object apply(Object input) {
        EventDatabase store = (EventDatabase) this.owner;
        EventContext context = (EventContext) this.payload;
        SQLiteDatabase database = (SQLiteDatabase) input;
        StoreSettings settings = store.config;
        // The requested priority is loaded first and may fill the whole batch on its own.
        ArrayList events = store.loadEvents(database, context, settings.batchSize);
        // Other priorities are visited in enum declaration order, each limited to the space still
        // left. Example: batchSize 10 with 7 events of the requested priority leaves 3 for the
        // next priority. If that load yields 3, remaining becomes 0 and the loop stops.
        for (EventPriority priority : EventPriority.values()) {
            if (priority != context.priority) {
                int remaining = settings.batchSize - events.size();
                if (remaining <= 0) {
                    break;
                }
                // The query context keeps the requested backend and extras and only swaps the
                // priority.
                EventContextBuilder builder = EventContext.builder();
                builder.setBackend(context.backend);
                if (priority == null) {
                    ErrorHelper.failNull("Null priority");
                    return null;
                }
                builder.priority = priority;
                builder.extras = context.extras;
                events.addAll(store.loadEvents(database, builder.build(), remaining));
            }
        }
        // Groups metadata by event id. Keys are boxed from long both here and in the lookup below,
        // so the Long keys match.
        HashMap metadataById = new HashMap<>();
        // Builds a selection such as event_id IN (4,9,12) from the loaded event ids, with commas
        // placed only between entries.
        StringBuilder selection = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            selection.append(((StoredEvent) events.get(i)).id);
            if (i < events.size() - 1) {
                selection.append(',');
            }
        }
        selection.append(')');
        String where = selection.toString();
        // Only event_id, name and value are read, so the getLong(0), getString(1) and getString(2)
        // indices below follow this column order.
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, where, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // The first row for an event creates its set, and later rows for the same event
                // add to it.
                Set entries = (Set) metadataById.get(eventId);
                if (entries == null) {
                    entries = new HashSet<>();
                    metadataById.put(eventId, entries);
                }
                entries.add(new MetadataEntry(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        // A ListIterator lets each enriched event replace the original in place, keeping batch
        // order.
        ListIterator iterator = events.listIterator();
        while (iterator.hasNext()) {
            StoredEvent event = (StoredEvent) iterator.next();
            long id = event.id;
            // Events without metadata rows are left untouched.
            if (metadataById.containsKey(id)) {
                EventRecordBuilder recordBuilder = event.record.toBuilder();
                for (MetadataEntry entry : (Set<MetadataEntry>) metadataById.get(id)) {
                    recordBuilder.addMetadata(entry.key, entry.value);
                }
                EventContext eventContext = event.context;
                EventRecord record = recordBuilder.build();
                // The StoredEvent is rebuilt with the same id and context and a record that
                // carries the added metadata entries.
                iterator.set(new StoredEvent(id, eventContext, record));
            }
        }
        return events;
    }

    /**
     * Starts the work chosen by kind and ties its outcome to completer. The return value differs
     * per branch: "evaluateJavascript Future" for kinds 0 and 1, "JavaScriptSandbox Future" for 2,
     * "setForegroundAsync" for 3, UnitValue.VALUE for 8 and an empty string otherwise.
     */
    @Override
    public final Object bindCompleter(FutureCompleter completer) {
        byte kind = this.kind;
        // Index into the test certificate candidates, used only by the default branch on non-user
        // builds.
        int fallbackIndex = 0;
        switch (kind) {
            // Kind 0 sends the script text to the sandbox isolate, and a callback built from the
            // isolate and the completer receives the outcome.
            case 0:
                {
                    SandboxIsolate isolate = (SandboxIsolate) this.owner;
                    String script = (String) this.payload;
                    EvaluationCallback callback = new EvaluationCallback(isolate, completer);
                    try {
                        if (false) {
                            throw (DeadObjectException) null;
                        }
                        ((IsolateServiceProxy) (IsolateService) isolate.isolateStub).evaluate(script, callback);
                        // The completer is recorded as pending under the isolate lock only after
                        // evaluate() returned without throwing. The break then leaves the switch
                        // for the shared return at the end.
                        synchronized (isolate.lock) {
                            ((Set) isolate.pendingCompleters).add(completer);
                            break;
                        }
                    } catch (DeadObjectException e) {
                        completer.fail(isolate.handleException(e).toException());
                        break;
                    } catch (RemoteException | RuntimeException e) {
                        Exception error = e;
                        isolate.handleException(error);
                        throw error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
                    }
                }
            // Kind 1 passes a byte script through a pipe. The isolate gets the read end as a file
            // descriptor, while a task on the sandbox service executor gets the script and the
            // write-side stream.
            case 1:
                {
                    SandboxIsolate isolate = (SandboxIsolate) this.owner;
                    byte[] script = (byte[]) this.payload;
                    FileEvaluationCallback callback = new FileEvaluationCallback(isolate, completer);
                    try {
                        Executor executor = ((SandboxSession) isolate.sandbox).service.executor;
                        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                        ParcelFileDescriptor readSide = pipe[0];
                        ParcelFileDescriptor writeSide = pipe[1];
                        // The AutoCloseOutputStream owns writeSide, so closing the stream closes
                        // that descriptor.
                        ParcelFileDescriptor.AutoCloseOutputStream stream = new ParcelFileDescriptor.AutoCloseOutputStream(writeSide);
                        try {
                            executor.execute(new SmbTask(script, stream, (byte) 23));
                        } catch (RejectedExecutionException e) {
                            try {
                                stream.close();
                            } catch (IOException ignored) {}
                            throw e;
                        }
                        // The descriptor covers bytes 0 to script.length of the read end.
                        // Try-with-resources closes it once evaluateFromFile returns or throws.
                        try (AssetFileDescriptor descriptor = new AssetFileDescriptor(readSide, 0L, script.length)) {
                            try {
                                if (false) {
                                    throw (DeadObjectException) null;
                                }
                                ((IsolateServiceProxy) (IsolateService) isolate.isolateStub).evaluateFromFile(descriptor, callback);
                                // As in kind 0, the completer is tracked as pending only after the
                                // call succeeded, and a dead service fails the completer instead
                                // of throwing.
                                synchronized (isolate.lock) {
                                    ((Set) isolate.pendingCompleters).add(completer);
                                }
                            } catch (DeadObjectException e) {
                                completer.fail(isolate.handleException(e).toException());
                            } catch (RemoteException | RuntimeException e) {
                                Exception error = e;
                                isolate.handleException(error);
                                throw error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
                            }
                        }
                        break;
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            // Kind 2 binds the sandbox service named by the Intent, and the static bindAvailable
            // flag admits one binding at a time.
            case 2:
                {
                    Context context = (Context) this.owner;
                    Intent intent = (Intent) this.payload;
                    SandboxServiceConnection connection = new SandboxServiceConnection(context, completer);
                    AtomicBoolean bindAvailable = SandboxLauncher.bindAvailable;
                    // compareAndSet(true, false) claims the flag atomically, so a second
                    // concurrent caller sees false and gets the already-bound failure.
                    if (bindAvailable.compareAndSet(true, false)) {
                        try {
                            // On success the flag stays claimed, and the connection, which was
                            // given the completer, is left to settle it.
                            if (context.bindService(intent, connection, -2147483647)) {
                                Executor executor = FileUtils.getMainExecutor(context);
                                SmbTask unbindTask = new SmbTask(context, connection, (byte) 11);
                                // When the future is cancelled, the unbind task built from the
                                // context and connection runs on the main executor. With no
                                // cancellation source, nothing is registered.
                                ListenableTask cancellation = completer.cancellation;
                                if (cancellation != null) {
                                    cancellation.addListener(unbindTask, executor);
                                }
                            } else {
                                // Even a refused bind is followed by unbindService. The flag is
                                // then released so a later bind may try again.
                                context.unbindService(connection);
                                bindAvailable.set(true);
                                completer.fail(new RuntimeException("bindService() returned false " + intent));
                            }
                        } catch (SecurityException e) {
                            // A SecurityException takes the same cleanup path as a refused bind
                            // and fails the completer with the exception itself.
                            context.unbindService(connection);
                            bindAvailable.set(true);
                            completer.fail(e);
                        }
                    } else {
                        completer.fail(new IllegalStateException("Binding to already bound service"));
                    }
                    return "JavaScriptSandbox Future";
                }
            // Kinds 3 and 8 run the payload work on the owner executor, guarded by a fresh cancel
            // flag.
            case 3:
                {
                    Executor executor = (Executor) this.owner;
                    ForegroundDetails details = (ForegroundDetails) this.payload;
                    AtomicBoolean cancelled = new AtomicBoolean(false);
                    // The flag setter is registered with SameThreadExecutor, so the flag flips
                    // synchronously on the thread that triggers cancellation.
                    CancelFlagSetter flagSetter = new CancelFlagSetter(cancelled, (byte) 0);
                    SameThreadExecutor direct = SameThreadExecutor.INSTANCE;
                    ListenableTask cancellation = completer.cancellation;
                    if (cancellation != null) {
                        cancellation.addListener(flagSetter, direct);
                    }
                    // GuardedRunnable receives the flag, the completer and the ForegroundDetails,
                    // and mode 3 selects its behaviour here.
                    executor.execute(new GuardedRunnable(cancelled, completer, details, (byte) 3));
                    return "setForegroundAsync";
                }
            // Works the same way as kind 3, but with a WorkAction payload, setter mode 1 and
            // runnable mode 10.
            case 8:
                {
                    Executor executor = (Executor) this.owner;
                    WorkAction action = (WorkAction) this.payload;
                    AtomicBoolean cancelled = new AtomicBoolean(false);
                    CancelFlagSetter flagSetter = new CancelFlagSetter(cancelled, (byte) 1);
                    SameThreadExecutor direct = SameThreadExecutor.INSTANCE;
                    ListenableTask cancellation = completer.cancellation;
                    if (cancellation != null) {
                        cancellation.addListener(flagSetter, direct);
                    }
                    executor.execute(new GuardedRunnable(cancelled, completer, action, (byte) 10));
                    return UnitValue.VALUE;
                }
            // Every other kind checks the app's package signature against a list of X.509
            // certificates. It completes with an empty string whenever the check cannot run.
            default:
                {
                    Context context = (Context) this.owner;
                    ads_mobile_sdk.SignatureConfig config = (ads_mobile_sdk.SignatureConfig) this.payload;
                    // Below API level 31 no check is made, and the completer receives an empty
                    // string at once.
                    if (Build.VERSION.SDK_INT < 31) {
                        completer.complete("");
                    } else {
                        try {
                            if (false) {
                                throw (PackageManager.NameNotFoundException) null;
                            }
                            String packageName = context.getPackageName();
                            CertificateFactory factory = CertificateFactory.getInstance("X.509");
                            // The configured certificate wins; the built-in one is the fallback.
                            String[] candidates = {config.primaryCertificate(),
                                    "308204433082032ba003020102020900c2e08746644a308d300d06092a864886f70d01010405003074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f6964301e170d3038303832313233313333345a170d3336303130373233313333345a3074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f696430820120300d06092a864886f70d01010105000382010d00308201080282010100ab562e00d83ba208ae0a966f124e29da11f2ab56d08f58e2cca91303e9b754d372f640a71b1dcb130967624e4656a7776a92193db2e5bfb724a91e77188b0e6a47a43b33d9609b77183145ccdf7b2e586674c9e1565b1f4c6a5955bff251a63dabf9c55c27222252e875e4f8154a645f897168c0b1bfc612eabf785769bb34aa7984dc7e2ea2764cae8307d8c17154d7ee5f64a51a44a602c249054157dc02cd5f5c0e55fbef8519fbe327f0b1511692c5a06f19d18385f5c4dbc2d6b93f68cc2979c70e18ab93866b3bd5db8999552a0e3b4c99df58fb918bedc182ba35e003c1b4b10dd244a8ee24fffd333872ab5221985edab0fc0d0b145b6aa192858e79020103a381d93081d6301d0603551d0e04160414c77d8cc2211756259a7fd382df6be398e4d786a53081a60603551d2304819e30819b8014c77d8cc2211756259a7fd382df6be398e4d786a5a178a4763074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f6964820900c2e08746644a308d300c0603551d13040530030101ff300d06092a864886f70d010104050003820101006dd252ceef85302c360aaace939bcff2cca904bb5d7a1661f8ae46b2994204d0ff4a68c7ed1a531ec4595a623ce60763b167297a7ae35712c407f208f0cb109429124d7b106219c084ca3eb3f9ad5fb871ef92269a8be28bf16d44c8d9a08e6cb2f005bb3fe2cb96447e868e731076ad45b33f6009ea19c161e62641aa99271dfd5228c5c587875ddb7f452758d661f6cc0cccb7352e424cc4365c523532f7325137593c4ae341f4db41edda0d0b1071a7c440f0fe9ea01cb627ca674369d084bd2fd911ff06cdbf2cfa10dc0f893ae35762919048c7efc64c7144178342f70581c9de573af55b390dd7fdb9418631895d5f759f30112687ff621410c069308a"};
                            // Picks the first non-empty candidate, and if both are null or empty,
                            // hex becomes an empty string. Example: primaryCertificate() returns
                            // "", so index moves to 1 and the built-in string is used.
                            int index = 0;
                            String hex;
                            while (true) {
                                if (index >= 2) {
                                    hex = "";
                                    break;
                                }
                                hex = candidates[index];
                                if (!TextUtils.isEmpty(hex)) {
                                    break;
                                }
                                index++;
                            }
                            // The chosen text is decoded as lowercase hex into the encoded
                            // certificate bytes that the X.509 factory parses.
                            byte[] encoded = TextEncodings.HEX.lowerCase().decode(hex);
                            ArrayList certificates = new ArrayList<>();
                            certificates.add(factory.generateCertificate(new ByteArrayInputStream(encoded)));
                            // Builds whose type is not "user" also accept a second certificate. It
                            // is chosen the same way from testBuildCertificate() and a built-in
                            // fallback.
                            if (!Build.TYPE.equals("user")) {
                                String[] testCandidates = {config.testBuildCertificate(),
                                        "308204a830820390a003020102020900d585b86c7dd34ef5300d06092a864886f70d0101040500308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d301e170d3038303431353233333635365a170d3335303930313233333635365a308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d30820120300d06092a864886f70d01010105000382010d00308201080282010100d6ce2e080abfe2314dd18db3cfd3185cb43d33fa0c74e1bdb6d1db8913f62c5c39df56f846813d65bec0f3ca426b07c5a8ed5a3990c167e76bc999b927894b8f0b22001994a92915e572c56d2a301ba36fc5fc113ad6cb9e7435a16d23ab7dfaeee165e4df1f0a8dbda70a869d516c4e9d051196ca7c0c557f175bc375f948c56aae86089ba44f8aa6a4dd9a7dbf2c0a352282ad06b8cc185eb15579eef86d080b1d6189c0f9af98b1c2ebd107ea45abdb68a3c7838a5e5488c76c53d40b121de7bbd30e620c188ae1aa61dbbc87dd3c645f2f55f3d4c375ec4070a93f7151d83670c16a971abe5ef2d11890e1b8aef3298cf066bf9e6ce144ac9ae86d1c1b0f020103a381fc3081f9301d0603551d0e041604148d1cc5be954c433c61863a15b04cbc03f24fe0b23081c90603551d230481c13081be80148d1cc5be954c433c61863a15b04cbc03f24fe0b2a1819aa48197308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d820900d585b86c7dd34ef5300c0603551d13040530030101ff300d06092a864886f70d0101040500038201010019d30cf105fb78923f4c0d7dd223233d40967acfce00081d5bd7c6e9d6ed206b0e11209506416ca244939913d26b4aa0e0f524cad2bb5c6e4ca1016a15916ea1ec5dc95a5e3a010036f49248d5109bbf2e1e618186673a3be56daf0b77b1c229e3c255e3e84c905d2387efba09cbf13b202b4e5a22c93263484a23d2fc29fa9f1939759733afd8aa160f4296c2d0163e8182859c6643e9c1962fa0c18333335bc090ff9a6b22ded1ad444229a539a94eefadabd065ced24b3e51e5dd7b66787bef12fe97fba484c423fb4ff8cc494c02f0f5051612ff6529393e8e46eac5bb21f277c151aa5f2aa627d1e89da70ab6033569de3b9897bfff7ca9da3e1243f60b"};
                                String testHex;
                                while (true) {
                                    if (fallbackIndex >= 2) {
                                        testHex = "";
                                        break;
                                    }
                                    testHex = testCandidates[fallbackIndex];
                                    if (!TextUtils.isEmpty(testHex)) {
                                        break;
                                    }
                                    fallbackIndex++;
                                }
                                byte[] testEncoded = TextEncodings.HEX.lowerCase().decode(testHex);
                                certificates.add(factory.generateCertificate(new ByteArrayInputStream(testEncoded)));
                            }
                            // The verification result reaches the completer through
                            // VerificationCallback, and this branch itself returns an empty
                            // string.
                            SignatureVerifier.verify(context.getPackageManager(), packageName, certificates, new VerificationCallback(completer));
                            return "";
                        } catch (PackageManager.NameNotFoundException | CertificateException | NoClassDefFoundError e) {
                            completer.complete("");
                        }
                    }
                    return "";
                }
        }
        return "evaluateJavascript Future";
    }

    /**
     * Maps spec.kind 0 to 3 onto the app open, banner, interstitial and native types, and every
     * other value onto the rewarded type. It then asks the owning ComponentFactory for that type
     * with the handle taken from lookup.
     */
    public final Object create(ComponentLookup lookup) {
        ComponentFactory factory = (ComponentFactory) this.owner;
        ComponentSpec spec = (ComponentSpec) this.payload;
        ComponentHandle handle = lookup.get();
        Class type;
        switch (spec.kind) {
            case 0:
                type = AppOpenAdType.class;
                break;
            case 1:
                type = BannerAdType.class;
                break;
            case 2:
                type = InterstitialAdType.class;
                break;
            case 3:
                type = NativeAdType.class;
                break;
            default:
                type = RewardedAdType.class;
                break;
        }
        return factory.create(handle, type);
    }

    /**
     * Removes the finished task's request from the tracker's pending collection. Holding
     * tracker.lock keeps this removal from interleaving with other access made under the same
     * lock.
     */
    @Override
    public final void onComplete(SignInTask task) {
        ads_mobile_sdk.TaskTracker tracker = (ads_mobile_sdk.TaskTracker) this.owner;
        TrackedRequest request = (TrackedRequest) this.payload;
        synchronized (tracker.lock) {
            tracker.pendingTasks.remove(request);
        }
    }
}
