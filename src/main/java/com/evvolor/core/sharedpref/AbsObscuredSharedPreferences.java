/*
 * Subclasses supply encrypt and decrypt, and every read and write goes through the wrapped
 * delegate. key() maps a name to its stored form, and read() undoes the value encryption. Typed
 * puts write String.valueOf(value), so every stored value is a string that the typed gets parse
 * back. The Editor wraps one delegate editor, and listeners are wrapped so they receive this
 * object and the plain key.
 */
package com.evvolor.core.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences that stores every value encrypted in the wrapped preferences. Values are kept
 * as encrypted strings and parsed back to their type on read. With encryptKeys the keys are
 * encrypted too, so they never collide with the plain keys of the same file.
 */
public abstract class AbsObscuredSharedPreferences implements SharedPreferences {
    protected final Context context;
    protected final SharedPreferences delegate;
    private final boolean encryptKeys;
    private final Map<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener> listeners = new HashMap<>();
    /**
     * Read by subclasses when they encrypt or decrypt; the shown subclass passes it to
     * EncryptionHelper.
     */
    protected String secret;

    public AbsObscuredSharedPreferences(Context context, SharedPreferences delegate, boolean encryptKeys) {
        this.context = context;
        this.delegate = delegate;
        this.encryptKeys = encryptKeys;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public abstract String encrypt(String value);

    public abstract String decrypt(String value);

    /**
     * With encryptKeys, a lookup finds an earlier write only if encrypt gives the same output for
     * the same key every time.
     */
    private String key(String key) {
        return encryptKeys ? encrypt(key) : key;
    }

    @Nullable
    private String read(String key) {
        String value = delegate.getString(key(key), null);
        return value == null ? null : decrypt(value);
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, String> all = new HashMap<>();
        for (Map.Entry<String, ?> entry : delegate.getAll().entrySet()) {
            // Entries whose key decrypts to null are left out, and so is any value that is not a
            // string.
            String name = encryptKeys ? decrypt(entry.getKey()) : entry.getKey();
            if (name != null && entry.getValue() instanceof String) {
                all.put(name, decrypt((String) entry.getValue()));
            }
        }
        // Every value comes back as a String, so an int stored as 5 appears here as "5" rather
        // than as an Integer.
        return all;
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        String value = read(key);
        return value != null ? value : defValue;
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        throw new UnsupportedOperationException("string sets are not stored obscured");
    }

    @Override
    public int getInt(String key, int defValue) {
        String value = read(key);
        // If putString wrote text that is not a number, this throws NumberFormatException rather
        // than returning defValue.
        return value != null ? Integer.parseInt(value) : defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        String value = read(key);
        return value != null ? Long.parseLong(value) : defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        String value = read(key);
        return value != null ? Float.parseFloat(value) : defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        String value = read(key);
        // Any stored text other than "true", ignoring case, reads as false.
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    @Override
    public boolean contains(String key) {
        // Checks the stored form of the key, so with encryptKeys an entry stored under the plain
        // key of the same name is not seen.
        return delegate.contains(key(key));
    }

    @Override
    public Editor edit() {
        return new Editor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        OnSharedPreferenceChangeListener wrapper = new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // A null key is passed on as is instead of being decrypted.
                listener.onSharedPreferenceChanged(AbsObscuredSharedPreferences.this,
                        key == null || !encryptKeys ? key : decrypt(key));
            }
        };
        // A listener that is already registered is ignored, so it is never wrapped and called
        // twice. The map also keeps the wrapper reachable, since Android's preferences hold their
        // listeners only weakly.
        synchronized (listeners) {
            if (listeners.containsKey(listener)) {
                return;
            }
            listeners.put(listener, wrapper);
        }
        delegate.registerOnSharedPreferenceChangeListener(wrapper);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        OnSharedPreferenceChangeListener wrapper;
        synchronized (listeners) {
            wrapper = listeners.remove(listener);
        }
        if (wrapper != null) {
            delegate.unregisterOnSharedPreferenceChangeListener(wrapper);
        }
    }

    public class Editor implements SharedPreferences.Editor {
        private final SharedPreferences.Editor editor = delegate.edit();

        private Editor put(String key, Object value) {
            // For example, putInt("count", 5) stores encrypt("5") under key("count"), and
            // getInt("count", 0) decrypts it and parses 5.
            editor.putString(key(key), encrypt(String.valueOf(value)));
            return this;
        }

        @Override
        public Editor putString(String key, @Nullable String value) {
            // A null value removes the key, so a later getString returns defValue.
            return value == null ? remove(key) : put(key, value);
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            throw new UnsupportedOperationException("string sets are not stored obscured");
        }

        @Override
        public Editor putInt(String key, int value) {
            return put(key, value);
        }

        @Override
        public Editor putLong(String key, long value) {
            return put(key, value);
        }

        @Override
        public Editor putFloat(String key, float value) {
            return put(key, value);
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return put(key, value);
        }

        @Override
        public Editor remove(String key) {
            editor.remove(key(key));
            return this;
        }

        @Override
        public Editor clear() {
            // Clears the whole delegate file, including entries that were not written through this
            // class.
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
