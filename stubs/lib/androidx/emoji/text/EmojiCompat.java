// Stand-in for androidx.emoji:emoji (no registry serves it): the members the country picker calls. The platform
// draws emoji itself, so init loads no font: it marks the config's callbacks initialized at once.
package androidx.emoji.text;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class EmojiCompat {
    private static volatile EmojiCompat sInstance;
    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(@NonNull Config config) {
        sInstance = new EmojiCompat(config);
        for (InitCallback callback : config.callbacks) callback.onInitialized();
        return sInstance;
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(@Nullable Throwable throwable) {
        }
    }

    public abstract static class Config {
        final List<InitCallback> callbacks = new ArrayList<>();
        boolean replaceAll;

        public Config setReplaceAll(boolean replaceAll) {
            this.replaceAll = replaceAll;
            return this;
        }

        public Config registerInitCallback(@NonNull InitCallback callback) {
            callbacks.add(callback);
            return this;
        }
    }
}
