// Stand-in for AndHook's HookHelper (andhook.lib, not served): installs a holder class's static
// method in place of the same-named method of a target class, and lets the replacement call the
// original. Replacing a method needs AndHook's native library; the originals are called by
// reflection on the receiver, under the name of the replacing method that calls them.
package andhook.lib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Unlike AndHook, hook never replaces a method: a null target throws IllegalArgumentException, an
 * unloaded library IllegalStateException, and otherwise it always throws
 * UnsupportedOperationException, ignoring holder, loader and allOverloads.
 */
public final class HookHelper {

    private HookHelper() {
    }

    public static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Replaces every method called name of target by holder's static method of that name. */
    public static void hook(Class<?> holder, ClassLoader loader, String name, Class<?> target,
            boolean allOverloads) {
        if (target == null) {
            throw new IllegalArgumentException("No class to hook " + name + " in");
        }
        if (!AndHook.isLoaded()) {
            throw new IllegalStateException("AndHook's native library is not loaded");
        }
        throw new UnsupportedOperationException("Replacing " + target.getName() + "." + name
                + " needs AndHook's native ART hooks");
    }

    public static void invokeVoidOrigin(Object receiver, Object... params) {
        invokeOrigin(receiver, params);
    }

    public static boolean invokeBooleanOrigin(Object receiver, Object... params) {
        return (Boolean) invokeOrigin(receiver, params);
    }

    public static Object invokeObjectOrigin(Object receiver, Object... params) {
        return invokeOrigin(receiver, params);
    }

    private static Object invokeOrigin(Object receiver, Object[] params) {
        // The replacing method is the first frame after those of this class.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int i = 0;
        while (i < stack.length && !stack[i].getClassName().equals(HookHelper.class.getName())) {
            i++;
        }
        while (i < stack.length && stack[i].getClassName().equals(HookHelper.class.getName())) {
            i++;
        }
        String name = stack[i].getMethodName();
        // The first declared method found from the receiver's class upward wins if it has the
        // right parameter count and accepts each non-null argument, a primitive through its
        // wrapper; among overloads the order of getDeclaredMethods decides.
        for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), params)) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(receiver, params);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        throw new IllegalStateException(cause);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No method " + name + Arrays.toString(params)
                + " in " + receiver.getClass().getName());
    }

    private static boolean accepts(Class<?>[] types, Object[] params) {
        if (types.length != params.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (params[i] != null && !box(types[i]).isInstance(params[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == char.class) return Character.class;
        if (type == byte.class) return Byte.class;
        return Short.class;
    }
}
