package com.jaltatia.ipc.bean;

/**
 * Answer of a request to the native app context, posted on the context's event bus.
 * id is the request id, param0 the result (0 ok, negative an error), param1 and lparam the
 * detail codes, buffer the payload.
 */
public class IPCAppEvent {
    public int id;
    public int param0;
    public int param1;
    public long lparam;
    public byte[] buffer;

    public IPCAppEvent(int id, int param0, int param1, long lparam, byte[] buffer) {
        this.id = id;
        this.param0 = param0;
        this.param1 = param1;
        this.lparam = lparam;
        this.buffer = buffer;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "id=" + id +
                ", param0=" + param0 +
                ", param1=" + param1 +
                ", lparam=" + lparam +
                ", buffer=" + (buffer == null ? "null" : buffer.length + " bytes") +
                '}';
    }

    public static class AppEvent extends IPCAppEvent {
        public AppEvent(int id, int param0, int param1, long lparam, byte[] buffer) {
            super(id, param0, param1, lparam, buffer);
        }
    }

    public static class CommEvent extends IPCAppEvent {
        public CommEvent(int id, int param0, int param1, long lparam, byte[] buffer) {
            super(id, param0, param1, lparam, buffer);
        }
    }

    public static class AppBroadcastEvent extends IPCAppEvent {
        public AppBroadcastEvent(int id, int param0, int param1, long lparam, byte[] buffer) {
            super(id, param0, param1, lparam, buffer);
        }
    }

    public static class AlbumEvent extends IPCAppEvent {
        public AlbumEvent(int id, int param0, int param1, long lparam, byte[] buffer) {
            super(id, param0, param1, lparam, buffer);
        }
    }

    /**
     * Receives app events on the main thread once registered with
     * IPCAppContext.registerEventListener.
     */
    public interface AppEventHandler {
        void onEventMainThread(AppEvent event);
    }
}
