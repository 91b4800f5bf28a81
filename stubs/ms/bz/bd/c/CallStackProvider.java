/*
 * Stand-in for the security SDK's call-stack helper (part of its native library, which can't be
 * had): the current call stack, and the methods a class declares under a name.
 */
package ms.bz.bd.c;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class CallStackProvider {
    private static final CallStackProvider INSTANCE = new CallStackProvider();

    public static CallStackProvider getInstance() {
        return INSTANCE;
    }

    /** A throwable holding the current call stack; its first frame is this method. */
    public Throwable getThrowable() {
        return new Throwable();
    }

    public List<Method> findMethods(Class<?> cls, String name) {
        List<Method> methods = new ArrayList<>();
        for (Method method : cls.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                methods.add(method);
            }
        }
        return methods;
    }
}
