// Stand-in for React Native's com.facebook.react.bridge.ReactContext (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The context native modules live in. With no JS engine, this stand-in:
 * <ul>
 *   <li>records everything sent to JS through {@link DeviceEventManagerModule.RCTDeviceEventEmitter}
 *       ({@link #getEmittedEvents()});</li>
 *   <li>lets a test play the JS side: {@link #getNativeModule(String)} / {@link #getNativeModule(Class)}
 *       and {@link #callNativeMethod(String, String, Object...)}.</li>
 * </ul>
 */
public class ReactContext extends ContextWrapper {

    /** One {@code RCTDeviceEventEmitter.emit(name, data)} call; maps/arrays are copies taken at emit time. */
    public static final class EmittedEvent {
        private final String name;
        private final Object data;

        EmittedEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        public String getName() {
            return name;
        }

        public Object getData() {
            return data;
        }

        @Override
        public String toString() {
            return name + "(" + data + ")";
        }
    }

    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final List<EmittedEvent> mEmittedEvents = new CopyOnWriteArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mDeviceEventEmitter =
            (eventName, data) -> mEmittedEvents.add(new EmittedEvent(eventName,
                    data instanceof ReadableMap || data instanceof ReadableArray ? JavaOnlyMap.toBridgeValue(data) : data));
    private WeakReference<Activity> mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** Only RCTDeviceEventEmitter exists here; its emits are recorded (see {@link #getEmittedEvents()}). */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(mDeviceEventEmitter);
        }
        throw new UnsupportedOperationException("No JS engine: no stand-in for JS module " + jsInterface.getName());
    }

    // ---- native modules -------------------------------------------------------------------------

    /** Stand-in plumbing, called by ReactInstanceManager once the packages' modules are created. */
    public void setNativeModules(Collection<? extends NativeModule> modules) {
        synchronized (mNativeModules) {
            mNativeModules.clear();
            for (NativeModule module : modules) {
                mNativeModules.put(module.getName(), module);
            }
        }
    }

    /** Test hook: the module JS knows as {@code moduleName}, or null. */
    public NativeModule getNativeModule(String moduleName) {
        synchronized (mNativeModules) {
            return mNativeModules.get(moduleName);
        }
    }

    /** The registered module that is an instance of {@code moduleClass}, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : getNativeModules()) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public <T extends NativeModule> boolean hasNativeModule(Class<T> moduleClass) {
        return getNativeModule(moduleClass) != null;
    }

    /** Test hook: all registered modules, in package order. */
    public List<NativeModule> getNativeModules() {
        synchronized (mNativeModules) {
            return Collections.unmodifiableList(new ArrayList<>(mNativeModules.values()));
        }
    }

    /**
     * Test hook acting as JS: {@code NativeModules[moduleName][methodName](...args)}. Only public
     * {@link ReactMethod} methods are callable and the argument count must match, as on the bridge.
     * Numbers are converted to the parameter's numeric type, java.util.Map / List arguments to
     * bridge maps / arrays. Exceptions thrown by the method are rethrown unwrapped.
     * Returns the method's result (only meaningful for synchronous methods).
     */
    public Object callNativeMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = getNativeModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module named " + moduleName + " (have " + mNativeModules.keySet() + ")");
        }
        Object[] jsArgs = args == null ? new Object[] {null} : args;
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types.length != jsArgs.length) {
                throw new IllegalArgumentException(moduleName + "." + methodName + " got " + jsArgs.length
                        + " arguments, expected " + types.length);
            }
            Object[] javaArgs = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                javaArgs[i] = toParameter(jsArgs[i], types[i]);
            }
            try {
                return method.invoke(module, javaArgs);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException(moduleName + " has no @ReactMethod named " + methodName);
    }

    @SuppressWarnings("unchecked")
    private static Object toParameter(Object arg, Class<?> type) {
        if (arg instanceof Number) {
            Number n = (Number) arg;
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            } else if (type == double.class || type == Double.class) {
                return n.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return n.floatValue();
            } else if (type == long.class || type == Long.class) {
                return n.longValue();
            }
        }
        if (type == ReadableMap.class && arg instanceof Map) {
            return JavaOnlyMap.from((Map<String, ?>) arg);
        }
        if (type == ReadableArray.class && arg instanceof List) {
            return JavaOnlyArray.from((List<?>) arg);
        }
        return arg;
    }

    // ---- events sent to JS ----------------------------------------------------------------------

    /** Test hook: every RCTDeviceEventEmitter.emit so far, oldest first. */
    public List<EmittedEvent> getEmittedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(mEmittedEvents));
    }

    /** Test hook: the data of every emit of {@code eventName}, oldest first. */
    public List<Object> getEmittedEvents(String eventName) {
        List<Object> out = new ArrayList<>();
        for (EmittedEvent event : mEmittedEvents) {
            if (event.name.equals(eventName)) {
                out.add(event.data);
            }
        }
        return out;
    }

    public void clearEmittedEvents() {
        mEmittedEvents.clear();
    }

    // ---- host lifecycle -------------------------------------------------------------------------

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    public boolean hasCurrentActivity() {
        return getCurrentActivity() != null;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public void onHostPause() {
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    /** Tears the context down: modules are invalidated. */
    public void destroy() {
        for (NativeModule module : getNativeModules()) {
            module.invalidate();
        }
        mCurrentActivity = null;
    }
}
