/*
 * Wraps the gson-extras factory and forwards create to it. Each registerSubtype call is mirrored
 * in a set guarded by this object's lock, so callers can check membership before they register.
 */
package com.evvolor.core.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.Set;

/**
 * Gson's runtime type adapter factory (gson-extras), which writes each subtype with a "type" label,
 * and which also tells whether a subtype is registered already.
 */
public class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {
    private final com.google.gson.typeadapters.RuntimeTypeAdapterFactory<T> factory;
    private final Set<Class<?>> subtypes = new HashSet<>();

    private RuntimeTypeAdapterFactory(Class<T> baseType) {
        factory = com.google.gson.typeadapters.RuntimeTypeAdapterFactory.of(baseType);
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType) {
        return new RuntimeTypeAdapterFactory<>(baseType);
    }

    /**
     * Matches the exact class only, so a subclass of a registered type is not reported.
     */
    public synchronized boolean isRegisterAsSubtype(Class<? extends T> type) {
        return subtypes.contains(type);
    }

    public synchronized RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type) {
        // The type is registered in the wrapped factory first, so if that factory rejects it (the
        // library refuses a repeated type or label), the set is left unchanged.
        factory.registerSubtype(type);
        subtypes.add(type);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        return factory.create(gson, type);
    }
}
