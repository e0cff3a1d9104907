package com.ralredor.plugin;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * Invokes the method of the given class that has the given name and takes args.
     *
     * @param target the instance, or null for a static method
     */
    public static Object invoke(Object target, Class clazz, String name, Object[] args) throws Exception {
        int count = args == null ? 0 : args.length;
        // Walks up the superclasses, so inherited and private methods are found. A subclass wins
        // over its parent; the order within one class is not defined.
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args, count)) {
                    // Needed for private and package-private methods.
                    method.setAccessible(true);
                    // An exception thrown by the method comes out wrapped in
                    // InvocationTargetException.
                    return method.invoke(target, args);
                }
            }
        }
        // The message names the method and argument count, for example "Foo.bar/2".
        throw new NoSuchMethodException(clazz.getName() + "." + name + "/" + count);
    }

    // Overloads of one name and count (onEvent(Context, String, String / Map)) are told apart by the argument types.
    private static boolean accepts(Class[] types, Object[] args, int count) {
        if (types.length != count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            // Arguments arrive boxed, so a primitive parameter is checked against its wrapper: int
            // against Integer.
            Class type = types[i].isPrimitive() ? MethodType.methodType(types[i]).wrap().returnType() : types[i];
            // A null argument matches any type, a primitive one too; invoke then throws
            // IllegalArgumentException.
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
