// Stand-in for gomobile's go.Seq runtime, which is not part of this project: it loads the
// stand-in gojni, binds every native method of the proxies, keeps the refnum table and dispatches
// each native call to the Java stand-in of the Go side in go.bindings.
package go;

import java.lang.invoke.MethodType;
import java.lang.ref.Cleaner;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Seq {
    private static final String[] PROXIES = {"AuthenticatedConnection", "Backup", "BackupReport", "Bindings",
        "BroadcastMessage", "BroadcastReport", "Channel", "ChannelDef", "Cmix", "Connection", "DummyTraffic",
        "E2ESendReport", "E2e", "EventReport", "FilePartTracker", "FileSend", "FileTransfer", "Group", "GroupChat",
        "GroupChatMessage", "GroupReport", "GroupSendReport", "NotificationReport", "Progress", "ReceivedFile"};
    private static final Map<Integer, Object> REFS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger();
    private static final Cleaner CLEANER = Cleaner.create();

    public interface Proxy {
        int incRefnum();
    }

    static {
        System.loadLibrary("gojni");
        try {
            ClassLoader loader = Seq.class.getClassLoader();
            List<Class<?>> classes = new ArrayList<>();
            for (String name : PROXIES) {
                classes.add(Class.forName("bindings." + name, false, loader));
            }
            classes.addAll(List.of(Class.forName("bindings.Bindings", false, loader).getDeclaredClasses()));
            for (Class<?> c : classes) {
                for (Method m : c.getDeclaredMethods()) {
                    if (Modifier.isNative(m.getModifiers())) {
                        String descriptor = MethodType.methodType(m.getReturnType(), m.getParameterTypes())
                            .toMethodDescriptorString();
                        bind(c, m.getName(), descriptor, Modifier.isStatic(m.getModifiers()), m);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static native void bind(Class<?> c, String name, String descriptor, boolean isStatic, Method m);

    private Seq() {}

    public static void touch() {}

    /** The stand-in counts no Go references: a refnum's object lives until its proxy is gone. */
    public static void incGoRef(int refnum, Object proxy) {}

    public static void trackGoRef(int refnum, Object proxy) {
        CLEANER.register(proxy, () -> REFS.remove(refnum));
    }

    /** Wraps a Go-side object in the proxy of class or interface {@code type} of package bindings. */
    public static Object wrap(Object go, Class<?> type) {
        try {
            Class<?> c = type.isInterface() ? Class.forName("bindings.Bindings$proxy" + type.getSimpleName()) : type;
            Constructor<?> k = c.getDeclaredConstructor(int.class);
            k.setAccessible(true);
            return k.newInstance(put(go));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int put(Object go) {
        int refnum = NEXT.incrementAndGet();
        REFS.put(refnum, go);
        return refnum;
    }

    /** Called by gojni for every native method of a proxy. */
    public static Object call(Method m, Object self, long[] prims, Object[] objs) throws Throwable {
        // gomobile's own Seq has no such dispatcher, since there a proxy's native method enters
        // compiled Go directly. This stub instead unpacks the JNI arguments, with primitives
        // widened to longs and floats as their int bits, and runs the class of the same name in
        // go.bindings by reflection.
        Class<?>[] types = m.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0, p = 0, o = 0; i < types.length; i++) {
            Class<?> t = types[i];
            long v = t.isPrimitive() ? prims[p++] : 0;
            args[i] = !t.isPrimitive() ? objs[o++] : t == long.class ? (Object) v : t == int.class ? (Object) (int) v
                : t == boolean.class ? (Object) (v != 0) : (Object) Float.intBitsToFloat((int) v);
        }
        String name = m.getName();
        String goName = "go.bindings." + m.getDeclaringClass().getSimpleName();
        try {
            if (name.equals("__New")) {
                return (long) put(Class.forName(goName).getConstructor().newInstance());
            }
            Object target = null;
            Class<?> c;
            if (name.startsWith("__New")) {
                c = Class.forName("go.bindings.Bindings");
                name = "new" + name.substring(5);
            } else if (Modifier.isStatic(m.getModifiers())) {
                c = Class.forName(goName);
            } else {
                target = REFS.get(((Proxy) self).incRefnum());
                c = target.getClass();
            }
            Object r = invoke(c, target, name, args);
            if (m.getName().startsWith("__New")) {
                return (long) put(r);
            }
            Class<?> rt = m.getReturnType();
            if (r instanceof Boolean) {
                return (Boolean) r ? 1L : 0L;
            }
            if (r instanceof Number && rt.isPrimitive()) {
                return rt == float.class ? (long) Float.floatToIntBits(((Number) r).floatValue()) : ((Number) r).longValue();
            }
            if (r != null && r.getClass().getPackageName().equals("go.bindings")
                    && rt.getPackageName().equals("bindings")) {
                return wrap(r, rt);
            }
            return r;
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Object invoke(Class<?> c, Object target, String name, Object[] args) throws Exception {
        for (Method g : c.getMethods()) {
            if (g.getName().equals(name) && g.getParameterCount() == args.length) {
                Class<?>[] types = g.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof Proxy && !types[i].isInstance(args[i])) {
                        args[i] = REFS.get(((Proxy) args[i]).incRefnum());
                    }
                }
                g.setAccessible(true);
                return g.invoke(target, args);
            }
        }
        // Go's exported struct fields: getF() and setF(v).
        if (name.startsWith("get") && args.length == 0) {
            return c.getField(name.substring(3)).get(target);
        }
        if (name.startsWith("set") && args.length == 1) {
            c.getField(name.substring(3)).set(target, args[0]);
            return null;
        }
        throw new NoSuchMethodException(c.getName() + "." + name);
    }
}
