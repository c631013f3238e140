package com.evtebex.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the firmware file to the camera at /REQ_OTA_PATH on SERVER_PORT; any other path is 404.
 */
public class HttpServer extends NanoHTTPD {
    public static final int SERVER_PORT = 8686;
    public static final String REQ_OTA_PATH = "ota.bin";

    private volatile File mOtaFile;

    public HttpServer(int port) {
        super(port);
    }

    public void setOTAFileByPath(String path) {
        mOtaFile = new File(path);
    }

    @Override
    public void start() throws IOException {
        // A second start would bind the port again and lose the running socket.
        if (!isAlive()) {
            super.start();
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = mOtaFile;
        if (("/" + REQ_OTA_PATH).equals(session.getUri()) && file != null && file.isFile()) {
            try {
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                        new FileInputStream(file), file.length());
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }
}
