package com.gb.ap4.server;

import com.gb.ap4.common.language.Language;

/**
 * An error of a server command that goes back to the client with its own error code, and with a
 * unique id that is also written to the server log, so both can be matched.
 */
public class ServerException extends Exception {

    /**
     * Shared by all instances; read and raised only through the synchronized getNextUniqId.
     */
    private static int xs_lastUniqId = 0;

    private int x_code;

    private int x_uniqId;

    /**
     * The message is the language message msgId with param in place of its "%%".
     */
    public ServerException(int msgId, String param, int code) {
        this(Language.getInstance().get(msgId, new Object[] { param }), code);
    }

    public ServerException(String msg, int code) {
        super(msg);
        x_code = code;
        x_uniqId = getNextUniqId();
    }

    public int getCode() {
        return x_code;
    }

    public int getUniqId() {
        return x_uniqId;
    }

    /**
     * Synchronized so threads raising errors at once get distinct ids; the first is 1, and past
     * Integer.MAX_VALUE it wraps to negative.
     */
    public static synchronized int getNextUniqId() {
        return ++xs_lastUniqId;
    }
}
