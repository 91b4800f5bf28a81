package com.heytap.mspsdk.proxy;

import com.heytap.mspsdk.core.HostConfig;

import java.lang.reflect.Method;

/**
 * One call on a module interface: the host it goes to, the interface (target), the method called
 * and its arguments.
 */
public class InvocationRequest {

    public final HostConfig hostConfig;
    public final Object target;
    public final Method method;
    /**
     * null when the called method has no parameters, as a dynamic proxy passes it.
     */
    public final Object[] args;

    public InvocationRequest(HostConfig hostConfig, Object target, Method method, Object[] args) {
        this.hostConfig = hostConfig;
        this.target = target;
        this.method = method;
        this.args = args;
    }

    /**
     * The module is known by its interface's name; read only once target is checked to be a class.
     */
    public String getResolveKey() {
        // Throws ClassCastException if target is not a Class. ModuleProxy always passes the module
        // interface here.
        return ((Class<?>) target).getName();
    }
}
