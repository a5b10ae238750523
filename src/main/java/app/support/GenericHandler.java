package app.support;

import billing.BillingLogger;
import billing.BillingTransport;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.Xml;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.emoji2.text.w_2;
import androidx.emoji2.text.y_2;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.cct.CCTDestination;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzga;
import com.google.android.gms.internal.play_billing.zzge;
import com.google.android.gms.internal.play_billing.zzgu;
import com.google.android.gms.internal.play_billing.zzhd;
import com.google.android.gms.internal.play_billing.zzhe;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import status.StatusHost;
import status.StatusListener;

import app.drive.DriveFolder;
import app.license.ExpansionDownloadTask;
import app.license.LicenseService;
import com.belrebex.framework.BackupSyncManager;
import data.sequence.ResultCallback;

import constraint.ConstraintEntry;
import constraint.ConstraintGroup;
import constraint.CustomAttributes;
import delegate.Delegate;
import emoji.EmojiWatcher;
import emoji.LoadCallback;
import emoji.WatchingEditableFactory;
import emoji.WrappedInputConnection;
import emoji.WrappedKeyListener;
import solver.RowAccessor;
import solver.Variable;
import span.EmojiSpanMaker;
import styles.StyleableAttrs;
import suffix.DomainCategory;
import suffix.SuffixRuleList;
import transform.EventTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.xmlpull.v1.XmlPullParserException;

/**
 * One handler whose role is chosen by type: payload and holder hold different objects per role,
 * and each method casts them to what its role needs. Calling a method meant for another role
 * throws ClassCastException.
 */
public class GenericHandler implements BillingLogger, androidx.emoji2.text.n_2, LicenseCheckerCallback, ResultCallback, Continuation, StatusListener {

    public int type;
    public Object payload;
    public Object holder;

    public GenericHandler(int type) {
        this.type = type;
    }

    public GenericHandler(Object payload, Object holder, int type) {
        this.type = type;
        this.payload = payload;
        this.holder = holder;
    }

    /**
     * The flag is not stored, so this behaves exactly like the three-argument constructor.
     */
    public GenericHandler(Object holder, int type, Object payload, boolean flag) {
        this.type = type;
        this.payload = payload;
        this.holder = holder;
    }

    /**
     * Billing logger role (type 5). The payload keeps info, which is stamped on every logged
     * record.
     */
    public GenericHandler(Context context, zzgu info) {
        this.type = 5;
        BillingTransport service = new BillingTransport();
        // A failure anywhere in transport setup sets initFailed instead of propagating, so
        // construction never fails on it.
        try {
            TransportRuntime.initialize(context);
            TransportFactory factory = TransportRuntime.getInstance().newFactory(CCTDestination.INSTANCE);
            service.owner = factory.getTransport("PLAY_BILLING_LIBRARY", zzhe.class, Encoding.of("proto"), new EventTransformer(25));
        } catch (Throwable t) {
            service.initFailed = true;
        }
        this.holder = service;
        this.payload = info;
    }

    /**
     * Status role (type 16). notifyStatus and notifyChange read holder, which here is the same
     * object as payload.
     */
    public GenericHandler(StatusHost source) {
        this.type = 16;
        this.holder = source;
        this.type = 16;
        this.payload = source;
    }

    /**
     * Row role (type 17). Payload is left null here, so toString prints only "[ ] null" unless
     * payload is set later.
     */
    public GenericHandler(RowAccessor row) {
        type = 17;
        holder = row;
    }

    /**
     * Files every given domain suffix rule under the ICANN category.
     *
     * @param domainRules the suffix rules
     */
    public GenericHandler(List domainRules) {
        type = 2;
        DomainCategory DEFAULT_RULE_TYPE = DomainCategory.ICANN;
        android.support.v4.media.session.b_2.p(domainRules, "Domain suffix rules");
        // Sized to the rule count. A rule listed twice collapses to one key.
        payload = new ConcurrentHashMap(domainRules.size());
        for (String domainRule : (List<String>) domainRules) {
            ((Map) payload).put(domainRule, DEFAULT_RULE_TYPE);
        }
        // This constructor leaves the exception map empty.
        holder = new ConcurrentHashMap();
    }

