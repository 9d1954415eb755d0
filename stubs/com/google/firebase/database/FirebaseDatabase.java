// Stand-in for the realtime database client: an in-memory tree in this process (no server here).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    // Keys order as in the real client: keys that read as 32-bit integers first, by number; then the rest as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null && !x.equals(y)) return x.compareTo(y);
        if (x != null && y == null) return -1;
        if (x == null && y != null) return 1;
        return a.compareTo(b);
    };

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // A node is null, String, Boolean, Long, Double or a TreeMap of children. Maps are never changed once in
    // the tree (a write copies the maps along its path), so snapshots share them without copying.
    private Object root;
    private final TreeMap<String, Object> info = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();
    private final List<Map.Entry<String, Object>> heldOnDisconnect = new ArrayList<>();
    private long lastPushStamp;

    private FirebaseDatabase() {
        TreeMap<String, Object> connected = new TreeMap<>(KEY_ORDER);
        // In this stub, .info/connected is fixed at true. The real client reports false until it
        // reaches the server and follows the connection after that.
        connected.put("connected", Boolean.TRUE);
        info.put(".info", connected);
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join("", path));
    }

    // ---- tree ----

    static Integer asInt(String key) {
        if (!key.matches("-?[0-9]{1,10}")) return null;
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (Integer) (int) n : null;
    }

    static String join(String path, String child) {
        Objects.requireNonNull(child, "Can't pass null for argument 'pathString' in child()");
        StringBuilder out = new StringBuilder(path);
        for (String s : child.split("/")) {
            if (s.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(s);
        }
        return out.toString();
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static String lastKey(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> children(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
    }

    static Object descend(Object node, String[] segs, int from) {
        for (int i = from; i < segs.length && node != null; i++)
            node = children(node).get(segs[i]);
        return node;
    }

    private Object read(Object tree, String path) {
        String[] segs = segments(path);
        return descend(segs.length > 0 && segs[0].equals(".info") ? info : tree, segs, 0);
    }

    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        copy.putAll(children(node));
        Object child = put(copy.get(segs[i]), segs, i + 1, value);
        if (child == null) copy.remove(segs[i]);
        else copy.put(segs[i], child);
        return copy.isEmpty() ? null : copy;
    }

    // What a written value becomes in the tree: whole numbers as Long, others as Double, maps as subtrees
    // (null or empty entries dropped; an empty map is nothing).
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9e18) return (long) d;
            return d;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toNode(e.getValue());
                if (child != null) m.put((String) e.getKey(), child);
            }
            return m.isEmpty() ? null : m;
        }
        // This stub refuses lists and plain objects. The real client stores a list as index-keyed
        // children and maps an object's properties to fields.
        throw new IllegalArgumentException("This stand-in stores String, Boolean, numbers and maps, not "
                + value.getClass().getName());
    }

    // ---- writes and events ----

    Task<Void> write(String path, Object value) {
        Object node = toNode(value);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        synchronized (this) {
            Object before = root;
            root = put(root, segments(path), 0, node);
            for (Registration r : registrations) {
                if (r.once) continue;
                Object old = read(before, r.path), now = read(root, r.path);
                if (!Objects.equals(old, now)) r.changed(old, now);
            }
            // Queued after the listeners' deliveries, so the task succeeds once they were told.
            post(() -> done.setResult(null));
        }
        return done.getTask();
    }

    synchronized String pushKey() {
        lastPushStamp = Math.max(System.currentTimeMillis() * 1000, lastPushStamp + 1);
        // In this stub, keys are a dash and 19 digits taken from the clock. The real client's push
        // IDs are 20 characters made of time and random characters.
        return String.format("-%019d", lastPushStamp);
    }

    synchronized void listen(String path, ValueEventListener value, ChildEventListener child, boolean once) {
        Registration r = new Registration(path, Objects.requireNonNull(value != null ? value : child,
                "listener must not be null"), value, child, once);
        registrations.add(r);
        r.changed(null, read(root, path));
    }

    synchronized void unlisten(String path, Object listener) {
        Objects.requireNonNull(listener, "listener must not be null");
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.path.equals(path)) stop(r);
        }
    }

    private synchronized void stop(Registration r) {
        r.removed = true;
        registrations.remove(r);
    }

    synchronized void hold(String path, Object value) {
        heldOnDisconnect.add(new AbstractMap.SimpleEntry<>(path, toNode(value)));
    }

    synchronized void cancelHeld(String path) {
        heldOnDisconnect.removeIf(e -> path.isEmpty() || e.getKey().equals(path) || e.getKey().startsWith(path + "/"));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private final class Registration {
        final String path;
        final Object listener;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;
        volatile boolean removed;

        Registration(String path, Object listener, ValueEventListener value, ChildEventListener child, boolean once) {
            this.path = path;
            this.listener = listener;
            this.value = value;
            this.child = child;
            this.once = once;
        }

        // Called under the lock; queues this listener's events for the main thread.
        void changed(Object old, Object now) {
            if (value != null) {
                deliver(() -> {
                    if (once) stop(this);
                    value.onDataChange(new DataSnapshot(lastKey(path), now));
                });
                return;
            }
            TreeMap<String, Object> o = children(old), n = children(now);
            for (String k : o.keySet())
                if (!n.containsKey(k)) deliver(() -> child.onChildRemoved(new DataSnapshot(k, o.get(k))));
            for (String k : n.keySet())
                if (!o.containsKey(k)) deliver(() -> child.onChildAdded(new DataSnapshot(k, n.get(k)), n.lowerKey(k)));
            for (String k : n.keySet())
                if (o.containsKey(k) && !Objects.equals(o.get(k), n.get(k)))
                    deliver(() -> child.onChildChanged(new DataSnapshot(k, n.get(k)), n.lowerKey(k)));
        }

        private void deliver(Runnable event) {
            post(() -> {
                if (!removed) event.run();
            });
        }
    }
}