    /**
     * @param rules   suffix rule lists, each with its category, rules and exceptions
     */
    public GenericHandler(ArrayList rules) {
        type = 2;
        payload = new ConcurrentHashMap();
        holder = new ConcurrentHashMap();
        // A rule that appears in several lists keeps the category of the last list seen. The same
        // holds for exceptions.
        for (SuffixRuleList obj : (ArrayList<SuffixRuleList>) rules) {
            DomainCategory category = obj.category;
            for (String rule : (List<String>) obj.rules) {
                ((Map) payload).put(rule, category);
            }
            // Lists without exceptions skip this step and add nothing to holder.
            List exceptions = obj.exceptions;
            if (exceptions != null) {
                for (String exceptionRule : (List<String>) exceptions) {
                    ((Map) holder).put(exceptionRule, category);
                }
            }
        }
    }

    /**
     * Type 15 only wraps the field in a Delegate. Any other type attaches an EmojiWatcher and
     * installs the shared editable factory on the field.
     */
    public GenericHandler(EditText editText, int type) {
        this.type = type;
        switch (type) {
            case 15:
                payload = editText;
                holder = new Delegate(editText);
                return;
            default: {
                payload = editText;
                EmojiWatcher watcher = new EmojiWatcher(editText);
                holder = watcher;
                editText.addTextChangedListener(watcher);
                // Shared editable factory, created once
                if (WatchingEditableFactory.instance == null) {
                    // Double-checked so concurrent first calls create one factory. The second null
                    // check inside the lock is what prevents a duplicate.
                    synchronized (WatchingEditableFactory.lock) {
                        if (WatchingEditableFactory.instance == null) {
                            WatchingEditableFactory factory = new WatchingEditableFactory();
                            try {
                                // Loaded without initializing the class. If it is absent,
                                // watcherClass stays unset and the factory is still published.
                                WatchingEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                                        WatchingEditableFactory.class.getClassLoader());
                            } catch (Throwable ignored) {
                                // the watcher class is optional
                            }
                            WatchingEditableFactory.instance = factory;
                        }
                    }
                }
                // Every field handled here shares this single factory instance.
                editText.setEditableFactory(WatchingEditableFactory.instance);
                return;
            }
        }
    }

    @Override
    public void notifyStatus(int status) {
        StatusHost.handleStatus((StatusHost) holder, status);
    }

    @Override
    public void allow(int reason) {
        // Each call starts a new thread running the mode-0 task, so this callback returns without
        // waiting for it.
        Thread thread = new Thread(new ExpansionDownloadTask(this, 0));
        thread.start();
    }

    @Override
    public void dontAllow(int reason) {
        ((LicenseService) holder).activity.onLicenseDenied(true, new ExpansionDownloadTask(this, 1));
    }

    @Override
    public void applicationError(int errorCode) {
        // Any application error takes the denial path. The error code is not passed on.
        dontAllow(0);
    }

    @Override
    public void onResult(Object value, String key) {
        ((ResultCallback) payload).onResult(value, key);
    }

    @Override
    public void notifyChange(int state) {
        StatusHost.handleChange((StatusHost) holder, state);
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void notifyProgress(int state, float progress) {}

    /**
     * Always reports true. The span container is created on the first call and reused, so spans
     * from later calls accumulate on the same text.
     */
    @Override
    public boolean b(CharSequence text, int start, int end, w_2 reader) {
        // With bit 4 of reader.c set, the range is accepted without adding a span.
        if ((reader.c & 4) > 0)
            return true;
        // Spannable text is used as is; any other text is first copied into a SpannableString.
        if ((y_2) payload == null) {
            payload = new y_2(
                    (text instanceof Spannable)
                            ? (Spannable) text
                            : new SpannableString(text)
            );
        }
        ((EmojiSpanMaker) holder).getClass();
        // The getClass call above only dereferences holder, so a null holder fails with
        // NullPointerException before any span is added.
        androidx.emoji2.text.x_2 watcher = new androidx.emoji2.text.x_2(reader);
        ((y_2) payload).setSpan(watcher, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return true;
    }

    /**
     * Null stays null. NumberKeyListener and already-wrapped listeners are returned unchanged, so
     * repeated calls never wrap twice.
     */
    public KeyListener wrapKeyListener(KeyListener keyListener) {
        if (
                !(keyListener instanceof NumberKeyListener)
                        && !(keyListener instanceof WrappedKeyListener)
                ) {
            return (keyListener == null)
                    ? null
                    : (keyListener instanceof NumberKeyListener)
                    ? keyListener
                    : new WrappedKeyListener(keyListener);
        }
        return keyListener;
    }

    /**
     * Expects payload to be the EditText. An absent attribute at index 14 of
     * StyleableAttrs.editText counts as true.
     */
    public void applyAttributes(AttributeSet set, int defStyleAttr) {
        TypedArray attrs = ((EditText) payload).getContext().obtainStyledAttributes(set, StyleableAttrs.editText, defStyleAttr, 0);
        boolean enabled;
        try {
            enabled = (attrs.hasValue(14)) ? attrs.getBoolean(14, true) : true;
        } finally {
            // Recycled in finally so the TypedArray is released even if reading throws.
            attrs.recycle();
        }
        setEmojiEnabled(enabled);
    }

    @Override
    public Object getResult() {
        return (y_2) payload;
    }

    /**
     * Null yields null, and a connection that is already wrapped is returned as is. Otherwise it
     * is wrapped with the EditText held as payload by the Delegate's inner handler.
     */
    public WrappedInputConnection createInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        Delegate wrapper = (Delegate) holder;
        return (inputConnection == null)
                ? null
                : (
                !(inputConnection instanceof WrappedInputConnection)
                        ? new WrappedInputConnection(
                        (EditText) ((GenericHandler) wrapper.inner).payload, inputConnection, editorInfo
                )
                        : (WrappedInputConnection) inputConnection
        );
    }

    /**
     * Code 0 posts the success task with the value. Every other code, including the -3 that
     * ResultConsumer uses for a null result, posts the failure task. Both run on the thread of the
     * Handler in holder.
     */
    public void postResult(RequestResult result) {
        int errorCode = result.code;
        Handler handler = (Handler) holder;
        Delegate callbackWrapper = (Delegate) payload;
        switch (errorCode) {
            case 0:
                handler.post(new SuccessTask(callbackWrapper, result.value, 0));
                break;
            default:
                handler.post(new FailureTask(callbackWrapper, errorCode));
                break;
        }
    }

    /**
     * Only the first "id" attribute triggers parsing. The resulting group is stored in the
     * SparseArray in holder under that id, replacing any group with the same id. A tag without an
     * id attribute stores nothing.
     */
    public void parseConstraints(Context ctx, XmlResourceParser parser) {
        int eventType;
        ConstraintGroup set = new ConstraintGroup();
        int count = parser.getAttributeCount();
        for (int index = 0; index < count; index++) {
            String attr = parser.getAttributeName(index);
            String value = parser.getAttributeValue(index);
            if ((attr != null) && (value != null)) {
                if ("id".equals(attr)) {
                    int id = -1;
                    // For "@+id/name", the text after the '/' found by indexOf(47) is resolved as
                    // a resource id. An unknown name gives 0, which is kept.
                    if (value.contains("/")) {
                        String key = value.substring(value.indexOf(47) + 1);
                        id = ctx.getResources().getIdentifier(key, "id", ctx.getPackageName());
                    }
                    // A value without '/', such as "x12", parses its tail as 12. A non-numeric
                    // tail throws NumberFormatException.
                    if (id == -1) {
                        if (value.length() > 1)
                            id = Integer.parseInt(value.substring(1));
                    }
                    ConstraintEntry constraint = null;
                    try {
                        // Event codes follow XmlPullParser: 0 start document, 1 end document, 2
                        // start tag, 3 end tag.
                        parsing:
                        for (eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                            switch (eventType) {
                                case 0:
                                    parser.getName();
                                    break;
                                case 2:
                                    String name = parser.getName();
                                    int tagType = -1;
                                    // Start tag names match case-sensitively, and unknown tags are
                                    // ignored.
                                    switch (name) {
                                        case "Constraint": {
                                            tagType = 0;
                                            break;
                                        }
                                        case "ConstraintOverride": {
                                            tagType = 1;
                                            break;
                                        }
                                        case "Guideline": {
                                            tagType = 2;
                                            break;
                                        }
                                        case "Barrier": {
                                            tagType = 3;
                                            break;
                                        }
                                        case "PropertySet": {
                                            tagType = 4;
                                            break;
                                        }
                                        case "Transform": {
                                            tagType = 5;
                                            break;
                                        }
                                        case "Layout": {
                                            tagType = 6;
                                            break;
                                        }
                                        case "Motion": {
                                            tagType = 7;
                                            break;
                                        }
                                        case "CustomAttribute": {
                                            tagType = 8;
                                            break;
                                        }
                                        case "CustomMethod": {
                                            tagType = 9;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    // Constraint, ConstraintOverride, Guideline and Barrier each
                                    // start a new current entry. The other known tags add to the
                                    // current entry and throw RuntimeException, citing the line,
                                    // if there is none.
                                    switch (tagType) {
                                        case 0: // Constraint
                                        case 1: { // ConstraintOverride
                                            ConstraintEntry c = ConstraintGroup.readConstraint(
                                                    ctx,
                                                    Xml.asAttributeSet(parser),
                                                    tagType == 1
                                            );
                                            constraint = c;
                                            break;
                                        }
                                        case 2: { // Guideline
                                            ConstraintEntry g = ConstraintGroup.readConstraint(ctx, Xml.asAttributeSet(parser), false);
                                            constraint = g;
                                            g.layout.isGuideline = true;
                                            break;
                                        }
                                        case 3: { // Barrier
                                            ConstraintEntry b = ConstraintGroup.readConstraint(ctx, Xml.asAttributeSet(parser), false);
                                            constraint = b;
                                            b.layout.helperType = 1;
                                            break;
                                        }
                                        case 4: { // PropertySet
                                            if (constraint != null) {
                                                constraint.propertySet.load(ctx, Xml.asAttributeSet(parser));
                                                break;
                                            }
                                            throw new RuntimeException(
                                                    "XML parser error must be within a Constraint "
                                                            + parser.getLineNumber()
                                            );
                                        }
                                        case 5: { // Transform
                                            if (constraint != null) {
                                                constraint.transform.load(ctx, Xml.asAttributeSet(parser));
                                                break;
                                            }
                                            throw new RuntimeException(
                                                    "XML parser error must be within a Constraint "
                                                            + parser.getLineNumber()
                                            );
                                        }
                                        case 6: { // Layout
                                            if (constraint != null) {
                                                constraint.layout.load(ctx, Xml.asAttributeSet(parser));
                                                break;
                                            }
                                            throw new RuntimeException(
                                                    "XML parser error must be within a Constraint "
                                                            + parser.getLineNumber()
                                            );
                                        }
                                        case 7: { // Motion
                                            if (constraint != null) {
                                                constraint.motion.load(ctx, Xml.asAttributeSet(parser));
                                                break;
                                            }
                                            throw new RuntimeException(
                                                    "XML parser error must be within a Constraint "
                                                            + parser.getLineNumber()
                                            );
                                        }
                                        case 8:
                                        case 9:
                                            if (constraint != null) {
                                                CustomAttributes.parse(ctx, parser, constraint.customAttributes);
                                                break;
                                            } else {
                                                throw new RuntimeException(
                                                        "XML parser error must be within a Constraint "
                                                                + parser.getLineNumber()
                                                );
                                            }
                                    }
                                    break;
                                case 3:
                                    // End tags are lowercased with Locale.ROOT, so matching
                                    // ignores case and does not depend on the device locale.
                                    String endTag = parser.getName().toLowerCase(Locale.ROOT);
                                    tagType = -1;
                                    switch (endTag) {
                                        case "constraintoverride": {
                                            tagType = 1;
                                            break;
                                        }
                                        case "constraint": {
                                            tagType = 1;
                                            break;
                                        }
                                        case "guideline": {
                                            tagType = 1;
                                            break;
                                        }
                                        case "constraintset": {
                                            tagType = 0;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    // A closing ConstraintSet stops parsing. A closing Constraint,
                                    // ConstraintOverride or Guideline files the current entry
                                    // under its viewId and clears it, so following child tags need
                                    // a new parent.
                                    switch (tagType) {
                                        case 0:
                                            // end of the constraint set stops parsing
                                            break parsing;
                                        case 1:
                                        case 2:
                                        case 3:
                                            set.constraints.put(constraint.viewId, constraint);
                                            constraint = null;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (XmlPullParserException e) {
                        // Parse and read errors are only printed. The group is still stored with
                        // whatever entries were filed before the error.
                        e.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    ((SparseArray) holder).put(id, set);
                    // Returns after the first id attribute, so attributes after it are never
                    // examined.
                    return;
                }
            }
        }
    }

    /**
     * Expects holder to be a Delegate whose inner handler was built by the EditText constructor's
     * default branch; its holder is the EmojiWatcher.
     */
    public void setEmojiEnabled(boolean enabled) {
        EmojiWatcher enabledState = (EmojiWatcher) ((GenericHandler) ((Delegate) holder).inner).holder;
        // No work when the state is unchanged.
        if (enabledState.enabled != enabled) {
            // Unregister the pending load callback
            if (enabledState.loadCallback != null) {
                androidx.emoji2.text.i_2 invoker = androidx.emoji2.text.i_2.a();
                LoadCallback callback = enabledState.loadCallback;
                invoker.getClass();
                android.support.v4.media.session.b_2.c(callback, "initCallback cannot be null");
                ReentrantReadWriteLock lock = invoker.a;
                // Removal takes the write lock and releases it in finally, even if remove throws.
                lock.writeLock().lock();
                try {
                    invoker.b.remove(callback);
                } finally {
                    lock.writeLock().unlock();
                }
            }
            enabledState.enabled = enabled;
            if (enabled) {
                androidx.emoji2.text.i_2 invoker = androidx.emoji2.text.i_2.a();
                // Only enabling refreshes the view. Disabling just records the flag.
                EmojiWatcher.refresh(enabledState.view, invoker.b());
            }
        }
    }

    /**
     * A null event is ignored. Each record carries the info from payload plus this event.
     */
    public void logBillingEvent(zzga event) {
        if (event == null) {
            return;
        }
        try {
            zzhd h2 = zzhe.zzy();
            h2.zzn((zzgu) payload);
            h2.zzl(event);
            ((BillingTransport) holder).logBillingEvent((zzhe) h2.zzf());
        } catch (Throwable e) {
            // Any failure while building or sending the record is logged and swallowed, so logging
            // never breaks the billing call.
            zzb.zzl("BillingLogger", "Unable to log.", e);
        }
    }

    /**
     * Same as logBillingEvent, but records a result instead of an event.
     */
    public void logBillingResult(zzge result) {
        if (result == null) {
            return;
        }
        try {
            zzhd h2 = zzhe.zzy();
            h2.zzn((zzgu) payload);
            h2.zzm(result);
            ((BillingTransport) holder).logBillingEvent((zzhe) h2.zzf());
        } catch (Throwable e) {
            zzb.zzl("BillingLogger", "Unable to log.", e);
        }
    }

    /**
     * Always returns null. Type 12 stores the folder; every other type treats payload as the
     * pending upload list.
     */
    @Override
    public Object then(Task task) {
        switch (type) {
            case 12:
                DriveFolder result = (DriveFolder) payload;
                // A folder with a null or empty id is not stored, so storageClient keeps its
                // previous value.
                boolean success = result.folderId != null
                        && !result.folderId.isEmpty();
                if (success) {
                    ((BackupSyncManager) holder).storageClient = result;
                }
                break;
            default:
                // Non-empty lists upload and chain a type 14 continuation. An empty list, unless
                // cancelled, runs checkEntries(true) and reports completion when not started.
                if (((ArrayList) payload).size() > 0) {
                    ((BackupSyncManager) holder).storageSession.upload((ArrayList) payload).continueWith(new Delegate(this, 14));
                } else if (! ((BackupSyncManager)holder).cancelled){
                    ((BackupSyncManager) holder).checkEntries(true);
                    if (!(((BackupSyncManager) holder).started)) {
                        ((BackupSyncManager) holder).appContext.onSyncComplete();
                    }
                }
                return null;
        }
        return null;
    }

    /**
     * HTTP context role (type 11). The local callback goes to payload and the defaults to holder.
     */
    public GenericHandler(ResultCallback localResult, ResultCallback defaultResult) {
        type = 11;
        android.support.v4.media.session.b_2.p(localResult, "HTTP context");
        payload = localResult;
        holder = defaultResult;
    }

    @Override
    public String toString() {
        switch (type) {
            case 11:
                return "[local: " + this.payload + "defaults: " + this.holder + "]";
            case 17:
                // Type 17 prints the first nine entries of values, which must hold at least nine.
                String result = "[ ";
                Variable variable = (Variable) payload;
                if (variable != null) {
                    for (int i = 0; i < 9; i++) {
                        result += ((Variable) payload).values[i] + " ";
                    }
                }
                result += "] " + ((Variable) payload);
                return result;
            default:
                return super.toString();
        }
    }
}
